package com.priletor.android.monitor.util

/**
 * The hosts that the diagnose job skips, as handed to Uploads.init.
 */
object HostFilter {

    var hosts: List<String> = emptyList()

    fun isFiltered(hostname: String): Boolean = hosts.contains(hostname)
}
