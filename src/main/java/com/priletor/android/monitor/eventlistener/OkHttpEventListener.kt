/*
 * Records the timing of one OkHttp call into a NetworkOverview and, when the call ends, hands one
 * report for it to Uploads.upload. Each lifecycle callback stamps TimeUtils.now() into
 * metrics.originEvent and logs its event name. dnsEnd also builds and uploads a NetworkDiagnose
 * for the resolved hostname, and the connect callbacks fill in the address once. callEnd reads
 * back the response stored at responseHeadersEnd and uses it to choose between an image record,
 * the overview itself, or a NetworkException. metrics belongs to the instance, so one listener
 * should serve one call, which is how OkHttpEventListenerFactory creates them.
 */
package com.priletor.android.monitor.eventlistener

import android.net.Uri
import android.text.TextUtils
import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.DNSDetail
import com.priletor.android.monitor.domain.network.NSLookUp
import com.priletor.android.monitor.domain.network.NetworkDiagnose
import com.priletor.android.monitor.domain.network.NetworkException
import com.priletor.android.monitor.domain.network.NetworkImage
import com.priletor.android.monitor.domain.network.NetworkOverview
import com.priletor.android.monitor.util.TimeUtils
import com.priletor.core.json.JsonUtils
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class OkHttpEventListener : EventListener() {

    /**
     * Starts with empty strings and zeroed timing and size values. The callbacks write only
     * through metrics.originEvent, and the whole object is uploaded from callEnd when the response
     * code is 200.
     */
    private val metrics: NetworkOverview = NetworkOverview(
        "", 0, "", "", "", "", "",
        NetworkOverview.Timing(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L),
        NetworkOverview.Size(NetworkOverview.Size.Request(0L), NetworkOverview.Size.Response(0L), 0L),
        false, false, 0L
    )

    override fun callStart(call: Call?) {
        super.callStart(call)
        metrics.originEvent.setCallStart(TimeUtils.now())
        logEvent("callStart")
    }

    /**
     * Hands the event name to metrics.printEvent. Most overrides call this after recording their
     * timestamp, but callEnd calls it before building its report.
     */
    private fun logEvent(message: String) {
        metrics.printEvent(message)
    }

    override fun dnsStart(call: Call?, domainName: String?) {
        super.dnsStart(call, domainName)
        metrics.originEvent.setDnsStart(TimeUtils.now())
        logEvent("dnsStart")
    }

    override fun dnsEnd(call: Call?, domainName: String?, inetAddressList: List<InetAddress>?) {
        super.dnsEnd(call, domainName, inetAddressList)
        // Only a non-blank hostname produces a diagnose report, but the DNS end time is recorded
        // either way.
        if (!domainName.isNullOrBlank()){
            // Only hostname, dnsResult and timestamp are set on this object; its other fields keep
            // the empty values given here.
            val networkDiagnose = NetworkDiagnose(
                "", "", "", emptyList(),
                NSLookUp(DNSDetail(emptyList(), 0L, emptyList()), ArrayList(), ArrayList()), 0L
            )
            networkDiagnose.hostname = domainName
            val dnsResult = ArrayList<String>()
            // A null address list leaves dnsResult empty. Two resolved addresses give a two-entry
            // list of their textual IPs.
            inetAddressList?.forEach { dnsResult.add(it.hostAddress) }
            networkDiagnose.dnsResult = dnsResult
            networkDiagnose.timestamp = TimeUtils.now()
            // The upload runs before dnsEnd is stamped, so any synchronous work inside
            // Uploads.upload is counted in the DNS end time.
            Uploads.upload(networkDiagnose)
        }
        metrics.originEvent.setDnsEnd(TimeUtils.now())
        logEvent("dnsEnd")
    }

    override fun connectStart(call: Call?, address: InetSocketAddress?, proxy: Proxy?) {
        super.connectStart(call, address, proxy)
        metrics.originEvent.setConnectStart(TimeUtils.now())
        // Only the first connect callback with an empty address sets it. A later attempt to
        // another route keeps the first value, which is built from the URL host, the socket's
        // InetAddress and its port.
        if (TextUtils.isEmpty(metrics.originEvent.getAddress())){
            metrics.originEvent.setAddress("${Uri.parse(call?.request()?.url().toString()).host}${address?.address ?: ""}:${address?.port}")
        }
        logEvent("connectStart")
    }

    override fun secureConnectStart(call: Call?) {
        super.secureConnectStart(call)
        metrics.originEvent.setSecureConnectStart(TimeUtils.now())
        logEvent("secureConnectStart")
    }

    override fun secureConnectEnd(call: Call?, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        metrics.originEvent.setSecureConnectEnd(TimeUtils.now())
        logEvent("secureConnectEnd")
    }

    override fun connectFailed(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?
    ) {
        super.connectFailed(call, address, proxy, protocol, ioe)
        // A failed attempt still stamps the connect end. A later connectEnd for a successful
        // attempt sets it again.
        metrics.originEvent.setConnectEnd(TimeUtils.now())
        if (TextUtils.isEmpty(metrics.originEvent.getAddress())){
            metrics.originEvent.setAddress("${Uri.parse(call?.request()?.url().toString()).host}${address?.address ?: ""}:${address?.port}")
        }
        logEvent("connectFailed")
    }

    override fun connectEnd(call: Call?, address: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?) {
        super.connectEnd(call, address, proxy, protocol)
        metrics.originEvent.setConnectEnd(TimeUtils.now())
        if (TextUtils.isEmpty(metrics.originEvent.getAddress())){
            metrics.originEvent.setAddress("${Uri.parse(call?.request()?.url().toString()).host}${address?.address ?: ""}:${address?.port}")
        }
        logEvent("connectEnd")
    }

    override fun connectionAcquired(call: Call?, connection: Connection?) {
        super.connectionAcquired(call, connection)
        logEvent("connectionAcquired")
    }

    override fun requestHeadersStart(call: Call?) {
        super.requestHeadersStart(call)
        metrics.originEvent.setRequestHeadersStart(TimeUtils.now())
        logEvent("requestHeadersStart")
    }

    override fun requestHeadersEnd(call: Call?, request: Request?) {
        super.requestHeadersEnd(call, request)
        metrics.originEvent.setRequestHeadersEnd(TimeUtils.now())
        metrics.originEvent.setRequest(request)
        logEvent("requestHeadersEnd")
    }

    override fun requestBodyStart(call: Call?) {
        super.requestBodyStart(call)
        metrics.originEvent.setRequestBodyStart(TimeUtils.now())
        logEvent("requestBodyStart")
    }

    override fun requestBodyEnd(call: Call?, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        metrics.originEvent.setRequestBodyEnd(TimeUtils.now())
        metrics.originEvent.setRequestBodySize(byteCount)
        logEvent("requestBodyEnd")
    }

    override fun responseHeadersStart(call: Call?) {
        super.responseHeadersStart(call)
        metrics.originEvent.setResponseHeadersStart(TimeUtils.now())
        logEvent("responseHeadersStart")
    }

    override fun responseHeadersEnd(call: Call?, response: Response?) {
        super.responseHeadersEnd(call, response)
        metrics.originEvent.setResponseHeadersEnd(TimeUtils.now())
        // callEnd relies on this stored response to pick the report type and to read the status
        // code.
        metrics.originEvent.setResponse(response)
        logEvent("responseHeadersEnd")
    }

    override fun responseBodyStart(call: Call?) {
        super.responseBodyStart(call)
        metrics.originEvent.setResponseBodyStart(TimeUtils.now())
        logEvent("responseBodyStart")
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        metrics.originEvent.setResponseBodyEnd(TimeUtils.now())
        metrics.originEvent.setResponseBodySize(byteCount)
        logEvent("responseBodyEnd")
    }

    override fun connectionReleased(call: Call?, connection: Connection?) {
        super.connectionReleased(call, connection)
        logEvent("connectionReleased")
    }

    /**
     * Uploads exactly one report per call. Image content types are checked first, then a 200
     * overview, and anything else becomes an exception record.
     */
    override fun callEnd(call: Call?) {
        super.callEnd(call)
        logEvent("callEnd")

        // Used only in the exception branch below.
        val url = call?.request()?.url().toString()

        val response = metrics.originEvent.getResponse()
        val contentType = response?.header("Content-Type")
        // This is a case-insensitive prefix match, so "image/png" and "Image/JPEG" both qualify.
        // The branch is taken whatever the status code is, and it returns before the
        // overview/exception choice.
        if (contentType?.startsWith("image", true) == true) {
            // Only originEvent is carried over from this call's metrics. The other constructor
            // values are left as given here.
            val networkImage = NetworkImage("", "", 0L, "", 0L)
            networkImage.originEvent = metrics.originEvent
            Uploads.upload(networkImage)
            return
        }

        // Only exactly 200 counts as success. A 204, a 304 or a missing response all fall into the
        // exception branch.
        if (null != response && 200 == response.code()) {
            Uploads.upload(metrics)
        } else {
            val exception = NetworkException("", "", "", "", 0L)
            exception.originEvent.setUrl(url)
            // With no response, the safe-call chain yields null, and toString() turns it into the
            // text "null".
            exception.originEvent.setStatusCode(response?.code().toString())
            exception.originEvent.setRequestBody(JsonUtils.bean2Json(call?.request()?.body()))
            Uploads.upload(exception)
        }
    }

    /**
     * This only logs. No overview, image or exception report is produced for a failed call.
     */
    override fun callFailed(call: Call?, ioe: IOException?) {
        super.callFailed(call, ioe)
        logEvent("callFailed")
    }
}
