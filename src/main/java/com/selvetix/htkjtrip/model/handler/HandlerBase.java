/*
 * Empty abstract base class with no members; subclasses inherit nothing from it.
 */
package com.selvetix.htkjtrip.model.handler;

public abstract class HandlerBase {
}
