/*
 * Starts the analysis features once LBMobileSdk.init has run: init goes ahead only in the main
 * process and only on the first call, then starts app-start analysis.
 */
package com.pf.devops

import com.pf.devops.analysis.feature.AppStartAnalysis
import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.ProcessUtils

/**
 * Description : 数据分析的统一入口
 */
object Analysis {

    var offLineMode = false
        private set

    var isInit = false
        private set

    /**
     * 初始化
     * @param offLineMode 离线模式，默认为false，在线模式。
     */
    @JvmOverloads
    fun init(offLineMode : Boolean = false) {
        // Stored before any check, so calls that return early still change the offline flag.
        this.offLineMode = offLineMode
        if (!ProcessUtils.isMainProcess()) {
            return
        }
        if (!LBMobileSdk.sdkIsInit()) {
            LogUtils.e("OSPMobileSDK未初始化，不能初始化Analysis")
            return
        }
        if (isInit) {
            LogUtils.e("DevopsAnalysis已经初始化!")
            return
        }
        isInit = true
        //各模块初始化
        AppStartAnalysis.getInstance().init() //APP启动分析
        LogUtils.i("DevopsAnalysis初始化成功")
    }
}
