/*
 * Builds one stored record per call. originEvent collects the raw times, sizes and OkHttp objects,
 * and printEvent logs progress against callStart. assembleData derives the serialized fields, with
 * Timing holding phase durations and Size holding body byte counts. Total time runs up to the
 * moment assembleData is called, so the call belongs after the call's last event.
 */
package com.priletor.android.monitor.domain.network

import com.priletor.android.monitor.util.TimeUtils
import logger.core.Tlog

/**
 * The record of a call answered 200. The listener fills only originEvent; assembleData turns it
 * into the fields that are stored.
 */
class NetworkOverview(
    var url: String,
    var code: Int,
    var method: String,
    var protocol: String,
    var address: String,
    var host: String,
    var contentType: String,
    var timing: Timing,
    var size: Size,
    var https: Boolean,
    var connectionReused: Boolean,
    var timestamp: Long
) {

    /**
     * Transient, so Gson leaves the raw event out of the stored JSON.
     */
    @Transient
    val originEvent = OriginEvent()

    /**
     * The duration of each phase, in milliseconds; a phase that didn't run is 0. total runs from
     * callStart to the moment of assembly.
     */
    class Timing(
        var dns: Long,
        var connect: Long,
        var secureConnect: Long,
        var requestHeaders: Long,
        var requestBody: Long,
        var responseHeaders: Long,
        var responseBody: Long,
        var total: Long
    )

    class Size(var request: Request, var response: Response, var total: Long) {

        class Request(var body: Long)

        class Response(var body: Long)
    }

    fun printEvent(message: String) {
        // For example, message dnsEnd with callStart 1000 and now 1250 logs "NetworkOverview
        // dnsEnd 250ms".
        Tlog.v("%s %s %dms", NetworkOverview::class.java.simpleName, message, TimeUtils.now() - originEvent.callStart)
    }

    fun assembleData() {
        val e = originEvent
        val request = e.request
        val response = e.response
        url = request?.url()?.toString() ?: ""
        code = response?.code() ?: 0
        method = request?.method() ?: ""
        protocol = response?.protocol()?.toString() ?: ""
        address = e.address ?: ""
        host = request?.url()?.host() ?: ""
        contentType = response?.header("Content-Type") ?: ""
        // Each duration is end minus start, so a pair that was never set gives 0; dnsStart 1000
        // and dnsEnd 1030 give dns 30.
        timing = Timing(
            e.dnsEnd - e.dnsStart,
            e.connectEnd - e.connectStart,
            e.secureConnectEnd - e.secureConnectStart,
            e.requestHeadersEnd - e.requestHeadersStart,
            e.requestBodyEnd - e.requestBodyStart,
            e.responseHeadersEnd - e.responseHeadersStart,
            e.responseBodyEnd - e.responseBodyStart,
            TimeUtils.now() - e.callStart
        )
        // A form body k=v (3 bytes) and a response of hello (5 bytes) give a total of 8.
        size = Size(Size.Request(e.requestBodySize), Size.Response(e.responseBodySize), e.requestBodySize + e.responseBodySize)
        https = request?.isHttps ?: false
        // A reused connection fires no connect events, so a connectStart left at 0 is read as
        // reuse.
        connectionReused = e.connectStart == 0L
        timestamp = e.callStart
    }
}
