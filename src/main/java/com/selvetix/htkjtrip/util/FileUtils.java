package com.selvetix.htkjtrip.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types as the pages name them ("pdf", ".DOCX", ...) and their MIME types.
 */
public class FileUtils {
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        MIME.put("pdf", "application/pdf");
        MIME.put("doc", "application/msword");
        MIME.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME.put("xls", "application/vnd.ms-excel");
        MIME.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME.put("ppt", "application/vnd.ms-powerpoint");
        MIME.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME.put("txt", "text/plain");
        MIME.put("zip", "application/zip");
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("gif", "image/gif");
        MIME.put("image", "image/*");
    }

    /**
     * The extension in lower case without its dot: " .PDF" gives "pdf".
     */
    public static String getFileType(String ext) {
        if (ext == null) {
            return "";
        }
        String type = ext.trim().toLowerCase(Locale.US);
        return type.startsWith(".") ? type.substring(1) : type;
    }

    /**
     * The MIME type for a file type; the wildcard type when it is unknown.
     */
    public static String getIntentSpecificTypeByFileType(String type) {
        String mime = MIME.get(type);
        if (mime == null && !TextUtils.isEmpty(type)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }
        return mime == null ? "*/*" : mime;
    }
}
