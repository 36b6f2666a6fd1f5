/*
 * Answers a web page's request for the device position with a single location fix. execute checks
 * in turn that location services are on (only when the request data is true) and that both
 * location permissions are granted or can still be asked for. It then starts a one-off fix on the
 * UI thread and arms a three-minute timeout. A fix, a failure or the timeout ends the request; the
 * fix and failure paths remove the pending timeout, and all three stop location first. When the
 * location-off dialog is shown, the handler also listens on EventBus so a ReLocateEvent can run
 * the request again.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.LocationLogInfo;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.Status;
import com.selvetix.htkjtrip.maplocation.location.LocationInfo;
import com.selvetix.htkjtrip.maplocation.location.LocationManager;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;
import com.selvetix.htkjtrip.model.dto.AMapLocationResult;
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 获取定位处理类
 */

public class AMapLocationHandler extends MessageHandler implements NativeLocationListener {

    /**
     * Posted 180000 ms (three minutes) after location starts; if no result has arrived by then it
     * stops location and answers Cancel.
     */
    private Runnable locateFailedRunnable = new Runnable() {
        @Override
        public void run() {
            LocationManager.getInstance().stopLocation();
            finishHandler(ResponseStatusCode.Cancel, null);
        }
    };

    @Override
    public Object execute() {
        super.execute();
        boolean needTips = false;
        // Only a Boolean payload sets needTips; other or missing data leaves it false, so a
        // disabled location service is not reported here and the request goes on to the permission
        // checks.
        if (interactionData.getData() instanceof Boolean) {
            needTips = (boolean) interactionData.getData();
        }
        // With the tip requested and location off, the dialog is shown and the request ends with
        // Deny at once; a later ReLocateEvent may run execute again.
        if (!DeviceUtils.isLocationEnabled() && needTips) {        //未打开地理位置
            showLocationTipsDialog();
            return finishHandler(ResponseStatusCode.Deny, null);
        }

        List<String> permissionList = new ArrayList<>();
        if (!AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A permission that is missing but was already asked for in an earlier request is not
            // asked again, and the request ends with Deny.
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_FINE_LOCATION)) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            } else {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        if (!AppUtils.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            } else {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // If any permission is still to be asked for, the request waits: its answer comes from the
        // callback, not from this call.
        if (permissionList.size() > 0) {
            String[] permissionArr = new String[permissionList.size()];
            permissionArr = permissionList.toArray(permissionArr);
            PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                @Override
                public void onPermissionsGranted(boolean isGranted, List<String> permissions) {
                    // Both permissions are marked as asked whichever ones were requested, so after
                    // a refusal later requests end in Deny straight away.
                    Leoma.getInstance().addCheckedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    Leoma.getInstance().addCheckedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isGranted) {
                        // On grant, the same interaction and web view go back to the dispatcher,
                        // so the request is processed again with the permissions in place.
                        Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                    } else {
                        finishHandler(ResponseStatusCode.Deny, null);
                    }
                }
            }, new RationaleType[]{RationaleType.LOCATION}, permissionArr);
            return null;
        }

        // If prepareAsyncExecute returns false, the request ends with Error and location is never
        // started.
        if (prepareAsyncExecute()) {
            responseData.setStatus(new Status());
            // Adding the listener, starting the fix and arming the timeout all run on the UI
            // thread in that order, so the three minutes count from the start of location.
            CorpContextHolder.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    LocationManager.getInstance().addListener(AMapLocationHandler.this);
                    LocationManager.getInstance().startLoacationForOnce(0);
                    CorpContextHolder.getUIHandler().postDelayed(locateFailedRunnable, 180000);
                }
            });
        } else {
            return finishHandler(ResponseStatusCode.Error, null);
        }
        return null;
    }

    /**
     * 展示定位提示框
     */
    private void showLocationTipsDialog() {
        // The check keeps a second showing of the dialog from registering this handler twice.
        DialogUtils.showLocationTipsDialog();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onLocateFailed(String errorMessage) {
        // The timeout is removed before answering so that it cannot answer the request a second
        // time with Cancel.
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        LocationManager.getInstance().stopLocation();
        LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.FAILED, LocationLogInfo.LocationType.getLocateType(0), errorMessage);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    @Override
    public void onLocateSuccess(LocationInfo locationInfo) {
        // One answer per call: the once location ends here (AMap's client stays started until stopped).
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        LocationManager.getInstance().stopLocation();
        try {
            AMapLocationResult result = new AMapLocationResult(locationInfo.getLatitude(), locationInfo.getLongitude(), String.valueOf(locationInfo.getAccuracy()));
            String jsonString = JsonUtils.toJson(result);
            LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.SUCCESS, LocationLogInfo.LocationType.getLocateType(0), locationInfo.toString());
            // Accuracy above 100 is reported as Inaccuracy with the position still attached: 150
            // gives Inaccuracy, while 100 or 35 gives Success.
            finishHandler(locationInfo.getAccuracy() > 100 ? ResponseStatusCode.Inaccuracy : ResponseStatusCode.Success, jsonString);
        } catch (Exception e) {
            // A failure while building or logging the result is only printed, and this method then
            // gives the request no answer.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void reLocate(ReLocateEvent event){
        // Unregistering before acting means each dialog shown triggers at most one retry.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // When no retry is wanted nothing more happens; execute already answered the request with
        // Deny.
        if(event.needReLocate){
            execute();
        }
    }
}
