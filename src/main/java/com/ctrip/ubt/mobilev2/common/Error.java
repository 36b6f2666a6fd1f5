/*
 * Value object for an internal SDK error, identified by domain and message, that can also carry an
 * exception message, a captured stack and an IP note. Equality and hashing use only domain and
 * message, so repeats of an error collapse into one map key for counting. getStackString and
 * toUserData shape the optional details for reporting.
 */
package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 错误封装，错误需要指定的domain和message
 */
public class Error {
    private String domain;
    private String message;
    /**
     * exceptionMsg and errorIP start empty, so toUserData omits them unless they are supplied. A
     * throwable whose getMessage is null replaces the empty default with null.
     */
    private String exceptionMsg = "";
    private StackTraceElement[] callstack;
    private String errorIP = "";

    public Error(String domain, String message) {
        this.domain = domain;
        this.message = message;
    }

    public Error(String domain, String message, Throwable throwable) {
        this.domain = domain;
        this.message = message;
        if (throwable != null) {
            exceptionMsg = throwable.getMessage();
            callstack = throwable.getStackTrace();
        }
    }

    public Error(String domain,
                 String message,
                 Throwable throwable,
                 String errorIP) {
        this.domain = domain;
        this.message = message;
        if (throwable != null) {
            exceptionMsg = throwable.getMessage();
            callstack = throwable.getStackTrace();
        }
        this.errorIP = errorIP;
    }

    @Override
    public boolean equals(Object o) {
        // Errors that differ only in stack, exception text or IP are equal. An argument with a
        // null domain or message is never equal to anything, even itself.
        if (o instanceof Error) {
            Error other = (Error) o;
            if (other.message != null && other.domain != null) {
                if (other.domain.equals(this.domain) && other.message.equals(this.message)) {
                    return true;
                }
            }
        }
        return false;
    }

    public StackTraceElement[] getCallstack() {
        return callstack;
    }


    public String getDomain() {
        return domain;
    }

    public String getErrorIP() {
        return errorIP;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public String getMessage() {
        return message;
    }

    public String getStackString() {
        return stackTraceToString(this.callstack);
    }

    @Override
    public int hashCode() {
        // Hash of domain and message concatenated, consistent with equals; a null field
        // contributes the text "null".
        return (domain + message).hashCode();
    }

    public void setCallstack(StackTraceElement[] callstack) {
        this.callstack = callstack;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setErrorIP(String errorIP) {
        this.errorIP = errorIP;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String stackTraceToString(StackTraceElement[] callstack) {
        StringBuilder sb = new StringBuilder();
        if (callstack != null && callstack.length > 0) {
            // Keeps at most the first five frames, each written as a tab, "at ", the frame text
            // and a newline. A null or empty array yields an empty string.
            int limit = callstack.length < 5 ? callstack.length : 5;
            for (int i = 0; i < limit; i++) {
                sb.append("\tat ");
                sb.append(callstack[i].toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public Map<String, Object> toUserData() {
        Map<String, Object> userData = new HashMap<>();
        // Only non-empty values are added, so an error without an exception message or IP produces
        // an empty map. errorIP is stored under the key note.
        if (!TextUtils.isEmpty(exceptionMsg)) {
            userData.put("exceptionMsg", exceptionMsg);
        }

        if (!TextUtils.isEmpty(errorIP)) {
            userData.put("note", errorIP);
        }

        return userData;
    }
}
