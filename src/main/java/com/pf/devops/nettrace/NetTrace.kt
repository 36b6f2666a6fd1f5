/*
 * Starts network-trace uploading once LBMobileSdk.init has run, only in the main process and only
 * once.
 */
package com.pf.devops.nettrace

import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.ProcessUtils
import com.pf.devops.nettrace.upload.NetTraceUploadManager

/**
 * Description : 网络分析服务入口
 */
object NetTrace {

    var isInit = false
        private set
    var offLineMode = false
        private set

    @JvmOverloads
    fun init(offLineMode : Boolean = false) {
        // Stored before the checks, so early returns still change the flag.
        this.offLineMode = offLineMode
        if (!ProcessUtils.isMainProcess()) {
            return
        }
        if (!LBMobileSdk.sdkIsInit()) {
            LogUtils.e("OSPMobileSDK未初始化，不能初始化DevopsNetTrace")
            return
        }
        if (isInit) {
            LogUtils.e("DevopsNetTrace已经初始化!")
            return
        }
        //各模块初始化
        NetTraceUploadManager.instance.startUploadTask()
        // Set only after startUploadTask returns, so if it throws, a later init call tries again.
        isInit = true
        LogUtils.i("DevopsNetTrace初始化成功")
    }
}
