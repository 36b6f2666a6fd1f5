/*
 * Stand-in for the Alipay share SDK's com.alipay.share.sdk.openapi.IAPApi: the app's handle on Alipay.
 */
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();
}
