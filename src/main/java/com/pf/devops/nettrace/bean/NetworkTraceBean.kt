/*
 * Holds the record of one network call as a serializable bean: URL parts, headers and body, sizes,
 * status or error, and device context, plus timing data in two string-keyed maps of Long values.
 * The companion constants supply the string keys, event names for points in a call and trace names
 * for its phases. Every field starts with a default (zero, empty string, empty map, status -1), so
 * a new instance is complete before anything is filled in.
 */
package com.pf.devops.nettrace.bean

import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap

class NetworkTraceBean : Serializable {
    var callId: Long = 0
    var requestBodySize: Long = 0
    var responseBodySize: Long = 0
    var time: Long = 0
    var url = ""
    var fullUrl = ""
    var requestHeaders: Map<String, String> = LinkedHashMap()
    var requestBodyString = ""
    var scheme = ""
    var host = ""
    var port = ""
    var path = ""
    var method = ""
    var contentType = ""
    /**
     * Stays -1 unless a status code is assigned, so -1 marks a call with no recorded status.
     */
    var statusCode: Int = -1
    var errorMsg = ""
    /**
     * A HashMap keeps no iteration order, so events are found by name.
     */
    var networkEventsMap: Map<String, Long> = HashMap()

    /**
     * As a LinkedHashMap, it iterates entries in the order they were put.
     */
    var traceItemList: LinkedHashMap<String, Long> = LinkedHashMap()
    var networkType = ""
    var operator = ""
    var appVersion = ""
    var deviceId = ""

    companion object {
        /** Event names */
        const val DNS_START = "dnsStart"
        const val DNS_END = "dnsEnd"
        const val CONNECT_START = "connectStart"
        const val CONNECT_END = "connectEnd"
        const val CONNECT_FAILED = "connectFailed"
        const val SECURE_CONNECT_START = "secureConnectStart"
        const val SECURE_CONNECT_END = "secureConnectEnd"
        const val CALL_START = "callStart"
        const val REQUEST_HEADERS_START = "requestHeadersStart"
        const val REQUEST_HEADERS_END = "requestHeadersEnd"
        const val REQUEST_BODY_START = "requestBodyStart"
        const val REQUEST_BODY_END = "requestBodyEnd"
        const val RESPONSE_HEADERS_START = "responseHeadersStart"
        const val RESPONSE_HEADERS_END = "responseHeadersEnd"
        const val RESPONSE_BODY_START = "responseBodyStart"
        const val RESPONSE_BODY_END = "responseBodyEnd"
        const val CALL_END = "callEnd"
        const val CALL_FAILED = "callFailed"

        // trace names
        const val TRACE_NAME_DNS = "dns"
        const val TRACE_NAME_CONNECT = "connect"
        const val TRACE_NAME_SECURE_CONNECT = "secureConnect"
        const val TRACE_NAME_REQUEST_HEADERS = "requestHeaders"
        const val TRACE_NAME_REQUEST_BODY = "requestBody"
        const val TRACE_NAME_RESPONSE_HEADERS = "responseHeaders"
        const val TRACE_NAME_RESPONSE_BODY = "responseBody"
        const val TRACE_NAME_TOTAL = "totalTime"
    }
}
