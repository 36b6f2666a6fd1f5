/*
 * Requests positions from the platform LocationManager over both GPS and network providers,
 * through a singleton that forwards them to a NativeLocationListener. start registers this object
 * with each enabled provider. onLocationChanged converts each Location into a LocationInfo and, in
 * single-fix mode, ends the run after the first one delivered. stop removes every registration and
 * resets the once flag. destroy also drops the system service reference, which start fetches again
 * when needed.
 */
package com.selvetix.htkjtrip.maplocation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

public class GoogleLocationManager implements LocationListener {

    private android.location.LocationManager locationManager = null;

    /**
     * Set by start even when no provider is enabled, so later start calls skip registration until
     * stop clears it.
     */
    private volatile boolean isStarted = false;
    /**
     * Written by start before the started check, so start(true) during a continuous run turns it
     * into a single-fix run.
     */
    private boolean isOnce = false;

    private static GoogleLocationManager googleLocManager = null;
    private NativeLocationListener mListener = null;

    private GoogleLocationManager(NativeLocationListener listener) {
        mListener = listener;
    }

    /**
     * The one instance, which from now on hands its fixes to the given listener.
     */
    public static GoogleLocationManager getInstance(NativeLocationListener listener) {
        if (googleLocManager == null) {
            googleLocManager = new GoogleLocationManager(listener);
        }
        googleLocManager.mListener = listener;
        return googleLocManager;
    }

    public synchronized void destroy() {
        stop();
        locationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // With no listener there is nobody to report to, so updates are removed.
            if (mListener == null) {
                stop();
                return;
            }

            if (location == null) {
                mListener.onLocateFailed("Location Failed");
                return;
            }
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude(Double.toString(location.getLatitude()));
            locationInfo.setLongitude(Double.toString(location.getLongitude()));
            locationInfo.setAccuracy(location.getAccuracy());
            mListener.onLocateSuccess(locationInfo);
            // removeUpdates covers both providers, so the first fix from either one ends a
            // single-fix run.
            if (isOnce) {
                stop();
            }
            CorpLog.d("GPS", "Google||" + locationInfo.toString());

        }catch(Exception e){
            // Any exception from the conversion or the listener ends the run instead of leaving
            // updates registered.
            stop();
            CorpLog.i("Leoma", "Google GPS Location Failed");
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    public synchronized void start(boolean isOnce){
        this.isOnce = isOnce;
        if(!isStarted){
            if(locationManager == null){
                Context context = CorpContextHolder.getContext();
                locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            // If neither provider is enabled nothing is registered, and no failure is reported to
            // the listener.
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                // Updates come no more often than every 60000 ms and only after at least 100 m of
                // movement.
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 60000, 100, this);
            }
            if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 60000, 100, this);
            }
        }
        isStarted = true;
    }

    public synchronized void stop(){
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
        isStarted = false;
        isOnce = false;
    }
}
