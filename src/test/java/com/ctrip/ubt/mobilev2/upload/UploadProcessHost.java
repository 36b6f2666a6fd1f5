package com.ctrip.ubt.mobilev2.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Host side (Linux): makes this JVM present itself as the app's main process to Sender, which
 * uploads only when the first line of /proc/<pid>/cmdline is the smallest running process name of
 * the package. A helper process whose command line is exactly the package name stands for the
 * app's process: its pid becomes this process's pid, and it is the one running process listed.
 * The helper ends when this JVM does (its standard input closes). Robolectric resets both facts
 * after each test, so a test calls present() before it expects uploads.
 */
public final class UploadProcessHost {

    private static Process named;

    private UploadProcessHost() {
    }

    public static synchronized void present(Context context) throws IOException, InterruptedException {
        String name = context.getPackageName();
        if (named == null || !named.isAlive()) {
            named = new ProcessBuilder("bash", "-c", "exec -a \"$0\" cat", name).start();
            String expected = name + '\0';
            for (int i = 0; i < 200 && !expected.equals(cmdline(named.pid())); i++) {
                Thread.sleep(10);
            }
        }
        int pid = (int) named.pid();
        ShadowProcess.setPid(pid);
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[]{name});
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static String cmdline(long pid) {
        try {
            return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
