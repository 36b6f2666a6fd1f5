/*
 * Navigation actions with integer codes. Codes below 20 are animated, while the silent variants
 * from 21 to 26 are not. valueOf(int) maps a code back to its constant.
 */
package com.selvetix.htkjtrip.leoma.model;

/**
 * 路由动作
 */
public enum NavigationType {

    none(0),

    modal(1),

    push(2),

    tab(3),

    modalBack(4),

    pushBack(5),

    backRoot(6),

    pushReverse(7),

    pushToIndex(8),

    pushImmediately(9),

    silentModal(21),

    silentPush(22),

    silentModalBack(24),

    silentPushBack(25),

    silentBackRoot(26);

    /**
     * Unknown codes, such as 10 or 23, fall back to push.
     */
    public static NavigationType valueOf(int action) {
        switch (action) {
            case 0:
                return none;
            case 1:
                return modal;
            case 2:
                return push;
            case 3:
                return tab;
            case 4:
                return modalBack;
            case 5:
                return pushBack;
            case 6:
                return backRoot;
            case 7:
                return pushReverse;
            case 8:
                return pushToIndex;
            case 9:
                return pushImmediately;
            case 21:
                return silentModal;
            case 22:
                return silentPush;
            case 24:
                return silentModalBack;
            case 25:
                return silentPushBack;
            case 26:
                return silentBackRoot;
        }

        return push;
    }



    NavigationType(int action) {
        this.action = action;
        // For example, push (2) is animated and silentPush (22) is not.
        this.animated = action < 20;
    }

    int action;

    boolean animated;

    /**
     * Returns this same constant, because every code maps back to itself.
     */
    public NavigationType action() {
        return NavigationType.valueOf(this.action);
    }

    public int actionInt() {
        return this.action;
    }

    public boolean isAnimated() {
        return this.animated;
    }


}
