/*
 * Contract for a host that carries out a FragmentNaviModel transaction and supplies new web view
 * fragments.
 */
package com.selvetix.htkjtrip.leoma;

import androidx.fragment.app.Fragment;

import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;

public interface NavigatorInterface {
    void navigation(FragmentNaviModel model);
    Fragment generateWebView();
}
