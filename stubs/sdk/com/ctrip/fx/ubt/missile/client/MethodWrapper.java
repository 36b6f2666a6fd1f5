/*
 * Stand-in for com.ctrip.fx.ubt.missile.client.MethodWrapper, the hook interface of a method-wrapping
 * tool that is not part of this project: before() runs ahead of a wrapped method, after() once it
 * has returned.
 */
package com.ctrip.fx.ubt.missile.client;

import java.util.Map;

public interface MethodWrapper {
    Map<String, Object> before(Object wrappedObject, Object... others);

    void after(Map<String, Object> locals, Object wrappedObject, Object result, Object... others);
}
