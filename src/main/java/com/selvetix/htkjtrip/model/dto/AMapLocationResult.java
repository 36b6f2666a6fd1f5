package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * DeviceApp.amap_location answer: {"latitude","longitude","accuracy"} (accuracy in metres).
 */
public class AMapLocationResult implements Serializable {
    private String latitude;
    private String longitude;
    private String accuracy;

    public AMapLocationResult(String latitude, String longitude, String accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
