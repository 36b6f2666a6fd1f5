/*
 * Holds empty start, update and finish hooks, where update receives an animator and fraction.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.ValueAnimator;

class Task {

  public Task() {
  }

  public void update(ValueAnimator animator, float fraction) {

  }

  public void start() {

  }

  public void finish() {

  }
}
