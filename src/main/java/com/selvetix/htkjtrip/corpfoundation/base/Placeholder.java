/*
 * Offers one static method whose body is empty, so calling it does nothing.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

public abstract class Placeholder {
    public static void noop() {}
}
