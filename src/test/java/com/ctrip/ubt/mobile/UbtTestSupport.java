package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobilev2.store.DBManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric keeps static state across tests: an earlier test's start (MainApplication.initLBSDK)
 * may have started the agent and queued its records for an upload that never ran there. This
 * puts the agent back to "not started" (the next init starts it again and sends "$app_launch")
 * and drops the records waiting to be sent; the upload loops keep running.
 */
public final class UbtTestSupport {

    private UbtTestSupport() {
    }

    public static void freshAgent() throws Exception {
        ((AtomicBoolean) field(UBTMobileAgent.class, "initialized").get(UBTMobileAgent.getInstance())).set(false);
        if (!((AtomicBoolean) field(UBTInitiator.class, "started").get(UBTInitiator.getInstance())).get()) {
            return;
        }
        for (UBTPriorityType type : UBTPriorityType.values()) {
            List<Message> waiting;
            while (!(waiting = DBManager.getMessages(type)).isEmpty()) {
                List<Long> ids = new ArrayList<>();
                for (Message message : waiting) {
                    ids.add(message.getId());
                }
                DBManager.deleteMessages(ids, type);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
