/*
 * Serializable result pairing a file path with the file's content as a Base64 string. Both fields
 * can be filled by the two-argument constructor or by the setters; the no-arg constructor leaves
 * both null.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class DownloadFileResult implements Serializable {

    private String fileBase64Data;
    private String filePath;

    public DownloadFileResult(String filePath, String fileBase64Data){
        this.filePath = filePath;
        this.fileBase64Data = fileBase64Data;
    }

    public DownloadFileResult(){

    }

    public String getFileBase64Data() {
        return fileBase64Data;
    }

    public void setFileBase64Data(String FileBase64Data) {
        this.fileBase64Data = FileBase64Data;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String FilePath) {
        this.filePath = FilePath;
    }
}
