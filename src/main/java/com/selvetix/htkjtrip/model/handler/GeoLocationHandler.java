/*
 * Answers a web-side location request asynchronously. execute reads the requested location type
 * and tips flag, then checks the location switch and both location permissions. When they are
 * available, it starts a single location fix on the UI thread, with this handler registered as the
 * LocationManager listener. Whichever comes first of onLocateSuccess, onLocateFailed or a
 * three-minute timeout stops location and finishes the handler with a status. Missing permissions
 * that were never asked for are requested, and after a full grant the whole interaction is
 * dispatched again. When the switch is off and tips are wanted, a dialog is shown, and a later
 * ReLocateEvent may run execute again.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.annotation.TargetApi;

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
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位服务，定位结果异步返回。
 */
@TargetApi(11)
public class GeoLocationHandler extends MessageHandler implements NativeLocationListener {
    /**
     * Location type passed to startLoacationForOnce and echoed back as the third value of the
     * result list. It starts at 1 and is overwritten by each execute that can read a type.
     */
    private int type = 1;//定位类型
    /**
     * Timeout task posted three minutes after the fix starts. If neither listener callback has
     * removed it by then, it stops location and answers Cancel.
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
        boolean showTips = false;
        // The payload is either a bare Double that gives the type directly, or an object with
        // GPSType and showTips. For example, {"GPSType":2} sets type 2 and leaves showTips false.
        if (!(interactionData.getData() instanceof Double)) {
            try {
                String json = JsonUtils.toJson(interactionData.getData());
                JSONObject jsonObject = new JSONObject(json);
                type = jsonObject.optInt("GPSType", 1);
                showTips = jsonObject.optBoolean("showTips", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            type = ((Double) interactionData.getData()).intValue();
        }
        ResponseStatusCode status;
        // A disabled location switch stops the request with Deny only when the caller asked for
        // tips; otherwise execution goes on to the permission checks.
        if (!DeviceUtils.isLocationEnabled() && showTips) {
            showLocationTipsDialog();
            status = ResponseStatusCode.Deny;
        } else {
            List<String> permissions = new ArrayList<>();
            if (!AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // A permission already recorded as checked by Leoma is not requested again; the
                // call is denied at once instead of prompting the user a second time.
                if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    finishHandler(ResponseStatusCode.Deny, null);
                    return null;
                } else {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            if (!AppUtils.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    finishHandler(ResponseStatusCode.Deny, null);
                    return null;
                } else {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            // Never-asked permissions are requested together, and the handler returns without
            // finishing. The callback then either dispatches the original interaction again, which
            // reruns execute, or answers Deny.
            if (permissions.size() > 0) {
                String[] permissionArr = permissions.toArray(new String[permissions.size()]);
                PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                    @Override
                    public void onPermissionsGranted(boolean isAllGranted, List<String> deniedPermissions) {
                        // Both permissions are marked checked whatever the outcome, so after a
                        // refusal a later call goes straight to Deny through the checks above.
                        Leoma.getInstance().addCheckedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        Leoma.getInstance().addCheckedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (isAllGranted) {
                            Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                        } else {
                            finishHandler(ResponseStatusCode.Deny, null);
                        }
                    }

                }, new RationaleType[]{RationaleType.LOCATION}, permissionArr);
                return null;
            } else if (prepareAsyncExecute()) {
                responseData.setStatus(new Status());
                CorpContextHolder.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LocationManager.getInstance().addListener(GeoLocationHandler.this);
                        LocationManager.getInstance().startLoacationForOnce(type);
                        // The timeout is scheduled after starting: 3 * 60 * 1000 = 180000 ms.
                        CorpContextHolder.getUIHandler().postDelayed(locateFailedRunnable, 3 * 60 * 1000);
                    }
                });
                return null;
            } else {
                status = ResponseStatusCode.Error;
            }
        }
        return finishHandler(status, null);
    }

    /**
     * 弹出定位提示框
     */
    private void showLocationTipsDialog() {
        // Registering lets the dialog's outcome arrive as a ReLocateEvent. The isRegistered check
        // avoids registering twice, which EventBus rejects with an exception.
        DialogUtils.showLocationTipsDialog();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onLocateFailed(String errMsg) {
        // Removing the timeout first keeps it from stopping location and posting a second, Cancel
        // answer after this Fail.
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        LocationManager.getInstance().stopLocation();
        LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.FAILED, LocationLogInfo.LocationType.getLocateType(type), errMsg);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    @Override
    public void onLocateSuccess(LocationInfo locationInfo) {
        // One answer per call: the once location ends here (AMap's client stays started until stopped).
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        LocationManager.getInstance().stopLocation();
        try {
            // The result list order is longitude, latitude, type, accuracy. For example, a fix at
            // 121.5, 31.2 with type 1 and accuracy 30 gives [121.5, 31.2, 1.0, 30.0].
            List<Double> list = new ArrayList<Double>();
            list.add(Double.parseDouble(locationInfo.getLongitude()));
            list.add(Double.parseDouble(locationInfo.getLatitude()));
            list.add((double) type);
            list.add((double) locationInfo.getAccuracy());
            LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.SUCCESS, LocationLogInfo.LocationType.getLocateType(type), locationInfo.toString());
            ResponseStatusCode status;
            // Accuracy above 100 still returns the coordinates, but flagged Inaccuracy; an
            // accuracy of exactly 100 counts as Success.
            if (locationInfo.getAccuracy() > 100) {
                status = ResponseStatusCode.Inaccuracy;
            } else {
                status = ResponseStatusCode.Success;
            }
            finishHandler(status, list);
        } catch (Exception e) {
            e.printStackTrace();
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }

    @Subscribe
    public void reLocate(ReLocateEvent event) {
        // Unregistering first means one dialog result triggers at most one rerun; execute
        // registers again if the switch is still off and tips are asked for.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The first execute already finished with Deny; a rerun calls execute again with the same
        // interaction data.
        if (event.needReLocate) {
            execute();
        }
    }
}
