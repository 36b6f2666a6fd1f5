/*
 * Holds the SDK's account settings, which chained with-calls set, and runs setup in two stages.
 * preInit, or preInitWithMetaData after it reads the settings from app metadata, needs appId,
 * appSecret and serverUrl; it then sets up the app context and data storage, and in the main
 * process it watches foreground and background changes. init then marks the SDK ready and runs
 * AppStartTask through ThreadUtils.executeBySingle. The same task runs again when the app returns
 * to the foreground after at least 30 seconds in the background.
 */
package com.pf.devops.common

import android.content.Context
import android.text.TextUtils

import com.pf.devops.common.data.DataOperationWrapper
import com.pf.devops.common.task.AppStartTask
import com.pf.devops.common.utils.AppUtils
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.MetaDataUtils
import com.pf.devops.common.utils.ProcessUtils
import com.pf.devops.common.utils.ThreadUtils
import com.pf.devops.common.utils.UtilsActivityLifecycleImpl

object LBMobileSdk {

    //======================================================SDK账号相关=================================================
    var appChannel  = "unknown"
        private set
    var appId       : String? = null
        private set
    /**
     * 为了保持SDK接口的一致性，sdk并不会监听userId的变化
     * 如果你希望更新userId，请手动调用withUserId(userId="正确的userId")方法
     */
    var userId      = ""
        private set
    /**
     * 为了保持SDK接口的一致性，sdk并不会监听imUserId的变化
     * 如果你希望监听imUserId的变化，请手动调用withIMUserId(imUserId="imUserId")方法
     */
    var imUserId    = ""
        private set
    var pushToken   = ""
        private set
    var appSecret   : String? = null
        private set

    //======================================================运行时相关信息=================================================
    var deviceId : String? = null
    //预初始化开始时间
    var runInitTime = 0.toLong()

    //=========================================================固定信息====================================================
    var isDebug = false
        private set

    //服务端请求URL
    var serverUrl : String? = null
        private set

    //=========================================================内部变量====================================================
    private var isInit = false
    /**
     * While this is zero (at start and after each return to the foreground), the current time
     * minus it is far above 30000, so a foreground event at that point reruns AppStartTask.
     */
    private var appBackgroundStatusTime = 0.toLong() //app进入后台的时间,用于决定是否需要重新执行启动任务

    @JvmStatic
    fun setDebug(isDebug: Boolean): LBMobileSdk {
        this.isDebug = isDebug
        return this
    }

    /**
     * 设置Log级别
     */
    @JvmStatic
    fun setLogLevel(logLevel : Int): LBMobileSdk {
        LogUtils.setLogLevel(logLevel)
        return this
    }

    @JvmStatic
    fun withUserId(userId : String): LBMobileSdk {
        this.userId = userId
        return this
    }

    @JvmStatic
    fun withIMUserId(imUserId : String): LBMobileSdk {
        this.imUserId = imUserId
        return this
    }

    @JvmStatic
    fun withPushToken(pushToken : String): LBMobileSdk {
        this.pushToken = pushToken
        return this
    }

    fun withAppId(appId : String): LBMobileSdk {
        this.appId = appId
        return this
    }

    fun withAppSecret(appSecret : String): LBMobileSdk {
        this.appSecret = appSecret
        return this
    }

    fun withAppChannel(appChannel: String): LBMobileSdk {
        this.appChannel = appChannel
        return this
    }

    fun withServerUrl(serverUrl: String): LBMobileSdk {
        this.serverUrl = serverUrl
        return this
    }

    fun sdkIsInit(): Boolean = isInit


    /**
     * 预初始化
     */
    fun preInit(context : Context) {
        // Recorded before the checks, so it is set even when preInit throws or only logs the
        // missing-credentials error.
        runInitTime = System.currentTimeMillis()
        //======================================初始化相关存储==========================================
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
            if (TextUtils.isEmpty(serverUrl)) {
                LogUtils.e("未设置serverUrl!!!!!!!!")
                throw RuntimeException("未设置serverUrl")
            }
            AppUtils.init(context)
            DataOperationWrapper.init(context)
            // Other processes still get AppUtils and data storage, but no lifecycle tracking or
            // foreground listener.
            if (ProcessUtils.isMainProcess()) {
                UtilsActivityLifecycleImpl.init(AppUtils.getApp())
                initActivityChangeListener()
                LogUtils.i("OSPMobileSdk预初始化成功")
            }
            return
        }
        LogUtils.e("未设置appid和appSecret!!!!!!!!")
    }

    fun preInitWithMetaData(context: Context) {
        AppUtils.init(context)
        LBMobileSdk
            .withAppId(MetaDataUtils.getAppId())
            .withAppSecret(MetaDataUtils.getAppSecret())
            .withServerUrl(MetaDataUtils.getServerUrl())
            .withAppChannel(MetaDataUtils.getAppChannel())
            .preInit(context)
    }

    /**
     * 初始化
     */
    fun init() {
        // Repeat calls only log. In a non-main process isInit stays false, so sdkIsInit reports
        // false there.
        if (isInit) {
            LogUtils.e("OSPMobileSdk已经初始化!")
            return
        }
        if (ProcessUtils.isMainProcess()) {
            isInit = true
            ThreadUtils.executeBySingle(AppStartTask())
            LogUtils.i("OSPMobileSdk初始化成功")
        }
    }

    /**
     * 监听App的前后台切换
     * 当App处于后台超过30s时，App回到前台后会重新执行一次AppStartTask
     */
    private fun initActivityChangeListener() {
        UtilsActivityLifecycleImpl.setAppStatusChangeListener { isBackground ->
            var currentTime = System.currentTimeMillis()
            if (!isBackground) {
                if (currentTime - appBackgroundStatusTime >= 30000) {
                    //超过30s 重新执行启动任务
                    ThreadUtils.executeBySingle(AppStartTask())
                }
                // Zeroing this before the store below clears the background time once the app is
                // in the foreground.
                currentTime = 0
            }
            appBackgroundStatusTime = currentTime
        }
    }

    @JvmStatic
    val commonRequestHeader : Map<String, String?>
        get() {
            // A new map is built on each read, so changes to appId or appSecret show up in the
            // next header; platform is always "1".
            val headerMap: MutableMap<String, String?> = HashMap()
            headerMap["packageName"] = AppUtils.getApp().packageName
            headerMap["appId"] = appId
            headerMap["appSecret"] = appSecret
            headerMap["platform"] = "1"
            return headerMap
        }
}
