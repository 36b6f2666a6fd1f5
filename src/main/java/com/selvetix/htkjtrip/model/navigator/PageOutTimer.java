/*
 * Shared countdown that cancels a page navigation taking too long. prepareTimer reuses the one
 * instance, stopping any running countdown and swapping its action, so only the latest action can
 * fire.
 */
package com.selvetix.htkjtrip.model.navigator;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

/**
 * 页面跳转超时计时器
 */
public class PageOutTimer extends BaseTimer {
    private static PageOutTimer instance = null;

    @Override
    public void cancelExecuting() {
        super.cancelExecuting();
        CorpLog.e("PagOut", "counting down canceled");
    }

    public PageOutTimer(Runnable action) {
        super(action);
    }

    /**
     * After this, the next prepareTimer or getInstance call creates a new instance.
     */
    public static void destory() {
        if (instance != null) {
            instance.cancelExecuting();
        }
        instance = null;
    }

    /**
     * Creates an instance with no action when none exists, so callers can cancel safely.
     */
    public static PageOutTimer getInstance() {
        if (instance == null) {
            instance = new PageOutTimer(null);
        }
        return instance;
    }

    public static PageOutTimer prepareTimer(Runnable action) {
        if (instance != null) {
            instance.cancelExecuting();
            instance.setAction(action);
            return instance;
        }
        instance = new PageOutTimer(action);
        return instance;
    }

    @Override
    public void executeAfterSeconds(int seconds) {
        super.executeAfterSeconds(seconds);
        CorpLog.e("PagOut", "start counting down");
    }
}
