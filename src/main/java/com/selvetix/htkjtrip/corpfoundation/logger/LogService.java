package com.selvetix.htkjtrip.corpfoundation.logger;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The log upload API, relative to TravelHTTPClient's base URL.
 */
public interface LogService {
    @POST("uploadLog")
    Call<ResponseBody> uploadLog(@Body RequestBody body);
}
