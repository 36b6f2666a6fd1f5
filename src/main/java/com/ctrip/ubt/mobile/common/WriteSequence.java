package com.ctrip.ubt.mobile.common;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The session id (sid). It is kept in the file sid_sequence_num_file so a session survives a
 * restart, and a page view after SESSION_EXPIRY (default 30 minutes) without action starts the
 * next session.
 */
public class WriteSequence {

    private static final String LOG_TAG = "UBTMobileAgent-WriteSequence";
    private static File sidFile;
    private static RandomAccessFile sidAccess;
    private static long sid = 0;

    private WriteSequence() {
    }

    /**
     * Opens the sid file and reads the stored sid; 0 when there is none yet.
     */
    public static synchronized void sidFileInit(Context context) {
        if (sidFile != null) {
            return;
        }
        try {
            sidFile = new File(context.getFilesDir(), Constant.SID_SEQ_NUM);
            sidAccess = new RandomAccessFile(sidFile, "rw");
            sid = sidAccess.length() >= 8 ? sidAccess.readLong() : 0;
        } catch (IOException e) {
            LogCatUtil.e(LOG_TAG, "sid file init error", e);
        }
    }

    public static synchronized long getSidSequenceNum() {
        return sid;
    }

    /**
     * Keeps the session unless there is none yet or the last action is older than SESSION_EXPIRY;
     * then the next sid is stored. Either way the last action time becomes now.
     */
    public static synchronized long createSidNumForPV() {
        long now = System.currentTimeMillis();
        UBTMobileAgent agent = UBTMobileAgent.getInstance();
        long expiry = DispatcherContext.getInstance().getConfigLong(Constant.SESSION_EXPIRE, 30 * Constant.MINUTE);
        if (sid <= 0 || now - agent.lastActionTime > expiry) {
            sid++;
            store();
        }
        agent.lastActionTime = now;
        return sid;
    }

    /**
     * Closes the sid file; a later new session opens it again.
     */
    public static synchronized void sequenceFileClose() {
        if (sidAccess != null) {
            try {
                sidAccess.close();
            } catch (IOException e) {
                LogCatUtil.e(LOG_TAG, "sid file close error", e);
            }
            sidAccess = null;
        }
    }

    private static void store() {
        if (sidFile == null) {
            return;
        }
        try {
            if (sidAccess == null) {
                sidAccess = new RandomAccessFile(sidFile, "rw");
            }
            sidAccess.seek(0);
            sidAccess.writeLong(sid);
        } catch (IOException e) {
            LogCatUtil.e(LOG_TAG, "sid file write error", e);
        }
    }
}
