package com.selvetix.htkjtrip.model.protocol;

/**
 * Clicks on the navigation bar's buttons and menu rows.
 */
public interface NavigationOperationListener {
    void onClickBackButton();

    void onClickCloseButton();

    void onClickHomeButton();

    void onClickOpenUrlButton();

    void onClickRefreshButton();

    void onClickShareButton();
}
