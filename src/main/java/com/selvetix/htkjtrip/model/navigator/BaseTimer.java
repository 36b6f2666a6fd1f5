/*
 * Runs a stored Runnable once, either after a delay of whole seconds on a java.util.Timer
 * background thread, or 1000 ms later through an Android Handler. The action is read when the run
 * fires, so a later setAction call replaces what runs. Scheduling either way first cancels any
 * pending Timer run.
 */
package com.selvetix.htkjtrip.model.navigator;

import android.os.Handler;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

import java.util.Timer;
import java.util.TimerTask;

class BaseTimer {
    public static String PAGEOUT_TIME_OUTER = "PageOutTimer";
    private Runnable action;

    public static Runnable getAction(BaseTimer timer) {
        return timer.action;
    }

    private Timer timer;
    private TimerTask task;


    /**
     * Stops only the Timer path. Runs already posted through a Handler still fire.
     */
    public void cancelExecuting() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public void cancelExecuting(long delayMills) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelExecuting();
            }
        }, delayMills);

    }

    public BaseTimer(final Runnable action) {
        this();
        this.action = action;
    }

    private BaseTimer() {

    }

    /**
     * Cancels any pending Timer run, then runs the action 1000 ms later on the calling thread's
     * Looper.
     */
    public void execteNow() {
        cancelExecuting();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getAction(BaseTimer.this) != null) {
                    getAction(BaseTimer.this).run();

                }
            }
        }, 1000);
    }

    public void executeAfterSeconds(int seconds) {
        if (timer != null) cancelExecuting();
        // A cancelled Timer cannot schedule again, so each call creates a new one.
        timer = new Timer();
        // For example, 5 seconds becomes 5000 ms.
        int delay = seconds * 1000;
        task = new TimerTask() {
            @Override
            public void run() {
                // A null action is skipped, and the run happens on the Timer's thread, not the UI
                // thread.
                if (getAction(BaseTimer.this) != null) {
                    getAction(BaseTimer.this).run();
                    CorpLog.e("BaseTimer", "executed");

                }
            }
        };
        timer.schedule(task, delay);
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

}
