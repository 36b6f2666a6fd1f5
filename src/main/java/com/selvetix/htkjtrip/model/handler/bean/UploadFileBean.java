package com.selvetix.htkjtrip.model.handler.bean;

/**
 * NativeComponent.upload_file data: {"uploadUrl","fileType","filePath","uploadParams"}.
 */
public class UploadFileBean {
    private String uploadUrl;
    private String fileType;
    private String filePath;
    private String uploadParams;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUploadParams() {
        return uploadParams;
    }
}
