package com.selvetix.htkjtrip.model.share;

/**
 * The text PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", read into its
 * resultStatus.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part.substring("resultStatus=".length()));
            }
        }
    }

    private static String valueOf(String braced) {
        if (braced.startsWith("{") && braced.endsWith("}")) {
            return braced.substring(1, braced.length() - 1);
        }
        return braced;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
