package com.selvetix.htkjtrip.model.http;

import com.selvetix.htkjtrip.corpfoundation.http.BaseResponse;
import com.selvetix.htkjtrip.model.dto.AppVersionBean;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The update check, relative to TravelHTTPClient's base URL. Body:
 * {"deviceType":"Android","versionName":"x.y.z"}.
 */
public interface LaunchService {
    @POST("getAppVersion")
    Call<BaseResponse<AppVersionBean>> getAppVersion(@Body RequestBody payload);
}
