package com.selvetix.htkjtrip.maplocation.map;

import com.selvetix.htkjtrip.maplocation.location.LocationInfo;

/**
 * Receives the fixes (or the failure) of LocationManager's AMap or platform location.
 */
public interface NativeLocationListener {
    void onLocateSuccess(LocationInfo locationInfo);

    void onLocateFailed(String errorMessage);
}
