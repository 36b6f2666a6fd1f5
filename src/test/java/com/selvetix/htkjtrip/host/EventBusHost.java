package com.selvetix.htkjtrip.host;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;

/**
 * Host side: the phone's reflection rule for EventBus's calls. On a phone (ART) a public subscriber
 * method can be invoked whatever the visibility of its class, so a subscriber in an anonymous class
 * (NativeComponent.share's handler) is called; the JVM refuses that. Each subscriber method EventBus
 * finds is let through as ART does.
 */
@Implements(value = SubscriberMethod.class, isInAndroidSdk = false)
public class EventBusHost {

    @RealObject
    private SubscriberMethod subscriberMethod;

    @Implementation
    protected void __constructor__(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        method.setAccessible(true);
        Shadow.invokeConstructor(SubscriberMethod.class, subscriberMethod,
                ClassParameter.from(Method.class, method), ClassParameter.from(Class.class, eventType),
                ClassParameter.from(ThreadMode.class, threadMode), ClassParameter.from(int.class, priority),
                ClassParameter.from(boolean.class, sticky));
    }
}
