/*
 * Mutable holder for one call's raw data: phase timestamps, body sizes, a few strings and the live
 * OkHttp Request and Response. NetworkOverview, NetworkImage and NetworkException each hold one
 * and read it in assembleData. None of these accessors check or convert values. Numbers start at 0
 * and objects at null. The readers turn a null string into an empty one and an untouched start/end
 * pair into a 0 duration.
 */
package com.priletor.android.monitor.domain.network;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The raw data of one call, as the event listener fills it. Request and response stay out of the
 * JSON, since Gson would walk into their streams.
 */
public class OriginEvent {

    /**
     * Readers subtract this from TimeUtils.now() and use it as the record timestamp, so it must be
     * in System.currentTimeMillis milliseconds.
     */
    private long callStart;
    /**
     * Each start/end pair brackets one phase and is read as end minus start; if only the start is
     * set, for example to 1000, the duration comes out as -1000.
     */
    private long dnsStart;
    private long dnsEnd;
    /**
     * NetworkOverview reads a 0 here as connectionReused true, whatever the other connect fields
     * hold.
     */
    private long connectStart;
    private long connectEnd;
    private long secureConnectStart;
    private long secureConnectEnd;
    private long requestHeadersStart;
    private long requestHeadersEnd;
    private long requestBodyStart;
    private long requestBodyEnd;
    private long responseHeadersStart;
    private long responseHeadersEnd;
    private long responseBodyStart;
    private long responseBodyEnd;
    /**
     * NetworkOverview sums both into Size.total, and NetworkImage stores responseBodySize as its
     * size, for example 3 for the body png.
     */
    private long requestBodySize;
    private long responseBodySize;
    /**
     * Copied as is by NetworkOverview and NetworkImage, with null becoming an empty string.
     */
    private String address;
    /**
     * url, statusCode and requestBody are what NetworkException reads; statusCode is text, so a
     * 404 is stored as "404".
     */
    private String url;
    private String statusCode;
    private String requestBody;
    /**
     * NetworkOverview and NetworkImage read the URL, method, protocol, code and Content-Type from
     * these objects at assembly time, not from the strings above.
     */
    private transient Request request;
    private transient Response response;

    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    public long getDnsStart() {
        return dnsStart;
    }

    public void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public long getDnsEnd() {
        return dnsEnd;
    }

    public void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public long getSecureConnectStart() {
        return secureConnectStart;
    }

    public void setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
    }

    public long getSecureConnectEnd() {
        return secureConnectEnd;
    }

    public void setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    public long getRequestHeadersStart() {
        return requestHeadersStart;
    }

    public void setRequestHeadersStart(long requestHeadersStart) {
        this.requestHeadersStart = requestHeadersStart;
    }

    public long getRequestHeadersEnd() {
        return requestHeadersEnd;
    }

    public void setRequestHeadersEnd(long requestHeadersEnd) {
        this.requestHeadersEnd = requestHeadersEnd;
    }

    public long getRequestBodyStart() {
        return requestBodyStart;
    }

    public void setRequestBodyStart(long requestBodyStart) {
        this.requestBodyStart = requestBodyStart;
    }

    public long getRequestBodyEnd() {
        return requestBodyEnd;
    }

    public void setRequestBodyEnd(long requestBodyEnd) {
        this.requestBodyEnd = requestBodyEnd;
    }

    public long getResponseHeadersStart() {
        return responseHeadersStart;
    }

    public void setResponseHeadersStart(long responseHeadersStart) {
        this.responseHeadersStart = responseHeadersStart;
    }

    public long getResponseHeadersEnd() {
        return responseHeadersEnd;
    }

    public void setResponseHeadersEnd(long responseHeadersEnd) {
        this.responseHeadersEnd = responseHeadersEnd;
    }

    public long getResponseBodyStart() {
        return responseBodyStart;
    }

    public void setResponseBodyStart(long responseBodyStart) {
        this.responseBodyStart = responseBodyStart;
    }

    public long getResponseBodyEnd() {
        return responseBodyEnd;
    }

    public void setResponseBodyEnd(long responseBodyEnd) {
        this.responseBodyEnd = responseBodyEnd;
    }

    public long getRequestBodySize() {
        return requestBodySize;
    }

    public void setRequestBodySize(long requestBodySize) {
        this.requestBodySize = requestBodySize;
    }

    public long getResponseBodySize() {
        return responseBodySize;
    }

    public void setResponseBodySize(long responseBodySize) {
        this.responseBodySize = responseBodySize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Null until set; the readers then fall back to empty strings, 0 or false.
     */
    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
