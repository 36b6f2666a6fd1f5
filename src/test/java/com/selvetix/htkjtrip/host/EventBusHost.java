package com.selvetix.htkjtrip.host;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Host side: ART lets EventBus call a public @Subscribe method of a class that is not public (the
 * app's subscribers are anonymous MessageHandler classes); the JVM refuses that call unless the
 * method is made accessible. This index finds the @Subscribe methods as EventBus's own lookup does
 * and hands them over accessible. {@link #install} gives a run a new default EventBus (a new
 * process has one) that uses it.
 */
public final class EventBusHost implements SubscriberInfoIndex {

    public static void install() throws Exception {
        EventBus.clearCaches();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, EventBus.builder().addIndex(new EventBusHost()).build());
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> type) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : type.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            int modifiers = method.getModifiers();
            if (subscribe != null && method.getParameterCount() == 1 && Modifier.isPublic(modifiers)
                    && (modifiers & (Modifier.STATIC | Modifier.ABSTRACT)) == 0 && !method.isBridge() && !method.isSynthetic()) {
                method.setAccessible(true);
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(),
                        subscribe.priority(), subscribe.sticky()));
            }
        }
        if (methods.isEmpty()) {
            return null;
        }
        SubscriberMethod[] found = methods.toArray(new SubscriberMethod[0]);
        return new SubscriberInfo() {
            @Override public Class<?> getSubscriberClass() { return type; }
            @Override public SubscriberMethod[] getSubscriberMethods() { return found; }
            @Override public SubscriberInfo getSuperSubscriberInfo() { return null; }
            @Override public boolean shouldCheckSuperclass() { return true; }
        };
    }
}
