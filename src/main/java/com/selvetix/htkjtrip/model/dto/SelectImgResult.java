/*
 * Serializable result holding a failure count and a list of FileDataItem entries, each with Base64
 * data and a file type. fileData stays null until setFileData is called.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;
import java.util.List;

public class SelectImgResult implements Serializable {

    private int failCount;
    private List<FileDataItem> fileData;

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int FailCount) {
        this.failCount = FailCount;
    }

    public List<FileDataItem> getFileData() {
        return fileData;
    }

    public void setFileData(List<FileDataItem> FileData) {
        this.fileData = FileData;
    }
}
