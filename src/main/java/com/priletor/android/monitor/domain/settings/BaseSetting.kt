package com.priletor.android.monitor.domain.settings

/**
 * udpDns and httpDns are the DNS servers that the diagnose job queries; the other kinds ignore
 * them.
 */
class BaseSetting(
    var enable: Boolean = true,
    var udpDns: List<String>? = null,
    var httpDns: List<String>? = null
)
