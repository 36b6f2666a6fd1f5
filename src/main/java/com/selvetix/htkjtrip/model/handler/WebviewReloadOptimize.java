/*
 * Schedules delayed reload retries for a web view and steps the retry policy down by network
 * speed. retryDegrade picks a tier from the network type on a first attempt, then handle posts one
 * delayed task. When it fires on the UI thread, that task updates the counters and sends
 * webviewHandler a message: what=1 to show the error page, 0 to keep waiting. Once a tier's
 * retries run out, 4G drops to 3G and 3G to 2G, while 2G keeps retrying with a growing delay. A
 * connectivity broadcast sets a flag that makes the next retryDegrade start over. The constructor
 * registers the receiver, so unregisterReceiver must be called to release it.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;

public class WebviewReloadOptimize extends BroadcastReceiver {

    /**
     * Tier codes stored in retryTaskType and switched on in handle; their values only identify the
     * tier.
     */
    private static final int RETRY_2G = 2;
    private static final int RETRY_3G = 3;
    private static final int RETRY_4G = 4;

    private Context context;

    private Handler mHandler;

    private Handler webviewHandler;

    /**
     * Counts fired retries in the current tier and resets to 0 when the tier degrades or the 2G
     * ceiling is hit.
     */
    private int retryCount;
    private int retryCountMax;
    private int retryTaskType;
    private int period;
    /**
     * Delay threshold for the 2G tier. It doubles each time the computed period reaches it, is
     * capped at 3 minutes, and reset restores it to 30 seconds.
     */
    private int periodWith2g = 30 * 1000;
    private boolean needShowErrorPage;
    private boolean networkChanged;
    /**
     * Set by the first fired retry. Once set, retryDegrade keeps the current tier instead of
     * re-reading the network type, and the 2G case keeps the period computed by the last task.
     */
    private boolean hasRetry;
    private boolean loadFailed;

    public WebviewReloadOptimize(Context context, Handler webviewHandler) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);

        if (mHandler == null) {
            // new Handler() binds to the constructing thread's Looper, so the delayed tasks run on
            // that thread.
            mHandler = new Handler();
        }
        this.webviewHandler = webviewHandler;
    }

    private void handle() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each call schedules exactly one task; another retry needs another retryDegrade call.
        switch (retryTaskType) {
            case RETRY_2G:
                retryCountMax = 0;
                if (!hasRetry) {
                    period = 15 * 1000;
                }
                break;
            case RETRY_3G:
                retryCountMax = 2;
                period = 15 * 1000;
                break;
            case RETRY_4G:
                retryCountMax = 3;
                period = 10 * 1000;
                break;
            default:
                retryCountMax = 0;
                period = 15 * 1000;
                break;
        }
        Runnable mTask = new Runnable() {
            @Override
            public void run() {
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CorpLog.e("WebviewReloadOptimize", "reload retry");
                        retryCount++;
                        hasRetry = true;
                        loadFailed = true;

                        // Example at 4G with max 3: the 1st and 2nd fired tasks send 0, and the
                        // 3rd sends 1 and drops to 3G with the count reset.
                        if (retryCount < retryCountMax) {
                            needShowErrorPage = false;
                        } else {
                            needShowErrorPage = true;
                            switch (retryTaskType) {
                                // Trace with periodWith2g=30000: count 0→1→2 gives period 30000,
                                // which reaches the threshold, so the threshold becomes 60000, the
                                // count resets and an error is shown. The next task gives count 2
                                // and period 30000, so it keeps waiting. The one after gives count
                                // 4 and period 60000, which again shows the error and raises the
                                // threshold to 120000.
                                case RETRY_2G:
                                    needShowErrorPage = false;
                                    retryCount++;
                                    period = retryCount * 15 * 1000;
                                    if (period >= periodWith2g) {
                                        periodWith2g *= 2;
                                        if (periodWith2g >= 3 * 60 * 1000) {
                                            periodWith2g = 3 * 60 * 1000;
                                        }
                                        retryCount = 0;
                                        needShowErrorPage = true;
                                    }
                                    break;
                                case RETRY_3G:
                                    retryTaskType = RETRY_2G;
                                    retryCount = 0;
                                    break;
                                case RETRY_4G:
                                    retryTaskType = RETRY_3G;
                                    retryCount = 0;
                                    break;
                                default:
                                    retryCount = 0;
                                    break;
                            }
                        }
                        Message message = Message.obtain();
                        if (needShowErrorPage) {
                            message.what = 1;
                        } else {
                            message.what = 0;
                        }
                        webviewHandler.sendMessage(message);
                    }
                });
            }
        };
        // period is the value set by the switch above, or for 2G after a retry the value left by
        // the last task.
        mHandler.postDelayed(mTask, period);
    }

    public boolean getLoadFailed() {
        return loadFailed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only records the change; the state reset happens on the next retryDegrade call.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            networkChanged = true;
        }

    }

    public void removeMessages() {
        if (mHandler != null) {
            // A null token removes every pending retry task posted by handle.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels pending retries and clears the counters, but keeps retryTaskType and period; a fresh
     * tier is chosen only because hasRetry becomes false.
     */
    public void reset() {
        removeMessages();
        retryCount = 0;
        periodWith2g = 30 * 1000;
        needShowErrorPage = false;
        networkChanged = false;
        hasRetry = false;
        loadFailed = false;
    }

    public void retryDegrade() {
        if (networkChanged) {
            reset();
            networkChanged = false;
        }

        if (!hasRetry) {
            // An empty network type returns with nothing scheduled, so no message is sent.
            String netType = DeviceUtils.getNetWorkType();
            if (TextUtils.isEmpty(netType)) {
                return;
            }

            switch (netType) {
                case "3G":
                    retryTaskType = RETRY_3G;
                    break;
                case "4G":
                    retryTaskType = RETRY_4G;
                    break;
                case "WIFI":
                    // WIFI gets the same policy as 4G; any unrecognized type, including "2G",
                    // falls to the 2G policy.
                    retryTaskType = RETRY_4G;
                    break;
                default:
                    retryTaskType = RETRY_2G;
                    break;
            }
        }
        handle();
    }

    public void setLoadFailed(boolean flag){
        loadFailed = flag;
    }

    public void unregisterReceiver() {
        // The receiver was registered in the constructor; calling this twice makes the platform
        // throw IllegalArgumentException.
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
