package com.priletor.android.monitor.domain.network

/**
 * The record of a call whose response is an image, assembled from the call's own originEvent.
 */
class NetworkImage(
    var url: String,
    var contentType: String,
    var size: Long,
    var address: String,
    var timestamp: Long
) {

    @Transient
    var originEvent = OriginEvent()

    fun assembleData() {
        url = originEvent.request?.url()?.toString() ?: ""
        contentType = originEvent.response?.header("Content-Type") ?: ""
        size = originEvent.responseBodySize
        address = originEvent.address ?: ""
        timestamp = originEvent.callStart
    }
}
