/*
 * Static helpers for the share module. getShareBitmap and getShareIconFromWeb turn an image path
 * or URL into a Bitmap: a URL is downloaded once into a cache folder under a name made from md5 of
 * the URL, and a local file is decoded at coarser sample sizes until it is small enough.
 * bmpToByteArray turns a Bitmap into JPEG bytes, both for measuring size and for message payloads.
 * The remaining helpers save bitmaps under timestamped names that trimShareFile later deletes by
 * prefix, build content Uris, decide which share buttons to show, and show a centered custom
 * toast.
 */
package com.selvetix.htkjtrip.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShareUtil {

    /**
     * Prefix shared by generatorFileName and trimShareFile, so trimShareFile deletes only files
     * that generatorFileName named.
     */
    private static final String PREFIX_FILE_NAME = "shareBitmap";
    /**
     * Cache root, fixed by the first getShareRootPath call that has a non-null context and reused
     * for the life of the process.
     */
    private static String mRootPath;
    /**
     * Lower-case digits indexed by nibble value, used by toHexString.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static void unScreenshot(Activity activity) {
    }

    /**
     * Same as the four-argument overload with both limits at 0, so the cached image is decoded at
     * full size.
     */
    public static Bitmap getShareIconFromWeb(Context context, String url) {
        return getShareIconFromWeb(context, url, 0, 0);
    }

    /**
     * Returns null on a non-200 download or on any exception, which the catch swallows, so callers
     * must handle null.
     */
    public static Bitmap getShareIconFromWeb(Context context, String url, float compressWidth, float compressHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, which the compression step below
            // needs before the real decode.
            options.inJustDecodeBounds = true;

            // The md5 of the URL gives each URL a fixed file name, so a repeat call finds the file
            // on disk and skips the download.
            String filePath = getShareRootPath(context) + md5(url) + ".jpg";
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            // The request runs synchronously through execute(), so this method blocks and must not
            // run on the main thread.
            if (!file.exists()) {
                GetRequest<File> fileGetRequest = OkGo.<File>get(url).converter(new FileConvert(file.getParentFile().getAbsolutePath(), file.getName()));
                Response<File> response = fileGetRequest.adapt().execute();
                // On a 200 response the file returned by FileConvert is used. Any other code, or a
                // null response, returns null.
                if (response != null && response.code() == 200) {
                    file = response.body();
                } else {
                    return null;
                }
            }

            // Only reads the bounds, because inJustDecodeBounds is still true here.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            //如果需要进行压缩
            if (compressWidth > 0 || compressHeight > 0) {
                // A limit of 0 or less leaves that ratio at 1.
                float sizeW = 1;
                if (compressWidth > 0) {
                    sizeW = (float) compressWidth / (float) options.outWidth;
                }
                float sizeH = 1;
                if (compressHeight > 0) {
                    sizeH = (float) compressHeight / (float) options.outHeight;
                }
                // The larger ratio wins. For example, a 400x300 image with both limits at 100
                // gives 0.25 and 0.333, then 1/0.333 = 3, so inSampleSize becomes 3.
                float size = Math.max(sizeW, sizeH);
                if (size > 0) {
                    size = 1 / size;
                } else {
                    size = 1;
                }
                // The cast truncates, so a ratio of 0.4 gives 2.5 and then inSampleSize 2.
                options.inSampleSize = (int) size;
            }
            // Turning bounds-only off makes the next decode return real pixels.
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Encodes as JPEG at quality 100. The resulting byte count is also what the size loops in
     * getShareBitmap and decodeShareBitmap compare against.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling is safe here because compress has already written all bytes to the stream.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 文字超出一行宽度时显示较长时间
    private static int computeMsgLength(Context context, TextView tv, String text) {
        // If the text measured in the view's paint is wider than the screen width minus a 50dip
        // margin and 24 more pixels, the long duration is chosen. For example, a 1080px screen at
        // density 3 leaves 1080 - 150 - 24 = 906px.
        Paint paint = tv.getPaint();
        if (paint == null) return Toast.LENGTH_SHORT;
        int result = Toast.LENGTH_SHORT;
        int screenWidth = getScreenSize(context.getResources().getDisplayMetrics())[0];
        int margin = getPixelFromDip(context.getResources().getDisplayMetrics(), 50);
        int toastMsgWidth = screenWidth - margin - 24;
        float textWidth = paint.measureText(text);
        if (textWidth > toastMsgWidth) result = Toast.LENGTH_LONG;
        return result;
    }

    /**
     * Returns true only when the copy, the flush and both closes all finish without an
     * IOException. The 10 KB buffer is reused for each read.
     */
    public static boolean copyFile(InputStream inputStream, FileOutputStream out) {
        boolean isPass = false;
        byte buffer[] = new byte[1024 * 10];
        int size = 0;
        try {
            // read returns -1 at end of stream, and size bounds each write to the bytes just read.
            while ((size = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            inputStream.close();

            out.flush();
            out.close();
            isPass = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isPass;
    }

    /**
     * The name is the prefix plus the current milliseconds plus .jpg inside f, so it matches
     * trimShareFile's filter.
     */
    public static String generatorFileName(File f) {
        File ff = new File(f, PREFIX_FILE_NAME + System.currentTimeMillis() + ".jpg");
        return ff.getAbsolutePath();
    }

    /**
     * Decodes every scale-th pixel in each direction. Returns null for an empty path.
     */
    public static Bitmap getBitmap(String path, int scale) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The Uri is built from the held application context rather than a caller's context.
     */
    public static Uri getFileUri(File file) {
        Uri fileUri;
        // From API 24 on, a file Uri goes through FileProvider with the authority package name
        // plus ".fileprovider", which the app must declare.
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(CorpContextHolder.getContext(), CorpContextHolder.getContext().getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Converts dip to pixels using the display density.
     */
    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
        // Adding 0.5 before the cast rounds to nearest. For example, 50dip at density 2.75 gives
        // 137.5, which becomes 138.
        return (int) (scale + 0.5f);
    }

    public static int[] getScreenSize(DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * A null imageUrl throws inside the try, which is caught, so the method returns null.
     */
    public static Bitmap getShareBitmap(String imageUrl) {
        try {
            // Any string that starts with "http" is treated as remote and goes through the
            // download cache with no downscaling.
            if (imageUrl.startsWith("http")) {
                return getShareIconFromWeb(CorpContextHolder.getContext(), imageUrl);
            } else {
                File file = new File(imageUrl);
                if (file.exists()) {
                    int scale = 1;
                    Bitmap bitmap = getBitmap(imageUrl, scale);
                    // Doubles the sample size until the JPEG encoding is at most 32 KB. For
                    // example, scale goes 1, then 2, then 4, so each step decodes about a quarter
                    // of the previous pixels.
                    while (bmpToByteArray(bitmap, false).length > 32 * 1024) {
                        scale = scale * 2;
                        bitmap = getBitmap(imageUrl, scale);
                    }

                    return bitmap;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the path under external storage, then the package name, then "Share", ending with a
     * separator so a file name can be appended directly.
     */
    public static String getShareRootPath(Context context) {
        // A null context before the first successful call leaves mRootPath null and returns null.
        if (mRootPath == null && context != null) {

            mRootPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "Share" + File.separator;
        }
        return mRootPath;
    }

    private static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each share target shows only when its API object reports the app as installed. The check
     * passes null, so it reuses whatever context the singleton already has.
     */
    public static boolean isShowShareBtWithShareType(ShareType type) {
        boolean isShowBt = false;
        // The Weibo case also requires mounted external storage. If that check throws, the QQ
        // condition decides instead.
        switch (type) {
            case ShareTypeWeixinCircle:
            case ShareTypeWeixinFriend:
                if (WeChatApi.generate(null).isInstalled() && !TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
                    isShowBt = true;
                }
                break;
            case ShareTypeQQ:
            case ShareTypeQQZone:
                if (QQApi.generate(null).isInstalled() && !TextUtils.isEmpty("YOUR_QQ_APP_ID")) {
                    isShowBt = true;
                }
                break;
            case ShareTypeSinaWeibo:
                try {
                    if (isSdCardExist() && WeiboApi.generate(null).isInstalled() && !TextUtils.isEmpty("YOUR_WEIBO_APP_KEY")) {
                        isShowBt = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 出错时按QQ的条件判断
                    isShowBt = QQApi.generate(null).isInstalled() && !TextUtils.isEmpty("YOUR_QQ_APP_ID");
                }
                break;
            case ShareTypeWXWork:
                isShowBt = WXWorkApi.generate(null).isInstalled();
                break;
            // Types without a case here are always shown.
            default:
                isShowBt = true;
                break;
        }

        return isShowBt;
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the UTF-8 bytes, or an empty string if MD5 is
     * not available.
     */
    public static String md5(String string) {
        String result = "";

        try {
            /**
             * 生成md5
             */
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try {
                digest.update(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // digest() returns 16 bytes, which toHexString turns into 32 characters.
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bitName is a full path. Parent folders are created first, and the bitmap is written as JPEG
     * at quality 90.
     */
    public static void saveMyBitmap(String bitName, Bitmap mBitmap) {

        File f = new File(bitName);
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut != null) {
            // Runs only when the stream opened. An open failure is printed and nothing is written.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            try {
                fOut.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null messages are dropped without showing anything.
     */
    public static void showToast(Context context, String message) {
        String msg = message;
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Toast toast = new Toast(context);
        View customToastView = LayoutInflater.from(context).inflate(R.layout.common_share_sdk_toast
                , null);
        TextView toastMsg = customToastView.findViewById(R.id.toast_message);
        toastMsg.setText(msg);
        toast.setView(customToastView);

        // The duration depends on the measured text width, so the text must be set on the view
        // first.
        toast.setDuration(computeMsgLength(context, toastMsg, msg));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    /**
     * Each byte gives two characters, high nibble first. For example, 0x3c gives "3c".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 before the unsigned shift keeps a negative byte's sign bits out of
            // the index.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Does nothing for null or for a non-directory. Otherwise it deletes only direct children
     * named with the share prefix.
     */
    public static void trimShareFile(File file) {

        if (file == null) {

            return;
        }
        if (!file.isDirectory()) return;

        // listFiles returns null on an I/O error, which the null check below handles.
        File[] filenameFilter = file.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String n) {

                return n.startsWith(PREFIX_FILE_NAME);
            }
        });
        if (filenameFilter != null) {
            for (File shareFile : filenameFilter) {
                shareFile.delete();
            }

        }
    }

}
