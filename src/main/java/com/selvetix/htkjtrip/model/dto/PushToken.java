package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

/**
 * DeviceApp.push_token answer: {"token","identifier","platform","uuid"}.
 */
public class PushToken implements Serializable {
    private String token;
    private String identifier;
    private String platform;
    private String uuid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
