/*
 * Bundles one fragment transaction: fragments to add, show and hide, a list to remove, and the
 * animation resource ids. The constructor stores each exactly as passed and nothing checks for
 * null.
 */
package com.selvetix.htkjtrip.leoma.model;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentNaviModel {
    private int[] animates;
    private Fragment fragmentToAdd;
    private Fragment fragmentToShow;
    private ArrayList<Fragment> fragmentToRemove;
    private Fragment fragmentToHide;

    public FragmentNaviModel(Fragment fragmentToAdd, Fragment fragmentToShow, Fragment fragmentToHide, ArrayList<Fragment> fragmentToRemove, int[] animates) {
        this.fragmentToAdd = fragmentToAdd;
        this.fragmentToShow = fragmentToShow;
        this.fragmentToHide = fragmentToHide;
        this.fragmentToRemove = fragmentToRemove;
        this.animates = animates;
    }

    public int[] getAnimates() {
        return animates;
    }

    public Fragment getFragmentToAdd() {
        return fragmentToAdd;
    }

    public Fragment getFragmentToHide() {
        return fragmentToHide;
    }

    public ArrayList<Fragment> getFragmentToRemove() {
        return fragmentToRemove;
    }

    public Fragment getFragmentToShow() {
        return fragmentToShow;
    }
}
