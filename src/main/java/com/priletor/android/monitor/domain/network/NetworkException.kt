package com.priletor.android.monitor.domain.network

import android.net.Uri
import com.priletor.android.monitor.util.TimeUtils

/**
 * The record of a call answered with any status but 200, assembled from the url, status code and
 * request body that the listener sets on originEvent.
 */
class NetworkException(
    var url: String,
    var statusCode: String,
    var requestBody: String,
    var host: String,
    var timestamp: Long
) {

    @Transient
    val originEvent = OriginEvent()

    fun assembleData() {
        url = originEvent.url ?: ""
        statusCode = originEvent.statusCode ?: ""
        requestBody = originEvent.requestBody ?: ""
        host = Uri.parse(url).host ?: ""
        timestamp = TimeUtils.now()
    }
}
