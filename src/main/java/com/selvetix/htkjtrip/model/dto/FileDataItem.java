/*
 * Serializable pair of Base64 file data and a file type string, used as one entry of a file list.
 * The no-arg constructor leaves both fields null until the setters fill them.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class FileDataItem implements Serializable {

    private String b64Data;
    private String fileType;

    public FileDataItem(String b64Data, String fileType){
        this.b64Data = b64Data;
        this.fileType = fileType;
    }

    public FileDataItem(){}

    public String getB64Data() {
        return b64Data;
    }

    public void setB64Data(String B64Data) {
        this.b64Data = B64Data;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String FileType) {
        this.fileType = FileType;
    }
}
