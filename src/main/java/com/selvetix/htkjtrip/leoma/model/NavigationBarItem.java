package com.selvetix.htkjtrip.leoma.model;

import java.io.Serializable;

/**
 * A right-hand button of the navigation bar: type 1 close, 2 home, 3 more (subItem holds the menu
 * rows: 1 refresh, 2 share, 3 open in browser).
 */
public class NavigationBarItem implements Serializable {
    private int type;
    private NavigationBarItem[] subItem;

    public int getType() {
        return type;
    }

    public NavigationBarItem[] getSubItem() {
        return subItem;
    }
}
