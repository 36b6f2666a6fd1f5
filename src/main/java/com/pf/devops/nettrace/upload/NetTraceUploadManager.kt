/*
 * Uploads stored network trace records to a server on a repeating background schedule.
 * startUploadTask waits 6000 ms on the UI thread, then runs NetTraceUploadTask every 15 seconds on
 * a single background thread. Each run checks offline mode and connectivity, asks the server
 * whether uploading is allowed, reads a batch of records from NetTraceDBManager, posts it as JSON
 * and returns the last record's dbId. onSuccess passes that id to deleteBeforeLastRecordId. The
 * flags isCalledServerAsk and canUpload live on the manager, so their values carry over from one
 * run to the next.
 */
package com.pf.devops.nettrace.upload

import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.AppUtils
import com.pf.devops.common.utils.GsonUtils
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.NetworkUtils
import com.pf.devops.common.utils.ThreadUtils
import com.pf.devops.nettrace.NetTrace
import com.pf.devops.nettrace.db.NetTraceDBManager
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class NetTraceUploadManager {

    /**
     * 是否询问过后台可否上报，后台可否上报的这个接口只会询问一次
     */
    var isCalledServerAsk = false

    /**
     * 是否允许上报，根据后台返回值来判定
     */
    var canUpload = false

    private var okHttpClient: OkHttpClient
    private var netTraceUploadTask: NetTraceUploadManager.NetTraceUploadTask? = null

    /**
     * The companion's instance is read from here, so callers using it share one client and one
     * pair of flags.
     */
    object Holder {
        val instance = NetTraceUploadManager()
    }

    /**
     * Both requests reuse this one client, with 60-second write, read and connect timeouts.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Each call stores a new task before scheduling it.
     */
    fun startUploadTask() {
        netTraceUploadTask = NetTraceUploadTask()
        ThreadUtils.runOnUiThreadDelayed(
            Runnable {
                ThreadUtils.executeBySingleAtFixRate(
                    netTraceUploadTask,
                    15,
                    TimeUnit.SECONDS
                )
            },
            6000L
        )
    }

    /**
     * The result is the dbId to delete up to; null means the run has nothing to delete.
     */
    inner class NetTraceUploadTask : ThreadUtils.Task<Long>() {
        @Throws(JSONException::class)
        override fun doInBackground(): Long? {
            LogUtils.i(TAG, "doNetTraceTask")
            // Offline mode cancels the task instead of only skipping this run.
            if (NetTrace.offLineMode) {
                LogUtils.i(TAG, "NetTrace当前为离线模式，结束上报任务")
                cancel()
                return null
            }
            // With no connection the run is skipped and the next scheduled run tries again.
            if (!NetworkUtils.isConnected()) return null

            // 必须走一次这个接口，询问后台可否上报数据
            if (!isCalledServerAsk) {
                // After one answer has been parsed, canUpload keeps that value on every later run.
                canUpload = requestCanUpload()
            }
            if (!canUpload) return null

            //从数据库获取最新的一批数据
            val dtoList = NetTraceDBManager.getInstance().queryNetworkTraceList(0)
            if (dtoList == null || dtoList.isEmpty()) return null
            //最新的一批数据里的最后一条记录的dbId
            val lastRecordId = dtoList[dtoList.size - 1].dbId
            val json: String = GsonUtils.toJson(dtoList)
            LogUtils.d(TAG, "=======打印上报日志==========")
            LogUtils.d(TAG, json)
            // Upload needs both a 2xx status and code 0; anything else returns null, so the
            // records are not deleted.
            if (requestUploadServer(json)) {
                return lastRecordId
            }
            return null
        }

        /**
         * A null result comes from skipped runs and failed uploads, so nothing is deleted for
         * them.
         */
        override fun onSuccess(result: Long?) {
            if (result != null) {
                LogUtils.i(TAG, "NetTraceUploadTask onSuccess")
                NetTraceDBManager.getInstance().deleteBeforeLastRecordId(result)
            }
        }

        override fun onCancel() {
            LogUtils.i(TAG, "NetTraceUploadTask onCancel")
        }

        override fun onFail(t: Throwable?) {
            LogUtils.d(TAG, "NetTraceUploadTask onFail")
        }

        /**
         * 向后台询问可否上报接口
         *
         * @return canUpload
         */
        @Throws(JSONException::class)
        private fun requestCanUpload(): Boolean {
            var canUpload = false
            val netTrace = LBMobileSdk
            // If appId or appSecret is null, the !! operator throws NullPointerException here and
            // the run ends before any request is sent.
            val headers = Headers.headersOf(
                "packageName",
                AppUtils.getApp().packageName,
                "appId",
                netTrace.appId!!,
                "appSecret",
                netTrace.appSecret!!, "platform", "1"
            )
            val request = Request.Builder().url(netTrace.serverUrl + "/analysis/config/canUpload")
                .headers(headers)
                .get()
                .build()
            // The call is synchronous, so it blocks the task thread for up to the client timeouts.
            val response = okHttpClient.newCall(request).execute()
            val message: String
            //HTTP状态码为2xx
            if (response.isSuccessful) {
                // This is set once the body is parsed, so a 2xx with a non-zero code still
                // counts as asked and is not asked again.
                val ret = response.body?.string()
                LogUtils.d(TAG, "$ret")
                // A body that is not JSON throws JSONException here, before isCalledServerAsk is
                // set, so the next run asks again.
                val jsonObject = JSONObject(ret)
                isCalledServerAsk = true
                //后台约定code值返回的是0，操作是成功的
                if (ret != null && jsonObject.optInt("code", 1) == 0) {
                    val data = jsonObject.getJSONObject("data")
                    // If "canSample" is missing, uploading stays disabled.
                    canUpload = data.optBoolean("canSample", false)
                    LogUtils.d(
                        TAG, "是否允许上报网络日志:" + canUpload + " isDebug="
                                + netTrace.isDebug
                    )
                    // 是否允许上报数据
                    return canUpload
                } else {
                    message = "获取上报权限失败$ret"
                }
            } else {
                // A non-2xx status leaves isCalledServerAsk false, so the next run asks again.
                message = "获取上报权限失败" + response.code
            }
            response.close()
            LogUtils.e(TAG, "$message isDebug=" + netTrace.isDebug)
            return canUpload
        }

        /**
         * 最终上报接口
         */
        @Throws(JSONException::class)
        private fun requestUploadServer(requestJsonString: String): Boolean {
            val netTrace = LBMobileSdk
            val mediaType: MediaType = "application/json".toMediaType()
            val headers = Headers.headersOf(
                "packageName",
                AppUtils.getApp().packageName,
                "appId",
                netTrace.appId!!,
                "appSecret",
                netTrace.appSecret!!, "platform", "1"
            )
            // The body is the Gson JSON of the whole batch, sent as application/json.
            val body = requestJsonString.toRequestBody(mediaType)
            val request = Request.Builder().url(netTrace.serverUrl + "/analysis/netTrace/report")
                .headers(headers)
                .post(body)
                .build()
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val ret = response.body?.string()
                LogUtils.d(TAG, "$ret")
                //后台约定code值返回的是0，操作是成功的
                if (ret != null && JSONObject(ret).optInt("code", 1) == 0) {
                    return true
                }
            }
            response.close()
            LogUtils.e(TAG, "上报网络追踪失败")
            return false
        }
    }

    companion object {
        private const val TAG = "NetTraceUploadManager"

        @JvmStatic
        var instance: NetTraceUploadManager =
            Holder.instance
    }
}
