package com.selvetix.htkjtrip;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.H5Site;

/**
 * The start command (kept out of the test suite): starts the stand-in server and the app under
 * Robolectric from the launcher intent, and shows each screen as the user would see it: its
 * visible texts printed, and a PNG of it saved in the folder start.out (drawn with Robolectric's
 * native graphics). By default it stops at
 * the first screen; with -Dstart.accept=true the user accepts the policy and the app goes on
 * through the guide to the main web screen.
 * <p>
 * mvn -q test -Dtest=StartApp [-Dstart.accept=true]
 */
@RunWith(StartApp.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * Robolectric's runner with its native graphics (GraphicsMode NATIVE), where Robolectric ships
     * them (Linux and Windows on x86_64, macOS); elsewhere the screens are printed without PNGs.
     */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE = System.getProperty("os.name").toLowerCase().matches(".*(mac|linux|windows).*")
                && (System.getProperty("os.arch").matches("amd64|x86_64")
                || System.getProperty("os.name").toLowerCase().contains("mac"));

        static {
            System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Robolectric's reset at the run's end gives the process pid 0, which Linux has not, while
         * the analytics upload loops go on until the JVM ends: they find this JVM's own pid instead,
         * no process of the app, and wait quietly.
         */
        @Override
        protected void finallyAfterTest(FrameworkMethod method) {
            super.finallyAfterTest(method);
            try {
                getSandbox(method).bootstrappedClass(ShadowProcess.class).getMethod("setPid", int.class)
                        .invoke(null, (int) ProcessHandle.current().pid());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final File out = new File(System.getProperty("start.out", "target/start"));
    private int shown;

    @Test
    public void start() throws Exception {
        boolean accept = Boolean.getBoolean("start.accept");
        out.mkdirs();
        System.out.println();
        AppRun run = AppRun.start(accept ? AppRun.Launch.ACCEPT : AppRun.Launch.FIRST, this::show);
        try {
            System.out.println("Stand-in server " + run.server.baseUrl() + ", H5 version " + H5Site.h5Version());
            System.out.println(accept ? "" : "(the policy was not answered; -Dstart.accept=true goes on to the main web screen)");
        } finally {
            run.stop();
        }
    }

    private void show(AppRun run, Activity screen) throws Exception {
        shown++;
        String name = screen.getClass().getSimpleName();
        System.out.println("== Screen " + shown + ": " + name);
        List<String> texts = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), run, texts);
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && unwrap(dialog) == screen) {
                dialogs.add(dialog);
                texts.add("[dialog " + dialog.getClass().getSimpleName() + "]");
                texts(dialog.getWindow().getDecorView(), run, texts);
            }
        }
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (!Runner.NATIVE) {
            return;
        }
        File png = new File(out, shown + "-" + name + ".png");
        try {
            draw(screen, dialogs, png);
            System.out.println("   PNG: " + png.getPath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("   (no PNG: " + e + ")");
        }
    }

    private static Activity unwrap(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The texts a user sees: shown text views and buttons, and the text of web pages. */
    private static void texts(View view, AppRun run, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String page = run.page(webView);
            texts.add("[web page " + org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl() + "]");
            if (page != null) {
                texts.add(page.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", " ")
                        .replaceAll("(?s)<!--.*?-->", " ").replaceAll("<[^>]+>", " ")
                        .replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), run, texts);
            }
        }
    }

    /** The screen's window, with its dialogs dimmed over it in the middle. */
    private static void draw(Activity screen, List<Dialog> dialogs, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
