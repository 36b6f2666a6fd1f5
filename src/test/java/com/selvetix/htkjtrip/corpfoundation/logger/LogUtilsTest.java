package com.selvetix.htkjtrip.corpfoundation.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUtilsTest {

    @Test
    public void exceptionLogIsKeptInPrefsAndLogEKeepsItsMessage() throws Exception {
        CorpContextHolder.init(RuntimeEnvironment.getApplication());

        LogUtils.saveExceptionLog(LogUtils.buildLog(LogInfo.Level.FATAL, LogInfo.Type.EXCEPTION, "", "crash text"));
        LogUtils.saveExceptionLog(LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", "a message"));
        JsonObject kept = JsonParser.parseString(SharedPreferenceUtils.getString("log_name", "")).getAsJsonObject();
        assertEquals("LT|Exception", kept.get("tag2").getAsString());
        assertEquals("crash text", kept.get("value").getAsString());

        // LogUtils takes Env.isDebug when it loads; in a debug process that was true.
        Field debuggable = LogUtils.class.getDeclaredField("isDebuggable");
        debuggable.setAccessible(true);
        boolean before = debuggable.getBoolean(null);
        debuggable.setBoolean(null, true);
        try {
            Throwable failure = new IllegalStateException("no answer");
            LogUtils.logE("upload failed", failure);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            ShadowLog.LogItem last = logs.get(logs.size() - 1);
            assertEquals("", last.tag);
            assertEquals("upload failed", last.msg);
            assertSame(failure, last.throwable);
        } finally {
            debuggable.setBoolean(null, before);
        }
    }
}
