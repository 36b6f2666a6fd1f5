/*
 * Facade singleton that routes location requests to the AMap manager or the platform manager by
 * type, using the listener set through addListener. addListener must come before any start, or
 * start returns without doing anything. The references to started sub-managers let stopLocation
 * and destroy reach them whichever type was used. The GoogleLocation and NaviMapLocation fields
 * are plain storage that start and stop never touch.
 */
package com.selvetix.htkjtrip.maplocation.location;

import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

public class LocationManager {

    /**
     * start treats any type other than LOCATION_NAVI as platform location, so 1 and 2 both choose
     * it.
     */
    public static final int LOCATION_GOOGLE = 2;
    public static final int LOCATION_NAVI = 0;
    private GoogleLocationManager googleLocationManager;
    private AMapLocationManager aMapLocationManager;
    private static LocationManager instance = null;
    private NativeLocationListener mListener;
    private GoogleLocation googleLocation ;
    private NaviMapLocation naviMapLocation ;

    private LocationManager() {
    }

    /**
     * Created lazily under a class lock on the first call.
     */
    public static LocationManager getInstance() {

        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    private void start(int type, boolean once) {
        if (mListener == null) {
            return;
        }
        // Each start hands the sub-manager the listener added last.
        if (type == LOCATION_NAVI) {
            aMapLocationManager = AMapLocationManager.getInstance(mListener);
            aMapLocationManager.start(once);
        } else {
            googleLocationManager = GoogleLocationManager.getInstance(mListener);
            googleLocationManager.start(once);
        }
    }

    /**
     * Replaces the previous listener rather than adding one, and reaches the sub-managers only on
     * the next start.
     */
    public void addListener(NativeLocationListener listener) {
        mListener = listener;
    }

    public void destroy() {
        if (aMapLocationManager != null) {
            aMapLocationManager.destroy();
        }
        if (googleLocationManager != null) {
            googleLocationManager.destroy();
        }
        // Only the references are dropped; the next start gets the same sub-manager singletons.
        aMapLocationManager = null;
        googleLocationManager = null;
    }

    public void startLoacationForOnce(int type) {
        start(type, true);
    }

    public void startLocation(int type) {
        start(type, false);
    }

    /**
     * Stops every sub-manager started since the last destroy, whatever type is asked for now, and
     * keeps the references so start can resume.
     */
    public void stopLocation() {
        if (aMapLocationManager != null) {
            aMapLocationManager.stop();
        }
        if (googleLocationManager != null) {
            googleLocationManager.stop();
        }
    }

    public GoogleLocation getGoogleLocation() {
        return googleLocation;
    }

    public NaviMapLocation getNaviMapLocation() {
        return naviMapLocation;
    }

    public void setGoogleLocation(GoogleLocation googleLocation) {
        this.googleLocation = googleLocation;
    }

    public void setNaviMapLocation(NaviMapLocation naviMapLocation) {
        this.naviMapLocation = naviMapLocation;
    }
}
