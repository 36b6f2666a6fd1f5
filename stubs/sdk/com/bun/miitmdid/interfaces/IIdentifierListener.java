/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.interfaces.IIdentifierListener (1.0.x form).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier idSupplier);
}
