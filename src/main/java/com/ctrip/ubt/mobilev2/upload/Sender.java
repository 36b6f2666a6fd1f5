/*
 * Runs an endless upload loop for one priority channel. Each pass acts only in the app process
 * chosen for uploading; any other process sleeps 5 seconds and checks again. With a network, the
 * REALTIME channel sends the Collector's in-memory queue directly while DBManagerHelper reports
 * the database full. Otherwise the channel reads its own messages from DBManager and sends them,
 * starting the next pass at once when send reports success. After a pass the loop sleeps for the
 * configured interval, and the NORMAL channel flushes ErrorHandler at most once per 30 minutes.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class Sender implements Runnable {
    private final String LOG_TAG;
    private final UBTPriorityType mpriorityType;
    private long startTime;
    private ActivityManager mActivityManager;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes between error flushes.
     */
    private final long sendErrorPriodTime = 30 * 60 * 1000;
    private SendDataUtils sendDataUtils = new SendDataUtils();

    public Sender(UBTPriorityType priorityType) {
        mpriorityType = priorityType;
        LOG_TAG = "UBTMobileAgent-" + priorityType.toString();
        startTime = System.currentTimeMillis();
        mActivityManager = (ActivityManager) DispatcherContext.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; trim also strips trailing NUL characters, since
     * String.trim removes every char up to U+0020. Returns null on any failure.
     */
    private static String getProcessName() {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The upload process is the lexicographically smallest running process name that contains the
     * package name. With "pkg" and "pkg:push", "pkg" wins because a prefix compares smaller.
     */
    private boolean isUploadProcess() {
        String uploadProcess = "";
        try {
            List<RunningAppProcessInfo> runAppProcessInfoList = mActivityManager.getRunningAppProcesses();
            for (RunningAppProcessInfo appProcess : runAppProcessInfoList) {
                if (appProcess.processName.contains(DispatcherContext.getInstance().getContext().getPackageName())) {
                    if (TextUtils.isEmpty(uploadProcess) || uploadProcess.compareTo(appProcess.processName) > 0) {
                        uploadProcess = appProcess.processName;
                    }
                }
            }
        } catch (Throwable throwable) {
            LogCatUtil.e(LOG_TAG, throwable.getMessage(), throwable);
        }

        // If the lookup failed, uploadProcess stays "" and cannot equal a real process name or
        // null, so no process uploads on that pass.
        return uploadProcess.equals(getProcessName());
    }

    public void reconnectSocket() {
        if (sendDataUtils != null) {
            sendDataUtils.closeSocket();
        }
    }

    @Override
    public void run() {
        while (true) {
            if (isUploadProcess()) {
                try {

                    if (NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
                        List<Message> messageList;
                        if (DBManagerHelper.getInstance().getDBIsFull() && mpriorityType == UBTPriorityType.REALTIME) {
                            messageList = Collector.getInstance().getAllQueueMessage();
                            // The directlySend result is ignored; these in-memory messages are
                            // never written to the database, and the loop then falls through to
                            // sleep.
                            sendDataUtils.directlySend(messageList);
                        } else {
                            messageList = DBManager.getMessages(mpriorityType);
                            if (messageList != null && !messageList.isEmpty()) {
                                String msg = mpriorityType.toString() + " send count :" + messageList.size() + ";process:" + Sender.getProcessName();
                                Debug.getInstance().addLog(msg);
                                if (sendDataUtils.send(messageList, mpriorityType)) {
                                    // continue skips the sleep and the error flush, so a backlog
                                    // drains batch after batch; an empty list or a failed send
                                    // falls through to the sleep.
                                    continue;
                                }
                            }
                        }

                    }

                    // 本轮发送结束,进入休眠状态.
                    int interval = ConfigManager.getInstance().getInterval(mpriorityType);
                    Debug.getInstance().addLog(mpriorityType.toString() + " to sleep, time is:" + interval + "ms");
                    TimeUtil.safeSleep(interval);

                    // 由NORMAL通道发送错误日志
                    if (UBTPriorityType.NORMAL == mpriorityType && System.currentTimeMillis() - startTime >= sendErrorPriodTime) {
                        ErrorHandler.getInstance().sendErrors();
                        startTime = System.currentTimeMillis();
                    }

                } catch (Throwable e) {
                    // Any Throwable is logged; the loop then waits and tries again.
                    LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                    // Any Throwable is logged; the loop waits and then tries again.
                    TimeUtil.safeSleep(5000);
                }
            } else {
                TimeUtil.safeSleep(5000);
            }
        }
    }
}
