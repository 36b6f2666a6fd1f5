/*
 * Turns a map of call event names to timestamps into per-phase durations, such as DNS, connect,
 * request and response.
 */
package com.pf.devops.nettrace.utils

object NetTraceUtils {
    /**
     * Returns end minus start when both keys exist, otherwise 0. For example, dnsStart 100 and
     * dnsEnd 135 give 35, and a missing dnsEnd gives 0.
     */
    fun getEventCostTime(eventsTimeMap: Map<String, Long>, startName: String, endName: String): Long {
        if (eventsTimeMap.containsKey(startName) && eventsTimeMap.containsKey(endName)) {
            return eventsTimeMap[endName]!! - eventsTimeMap[startName]!!
        }
        return 0L
    }

    fun transformToTraceDetail(eventsTimeMap: Map<String, Long>): LinkedHashMap<String, Long> {
        // LinkedHashMap keeps insertion order, so totalTime comes first and every phase key is
        // present, with 0 when its events are absent.
        val traceMap: LinkedHashMap<String, Long> = LinkedHashMap<String, Long>()
        traceMap["totalTime"] = getEventCostTime(eventsTimeMap, "callStart", "callEnd")
        traceMap["dns"] = getEventCostTime(eventsTimeMap, "dnsStart", "dnsEnd")
        traceMap["secureConnect"] = getEventCostTime(eventsTimeMap, "secureConnectStart", "secureConnectEnd")
        traceMap["connect"] = getEventCostTime(eventsTimeMap, "connectStart", "connectEnd")
        traceMap["requestHeaders"] = getEventCostTime(eventsTimeMap, "requestHeadersStart", "requestHeadersEnd")
        traceMap["requestBody"] = getEventCostTime(eventsTimeMap, "requestBodyStart", "requestBodyEnd")
        traceMap["responseHeaders"] = getEventCostTime(eventsTimeMap, "responseHeadersStart", "responseHeadersEnd")
        traceMap["responseBody"] = getEventCostTime(eventsTimeMap, "responseBodyStart", "responseBodyEnd")
        return traceMap
    }
}
