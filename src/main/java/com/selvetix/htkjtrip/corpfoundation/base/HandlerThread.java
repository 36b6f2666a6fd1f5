package com.selvetix.htkjtrip.corpfoundation.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Q:如何让子线程执行一个延迟操作
 * A:新建子线程Looper对象,然后用此线程的Handler去postDelay
 */
public class HandlerThread extends Thread {
    private Looper mLooper;
    private Handler handler;//post后台任务的handler

    private static ConcurrentHashMap<String, HandlerThread> threadPool = new ConcurrentHashMap<>();

    public static String UPLOAD_LOOPER="upload";
    static {
        threadPool.put(UPLOAD_LOOPER, Looper(UPLOAD_LOOPER));
    }

    public static synchronized HandlerThread Looper(String name) {
        if (null == name || name.length() == 0) {
            return null;
        }
        HandlerThread th = threadPool.get(name);
        if ((null == th) || !th.isAlive()) {
            th = new HandlerThread(name);
            threadPool.put(name, th);
        }
        return th;
    }

    private HandlerThread(String name) {
        super(name);
        start();//这里启动线程
    }

    public Looper getLooper() {
        if (!isAlive()) {
            return null;
        }
        // If the thread has been started, wait until the looper has been created.
        if (mLooper != null) {
            return mLooper;
        }
        synchronized (this) {
            while (isAlive() && mLooper == null) {
                try {
                    wait();//这里阻塞了
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return mLooper;
    }

    public Handler loopHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    /**
     * Quits the handler thread's looper.
     * <p>
     * Causes the handler thread's looper to terminate without processing any
     * more messages in the message queue.
     * </p><p>
     * Any attempt to post messages to the queue after the looper is asked to quit will fail.
     * For example, the {@link Handler#sendMessage(android.os.Message)} method will return false.
     * </p><p class="note">
     * Using this method may be unsafe because some messages may not be delivered
     * before the looper terminates.  Consider using {@link #quitSafeLy} instead to ensure
     * that all pending work is completed in an orderly manner.
     * </p>
     *
     * @see #quitSafeLy
     */
    public void quit() {
        Looper looper = mLooper;
        if (looper != null) {
            looper.quit();//这里退出,退出后Looper.loop将返回.
            handler = null;
            threadPool.remove(getName());
        }
    }

    /**
     * Quits the handler thread's looper safely.
     * <p>
     * Causes the handler thread's looper to terminate as soon as all remaining messages
     * in the message queue that are already due to be delivered have been handled.
     * Pending delayed messages with due times in the future will not be delivered.
     * </p><p>
     * Any attempt to post messages to the queue after the looper is asked to quit will fail.
     * For example, the {@link Handler#sendMessage(android.os.Message)} method will return false.
     * </p>
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void quitSafeLy() {
        Looper looper = mLooper;
        if (looper != null) {
            looper.quitSafely();//这里尝试在倾空所有消息队列中的消息后停止Looper.loop()
            handler = null;
            threadPool.remove(getName());
        }
    }

    /**
     * Calls {@link Looper#prepare()}
     * which creates a looper associated with the thread, which will be used as
     * the looper of the {@link HandlerThread}.  Then, it calls
     * {@link Looper#myLooper()} to save the looper created in the previous
     * step.  Then, it notifies all threads which are waiting for this thread to
     * start.
     * Note, the looper is available after calling this method, but the looper
     * loop, {@link Looper#loop()}, should still be called manually, or
     * {@link #quit()} or {@link #quitSafeLy()} should be called to finish the thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            mLooper = Looper.myLooper();
            notifyAll();//这里唤醒
        }
        Looper.loop();//这里开始了阻塞
    }
}
