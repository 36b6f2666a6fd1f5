package com.selvetix.htkjtrip.ui.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks all do nothing; users override only the ones they need.
 */
public abstract class MAnimatorListener extends AnimatorListenerAdapter {
}
