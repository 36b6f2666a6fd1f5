/*
 * Collects internal errors and reports them as malfunctions through UBTMobileAgent. logError
 * counts repeats of the same error in a concurrent map, and sendErrors later drains that map,
 * sending each distinct error once with its count. sendFatalErrors instead sends one error at once
 * through SendDataUtils. It remembers the error in a bounded set, so the same fatal error is not
 * sent again until the set is cleared. Each method logs and swallows any exception it hits.
 */
package com.ctrip.ubt.mobilev2.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.upload.SendDataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * > 错误处理
 */
public class ErrorHandler {
    private final static String LOG_TAG = "UBTMobileAgent-" + ErrorHandler.class.getSimpleName();

    /**
     * Occurrences per distinct error (compared by domain and message) logged since the last
     * sendErrors drained it.
     */
    private Map<Error, Integer> errorMap;
    /**
     * Fatal errors already sent; checked so that each one goes out once until the set is cleared.
     */
    private HashSet<Error> fatalError;
    private static final int MAX_MAP_SIZE = 20;

    /***
     * lazy +  static inner => singleton
     */
    public static class ErrorHandlerHolder {
        private static final ErrorHandler INSTANCE = new ErrorHandler();

        private ErrorHandlerHolder() {
        }

        public static ErrorHandler getInstance() {
            return INSTANCE;
        }
    }

    public static ErrorHandler getInstance() {
        return ErrorHandlerHolder.getInstance();
    }

    public ErrorHandler() {
        errorMap = new ConcurrentHashMap<>();
        fatalError = new HashSet<>();
    }


    /**
     * 外部调用者可以调用此方法来记录log
     * Record log.
     *
     * @param throwable the error model
     */
    public void logError(Error throwable) {
        try {
            if (throwable != null) {
                // Errors with the same domain and message accumulate into one count (the concurrent
                // map merges atomically).
                errorMap.merge(throwable, 1, Integer::sum);
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public void sendErrors() {
        try {
            if (!errorMap.isEmpty()) {
                // Each distinct error is sent once with its accumulated count. Each entry is
                // removed as it is sent, so errors logged meanwhile stay for the next send.
                for (Map.Entry<Error, Integer> entry : errorMap.entrySet()) {
                    Error error = entry.getKey();
                    // remove returns the count and takes the entry out in one step. If another
                    // thread removed it first, count is null and the entry is skipped rather than
                    // sent twice.
                    Integer count = errorMap.remove(error);
                    if (error != null && count != null) {
                        UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Error.ordinal(), "$.internal.error", error.getMessage(), error.getStackString(), error.getDomain(), count, error.toUserData());
                    }
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public void sendFatalErrors(Error error) {
        try {
            if (error != null) {
                if (!fatalError.contains(error)) {
                    // The message is wrapped in a one-element list and sent at once. The error is
                    // recorded as sent only after directlySend returns, so an exception here
                    // leaves it eligible to be sent on a later call.
                    Message message = UBTMobileAgent.getInstance().directlySendMalfunction(MalfunctionType.Error.ordinal(), "$.internal.error.fatal", error.getMessage(), error.getStackString(), error.getDomain(), 1, error.toUserData());

                    List<Message> messageList = new ArrayList<>();
                    messageList.add(message);
                    new SendDataUtils().directlySend(messageList);

                    fatalError.add(error);
                }

                // The set is cleared once it holds more than MAX_MAP_SIZE (20) errors, i.e. when
                // the 21st is added. After that, any fatal error can be sent again.
                if (fatalError.size() > MAX_MAP_SIZE) {
                    fatalError.clear();
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

}
