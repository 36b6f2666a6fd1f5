package com.selvetix.htkjtrip.model.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetix.htkjtrip.AppRun;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import standin.CrashReports;

/** The crash report an earlier run left is sent at the next start (over HTTPS) and then removed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = CrashExceptionHandlerTest.CrashedEarlier.class)
public class CrashExceptionHandlerTest {

    static final String CRASH = "\n--------------------------------\n\n[程序崩溃]:boom\n调用栈:\ncom.example.Tripopen \n";

    /** The app's files as a run that crashed left them: the crash handler's file in CrashLog/. */
    public static class CrashedEarlier extends AppRun.AcceptedEarlier {
        @Override
        public void onCreate() {
            CorpContextHolder.init(this);
            File dir = new File(getFilesDir(), "CrashLog");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"))) {
                out.write(IOUtils.readBytes(LogUtils.buildLog(LogInfo.Level.FATAL, LogInfo.Type.EXCEPTION, "", CRASH)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private AppRun run;

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void crashFileOfAnEarlierRunIsSentAndRemoved() throws Exception {
        run = AppRun.start(AppRun.Launch.LATER);

        CrashReports reports = run.server.module(CrashReports.class);
        Map<String, String> report = run.await(() -> reports.crashReports().isEmpty() ? null : reports.crashReports().get(0));
        assertEquals(CRASH, report.get("value"));
        assertEquals("Exception", report.get("level"));
        assertTrue(report.toString(), report.get("TagS").startsWith("P|Android,LS|"));
        assertTrue(report.toString(), report.get("TagS").contains(",LT|Exception,"));
        File dir = new File(CrashExceptionHandler.getFileDir());
        run.await(() -> dir.list().length == 0 ? true : null);
    }
}
