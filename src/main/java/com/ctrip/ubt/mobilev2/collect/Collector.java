/*
 * Buffers messages in a bounded in-memory queue and moves them to the database on a background
 * loop. The first enqueue starts one SaveTask on UBTThreadPool. While the database helper reports
 * it is not full, the task repeatedly blocks in getAllQueueMessage for a batch, has FillSid assign
 * sids, and passes the batch to DBManager.saveMessages. When the queue already holds MAX messages,
 * enqueue instead writes the single message straight to the database on a pool thread. The static
 * isRunning flag, shared by enqueue and SaveTask, keeps a second loop from starting and is cleared
 * when the loop ends on an exception.
 */
package com.ctrip.ubt.mobilev2.collect;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Collector {

    private static final String LOG_TAG = "UBTMobileAgent-Collector";
    //缓存队列最多容纳消息条数(可有UBT自身配置来，最大条数)
    private static final int MAX = getQueueMaxMsgs();
    /**
     * Volatile so the unsynchronized first check in enqueue sees a value set by another thread.
     */
    private static volatile boolean isRunning = false;
    //缓存队列容量
    private LinkedBlockingQueue<Message> mCacheList = new LinkedBlockingQueue<>(MAX + 1);

    public static boolean setRunning(boolean running) {
        return isRunning = running;
    }

    /**
     * Clears the target list, then moves at most max queued messages into it without blocking.
     */
    private void dequeue(List<Message> list, int max) {
        if (list != null) {
            list.clear();
        }
        if (!mCacheList.isEmpty()) {
            mCacheList.drainTo(list, max);
        }
    }

    private void dequeue(List<Message> list) {
        dequeue(list, MAX);
    }

    public static Collector getInstance() {
        return CollectorHolder.getInstance();
    }

    public static class CollectorHolder {
        private static final Collector INSTANCE = new Collector();

        public static Collector getInstance() {
            return INSTANCE;
        }

        private CollectorHolder() {
        }
    }

    /**
     * A compile-time constant, so MAX's initializer can use it even though it is declared later in
     * the class.
     */
    private static final int MAX_CAPACITY = 300;
    /**
     * Called once, during class initialization, to set MAX; any exception from the config lookup
     * leaves the value at 300.
     */
    private static int getQueueMaxMsgs(){
        int ret = MAX_CAPACITY;
        try {
            ret = DispatcherContext.getInstance().getConfigInt("LOCALQUEUE_MAXMESSAGES", MAX_CAPACITY);
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "QUEUE_MAX_MESSAGES config info cannot got.");
        }
        return ret;
    }

    public class SaveTask implements Runnable {
        private SaveTask() {
        }

        public void run() {
            try {
                // When the database is reported full, the loop takes nothing from the queue, so
                // messages stay in memory until enqueue starts diverting them.
                while (true) {
                    setRunning(true);
                    //若已满，则暂不处理。未满触发保存
                    if (! DBManagerHelper.getInstance().getDBIsFull()) {
                        DBManager.saveMessages(getAllQueueMessage());
                    }
                }
            } catch (Exception e) {
                // Clearing the flag lets the next enqueue launch a fresh SaveTask.
                setRunning(false);
                ErrorHandler.getInstance().logError(new com.ctrip.ubt.mobilev2.common.Error("$.error.default","SaveTask Exception",e));
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 内存中缓存的消息较多时，将多余的部分存入数据库（未写入条件）
     */
    public void enqueue(final Message message) {
        // The save loop starts on the first enqueue. isRunning is set before SaveTask is launched.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    setRunning(true);
                    UBTThreadPool.execute(new SaveTask(), true);
                }
            }
        }

        if (message != null) {
            //缓存队列最大容量不超配置问题
            if (mCacheList.size() < MAX) {
                // The queue's capacity is MAX+1 but offers happen only below MAX. For example,
                // with MAX 300 and 300 messages queued, the next message takes the database path
                // below.
                mCacheList.offer(message);
            } else {
                //转存DB
                UBTThreadPool.execute(new Runnable() {
                    public void run() {
                        // The overflowing message is sid-filled and saved on its own, and each
                        // such save also reports a fatal error.
                        List<Message> messageList = new ArrayList<Message>();
                        messageList.add(message);

                        DBManager.saveMessages(FillSid.fillSid(messageList));
                        ErrorHandler.getInstance().sendFatalErrors(new com.ctrip.ubt.mobilev2.common.Error("$.error.default", "localQueue overflow save to db", null));
                    }
                });
                LogCatUtil.i(LOG_TAG, "localQueue overflow,then save to db.");
            }
        }
    }


    /**
     * 得到所有队列中Message
     *
     * @return List
     */
    public List<Message> getAllQueueMessage() {
        List<Message> localQueueTempWarehouse = new ArrayList<Message>(MAX + 1);
        // take blocks the save thread until a message arrives; an interrupt makes this method
        // return null.
        try {
            //阻塞等待至少一条消息
            Message localMsg = mCacheList.take();
            if (localMsg != null) {
                localQueueTempWarehouse.add(localMsg);
            }
        } catch (InterruptedException e) {
            return null;
        }
        if (!mCacheList.isEmpty()) {
            // One taken message plus up to MAX drained gives a batch of at most MAX+1, matching
            // the list's initial capacity. For example, 5 queued messages come back as one sorted
            // batch of 5.
            mCacheList.drainTo(localQueueTempWarehouse, MAX);
        }

        //添加sid
        return FillSid.fillSid(localQueueTempWarehouse);
    }
}
