package com.selvetix.htkjtrip.model.protocol;

/**
 * Told by the web view whether the bar's back text should show it can still go back.
 */
public interface NaviBarUpdateBackListener {
    void shouldUpdateBackText(boolean canGoBack);
}
