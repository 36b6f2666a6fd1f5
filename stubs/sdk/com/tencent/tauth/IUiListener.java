/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: told how a share to QQ ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
