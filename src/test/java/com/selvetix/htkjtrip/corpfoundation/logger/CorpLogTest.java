package com.selvetix.htkjtrip.corpfoundation.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.base.Env;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** In debug, the app's start opens the log database: CorpLog writes there, keeping the latest rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CorpLogTest {

    private AppRun run;

    @After
    public void stop() throws Exception {
        Env.isDebug = false;
        CorpLog.setFlag(false);
        CorpLog.clear();
        run.stop();
    }

    @Test
    public void debugStartLogsToTheDatabaseTrimmedAt5000Rows() throws Exception {
        Env.isDebug = true;
        run = AppRun.start(AppRun.Launch.FIRST);
        LogDbHelper db = LogDbHelper.getInstance(run.app);

        CorpLog.setFlag(true);
        CorpLog.e("CorpLogTest", "first");
        assertEquals(-1, CorpLog.d("CorpLogTest", "below the level"));
        List<LogDbHelper.LogEntry> latest = db.getLatestLogs(1);
        assertEquals("CorpLogTest", latest.get(0).tag);
        assertEquals("first", latest.get(0).msg);
        assertEquals(latest.get(0).time + " CorpLogTest first\n", LogDbHelper.formatLogs(latest));
        assertTrue(CorpLog.getSb().toString(), CorpLog.getSb().toString().endsWith(" CorpLogTest first \n"));

        for (int row = db.getLatestLogs(-1).size(); row < 5000; row++) {
            db.insertLog("fill", "row " + row);
        }
        assertEquals(5000, db.getLatestLogs(-1).size());
        // A full table drops its oldest 4000 rows before the next one goes in.
        CorpLog.w("CorpLogTest", "after the trim");
        List<LogDbHelper.LogEntry> all = db.getLatestLogs(-1);
        assertEquals(1001, all.size());
        assertEquals("row 4000", all.get(0).msg);
        assertEquals("after the trim", all.get(1000).msg);
    }
}
