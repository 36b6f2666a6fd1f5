package com.selvetix.htkjtrip.model.protocol;

/**
 * End of an Alipay payment, with its resultStatus (9000 paid, 6001 cancelled, ...).
 */
public interface OnPayFinishListener {
    void finishWithResult(String resultStatus);
}
