/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.selvetix.htkjtrip.ui.widget;

public abstract class WidgetAnchorF {
}
