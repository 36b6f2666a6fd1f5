/*
 * Lazily created singleton that picks the enter and exit animator resources for a NavigationType.
 * It returns them as a two-element array, or null when no animation applies.
 */
package com.selvetix.htkjtrip.leoma.model;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.leoma.R;

/**
 * Fragment动画管理
 */
public class TransitionAnimationGenerator {


    private static TransitionAnimationGenerator instance;

    private TransitionAnimationGenerator() {
    }


    /**
     * Double-checked locking creates the one instance on first use.
     */
    public static TransitionAnimationGenerator getInstance() {
        if (instance == null) {
            synchronized (TransitionAnimationGenerator.class) {
                if (instance == null) {
                    instance = new TransitionAnimationGenerator();
                }
            }
        }
        return instance;
    }

    public int[] generateAnimation(NavigationType action) {
        // When animations are off in Config, every action is treated as none.
        if (!Config.Animated) {
            action = NavigationType.none;
        }
        int inAnimate = R.animator.frame_anime_stay;
        int outAnimate = R.animator.frame_anime_stay;
        // Push gives from_right in and to_left out. Unlisted actions, namely tab and every silent
        // variant, fall to default and keep the stay animation for both enter and exit.
        switch (action.action()) {
            case none:
                return null;
            case modal:
                inAnimate = R.animator.frame_anim_from_bottom;
                outAnimate = R.animator.frame_anime_stay;
                break;
            case push:
                inAnimate = R.animator.frame_anim_from_right;
                outAnimate = R.animator.frame_anim_to_left;
                break;
            case pushReverse:
            case pushBack:
            case pushToIndex:
                inAnimate = R.animator.frame_anim_from_left;
                outAnimate = R.animator.frame_anim_to_right;
                break;
            case modalBack:
                inAnimate = R.animator.frame_anime_stay;
                outAnimate = R.animator.frame_anim_to_bottom;
                break;
            case pushImmediately:
                inAnimate = R.animator.frame_anim_from_right_immediately;
                outAnimate = R.animator.frame_anim_to_left_immediately;
                break;
            default:
                break;
        }
        // Index 0 is the enter animation and index 1 the exit animation.
        return new int[]{inAnimate, outAnimate};
    }
}
