/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.interfaces.IdSupplier: the ids the service
 * found.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
