/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.request.PostRequest: a POST whose params are a form body, or
 * a multipart body when files are added, or the bytes given to upBytes.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private byte[] bytes;
    private MediaType bytesType;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        params.putFileWrapperParams(key, Collections.singletonList(new HttpParams.FileWrapper(file, file.getName(), mediaType)));
        return this;
    }

    public PostRequest<T> addFileWrapperParams(String key, List<HttpParams.FileWrapper> files) {
        params.putFileWrapperParams(key, files);
        return this;
    }

    public PostRequest<T> upBytes(byte[] bytes, MediaType mediaType) {
        this.bytes = bytes;
        this.bytesType = mediaType;
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        RequestBody body;
        if (bytes != null) {
            body = RequestBody.create(bytes, bytesType);
        } else if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value == null ? "" : value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value == null ? "" : value);
                }
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper wrapper : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), wrapper.fileName, RequestBody.create(wrapper.file, wrapper.contentType));
                }
            }
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
