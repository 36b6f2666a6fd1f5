/*
 * Stand-in for the QQ SDK's com.tencent.tauth.UiError: why a share to QQ failed.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
