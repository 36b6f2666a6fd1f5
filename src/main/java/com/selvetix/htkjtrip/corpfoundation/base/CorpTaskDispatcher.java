/*
 * Runs Runnables off and on the main thread. A fixed pool of four looper handlers, made at class
 * load, carries HTTP work. Background, log and manifest tasks each get a looper obtained by name
 * through HandlerThread, and UI work goes to the handler from CorpContextHolder. Every task is
 * wrapped so that an exception it throws is caught inside the wrapper rather than reaching the
 * looper thread. The static currentPoint, shared by every httpPost call, selects the pool handler.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CorpTaskDispatcher {
    private static final ArrayList<Handler> dispatcher;
    private static final int poolSize = 4;
    private static final String looperName = "http_looper";
    /**
     * Index of the pool handler the next non-urgent httpPost uses; it stays within 0 to 2.
     */
    private static int currentPoint;
    private static final AtomicInteger tempCount = new AtomicInteger();

    static {
        dispatcher = new ArrayList<>();
        for (int i = 0; i < poolSize; i++) {
            HandlerThread thread = HandlerThread.Looper(looperName + "_" + i);
            dispatcher.add(thread.loopHandler());
        }
    }

    public static void httpPost(final Runnable runnable) {
        httpPost(runnable, false, 0);
    }

    public static void httpPost(final Runnable runnable, long delayMillis) {
        httpPost(runnable, false, delayMillis);
    }

    public static void httpPost(final Runnable runnable, boolean urgent) {
        httpPost(runnable, urgent, 0);
    }

    /**
     * urgent
     * 不希望放池的http请求放在最后的独立线程中执行
     */
    public static void httpPost(final Runnable runnable, boolean urgent, long delayMillis) {
        // A null runnable is dropped without posting anything.
        if (runnable == null) {
            return;
        }
        Runnable temp = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Urgent tasks always use handler 3, and normal ones cycle through 0, 1 and 2, so index 3
        // is left to urgent work. With currentPoint at 2, a normal task posts to handler 2 and the
        // next one goes to handler 0.
        dispatcher.get(urgent ? 3 : currentPoint).postDelayed(temp, delayMillis);
        // Urgent posts leave currentPoint unchanged, so they do not shift the rotation.
        currentPoint = urgent ? currentPoint : (currentPoint + 1) % (poolSize - 1);
    }

    public static void runBackGround(final Runnable runnable) {
        runBackGround(runnable, 0);
    }


    public static void runBackGround(final Runnable runnable, final long delayMillis) {
        if (runnable == null) {
            return;
        }

        // Each call starts its own thread, under a name no other call uses: a thread found by its
        // name would be quit, with what is queued on it, by the first task that ends.
        final HandlerThread thread = HandlerThread.Looper("temp" + tempCount.getAndIncrement());
        thread.loopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because quit sits in finally, each call's thread is quit after its one task,
                    // even when the task throws.
                    thread.quit();
                }
            }
        }, delayMillis);
    }


    public static void runLogQueue(final Runnable runnable) {
        runLogQueue(runnable, 0);
    }

    public static void runLogQueue(final Runnable runnable, final long delayMillis) {

        //log独立线程
        final HandlerThread thread = HandlerThread.Looper("queue_log");
        // There is no null check here: a null runnable fails inside the try and is discarded
        // without output, like any other exception from the task.
        thread.loopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {

                }
            }
        }, delayMillis);
    }


    public static void runOnUIThread(final Runnable runnable) {
        runOnUIThread(runnable, 0);
    }


    public static void runOnUIThread(final Runnable runnable, final long delayMillis) {
        if (runnable == null) {
            return;
        }
        CorpContextHolder.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                }
            }
        }, delayMillis);
    }


    public static void manifestRequest(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        HandlerThread.Looper("manifest").loopHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                }
            }
        });
    }
}
