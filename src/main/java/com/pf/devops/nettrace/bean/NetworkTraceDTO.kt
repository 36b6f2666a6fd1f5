/*
 * Flattens one network trace into plain fields for analysis: one Long per phase, named like the
 * TRACE_NAME_ strings in NetworkTraceBean, beside the call's sizes, URL parts, status and device
 * fields.
 */
package com.pf.devops.nettrace.bean

/**
 * 用于存储数据分析的对象
 */
class NetworkTraceDTO {
    var requestTime: Long = 0
    var dns: Long = 0
    var connect: Long = 0
    var secureConnect: Long = 0
    var requestHeaders: Long = 0
    var requestBody: Long = 0
    var responseHeaders: Long = 0
    var responseBody: Long = 0
    var totalTime: Long = 0
    var requestBodySize: Long = 0
    var responseBodySize: Long = 0
    var dbId: Long = 0
    var url = ""
    var scheme = ""
    var host = ""
    var port = ""
    var path = ""
    var method = ""
    var requestContentType = ""

    var statusCode: Int = -1

    /**
     * 错误信息
     */
    var errorMsg = ""

    var networkType = ""
    var operator = ""
    var appVersion = ""
    var deviceId = ""
}
