/*
 * Wraps an AMap location client in a process-wide singleton and turns its fixes into LocationInfo
 * objects for a NativeLocationListener. start builds the options and registers this object as the
 * client's listener. It asks either for one fix that waits for fresh Wi-Fi data, or for a fix
 * every 1000 ms. onLocationChanged reports a usable fix as success and anything else as failure,
 * with the fix's description. stop halts updates but keeps the client, while destroy also detaches
 * and frees it, so the next start builds a new one.
 */
package com.selvetix.htkjtrip.maplocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

public class AMapLocationManager implements AMapLocationListener {

    /**
     * Created on the first getInstance call and kept afterwards; destroy releases only the client,
     * not this reference.
     */
    private static AMapLocationManager aMapLocationManager = null;
    //初始化定位
    private AMapLocationClient mClient = null;

    /**
     * Replaced on every getInstance call, so the listener passed last receives all later results.
     */
    private NativeLocationListener nativeLocationListener = null;

    /**
     * Between start and stop. The client's isStarted() tells only that it is bound to its
     * location service, which stays so after stopLocation().
     */
    private boolean started = false;

    /**
     * Whether the current run asks for a single fix, after which the client ends itself.
     */
    private boolean onceMode = false;

    private AMapLocationManager(final NativeLocationListener nativeLocationListener) {
        this.nativeLocationListener = nativeLocationListener;
    }

    /**
     * The one instance, which from now on hands its fixes to the given listener.
     */
    public static AMapLocationManager getInstance(NativeLocationListener nativeLocationListener) {
        if (aMapLocationManager == null) {
            aMapLocationManager = new AMapLocationManager(nativeLocationListener);
        }
        aMapLocationManager.nativeLocationListener = nativeLocationListener;
        return aMapLocationManager;
    }

    /**
     * Calls stop first so the started flag is cleared. After this, the next start creates a fresh
     * client from the current context.
     */
    public synchronized void destroy() {
        if (mClient != null) {
            stop();
            mClient.unRegisterLocationListener(AMapLocationManager.this);
            mClient.onDestroy();
        }
        mClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A single-fix run ends after its callback, so the flag is cleared here; otherwise the
        // guard in start would skip every later request.
        synchronized (this) {
            if (onceMode) {
                started = false;
            }
        }
        // A zero latitude or longitude counts as a failure even with error code 0, so a fix of
        // 0.0, 121.47 goes to onLocateFailed.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0
                && aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
            //可在其中解析amapLocation获取相应内容。
            CorpLog.e("onLocationChanged", aMapLocation.toStr());
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setAccuracy(aMapLocation.getAccuracy());
            locationInfo.setLatitude(Double.toString(aMapLocation.getLatitude()));
            locationInfo.setLongitude(Double.toString(aMapLocation.getLongitude()));
            nativeLocationListener.onLocateSuccess(locationInfo);
        } else {
            nativeLocationListener.onLocateFailed(aMapLocation.getDescription());
        }
    }

    /**
     * The client is created lazily. While a run is in progress the call returns without applying
     * the new once flag, so switching between single and continuous mode needs stop first.
     */
    public synchronized void start(boolean once) {
        if (mClient == null) {
            mClient = new AMapLocationClient(CorpContextHolder.getContext());
        }
        if (started) {
            return;
        }
        started = true;
        onceMode = once;
        //初始化定位参数
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        if (once) {
            mOption.setOnceLocation(true);
            //设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
            mOption.setOnceLocationLatest(true);
        } else {
            mOption.setInterval(1000);
        }
        //设置是否强制刷新WIFI，默认为强制刷新
        mOption.setWifiScan(true);
        //给定位客户端对象设置定位参数
        mClient.setLocationOption(mOption);
        //设置定位监听
        mClient.setLocationListener(this);
        //启动定位
        mClient.startLocation();
    }

    /**
     * Keeps the client and its listener registration, so a later start only applies new options
     * and restarts.
     */
    public synchronized void stop() {
        if (mClient != null) {
            //停止定位
            mClient.stopLocation();
        }
        started = false;
    }
}
