/*
 * Reads device memory figures through the ActivityManager system service of the application
 * context from AppUtils.getApp(). Each method queries afresh into a new MemoryInfo and returns
 * availMem or totalMem, either as raw bytes or as a unit-suffixed string from
 * Formatter.formatFileSize; nothing is cached between calls.
 */
package com.pf.devops.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.text.format.Formatter;

/**
 * @describe 获取手机信息工具类
 */
public class MemoryUtils {

    /**
     * 以字符串的形式返回系统的可用内存信息.
     * 包含单位, 例如: 3.9GB、500MB
     */
    public static String getAvailMemory(){
        ActivityManager am=(ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills this object in place, so it must exist before the call.
        MemoryInfo info=new MemoryInfo();
        am.getMemoryInfo(info);
        // formatFileSize turns the byte count into a readable size with a unit, using the
        // context's locale.
        return Formatter.formatFileSize(AppUtils.getApp(), info.availMem);
    }

    /**
     * 以Long型返回系统的可用内存信息.
     * 单位:字节, 例如: 536870912
     */
    public static long getAvailMemoryRaw(){
        ActivityManager am=(ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info=new MemoryInfo();
        am.getMemoryInfo(info);
        // Raw byte count, suitable for arithmetic or comparison.
        return info.availMem;
    }

    /**
     * 以字符串的形式返回系统的总内存信息.
     * 包含单位, 例如:  3.9GB、500MB
     */
    public static String getTotalMemory(){
        ActivityManager am=(ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info=new MemoryInfo();
        am.getMemoryInfo(info);
        // Same query as above, but reports total rather than available memory.
        return Formatter.formatFileSize(AppUtils.getApp(), info.totalMem);
    }

    /**
     * 以Long型返回系统的总内存信息.
     * 单位:字节, 例如: 536870912
     */
    public static long getTotalMemoryRaw(){
        ActivityManager am=(ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo info=new MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
