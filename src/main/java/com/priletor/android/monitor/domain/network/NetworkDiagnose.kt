package com.priletor.android.monitor.domain.network

class NetworkDiagnose(
    var hostname: String,
    var ping: String,
    var traceRoute: String,
    var dnsResult: List<String>,
    var nslookup: NSLookUp,
    var timestamp: Long
)

/**
 * The device's own lookup, then one lookup for each UDP and each HTTP DNS server.
 */
class NSLookUp(var local: DNSDetail, var udp: List<DNSDetail>, var http: List<DNSDetail>)

class DNSDetail(var dns_server: List<String>, var time: Long, var result: List<String>)
