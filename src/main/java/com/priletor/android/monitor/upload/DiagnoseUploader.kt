/*
 * Turns a NetworkDiagnose carrying a hostname into a stored diagnose record, running network
 * probes first. upload applies its gates in order: the enable setting, Uploads.isBlocked,
 * HostFilter, and a once-per-host check. It then fills ping, traceRoute and nslookup on the same
 * object before serializing it and inserting it through RecordStore. All probes run synchronously
 * on the caller's thread. The caller therefore waits for five pings, a trace route and every
 * configured DNS lookup.
 */
package com.priletor.android.monitor.upload

import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.DNSDetail
import com.priletor.android.monitor.domain.network.NSLookUp
import com.priletor.android.monitor.domain.network.NetworkDiagnose
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.storage.RecordStore
import com.priletor.android.monitor.storage.StoredRecord
import com.priletor.android.monitor.util.HostFilter
import com.priletor.android.monitor.util.TimeUtils
import com.priletor.core.json.JsonUtils
import com.priletor.core.network.retrofit.DnsImpl
import com.culiu.core.utils.shell.ShellUtils
import com.netease.LDNetDiagnoService.LDNetTraceRoute
import com.qiniu.android.dns.local.AndroidDnsServer
import java.io.IOException
import java.net.InetAddress
import logger.core.Tlog
import okhttp3.Dns

class DiagnoseUploader(private val diagnose: BaseSetting) : Uploader<NetworkDiagnose> {

    /**
     * Hostnames already probed by this instance. Nothing is ever removed. A host rejected by the
     * earlier gates is never added, so it can pass on a later call.
     */
    private val uploadedHosts: MutableSet<String> = LinkedHashSet()

    override fun upload(t: NetworkDiagnose) {
        Tlog.v("%s produce start, enable:%s, data:%s", DiagnoseUploader::class.java.simpleName, diagnose.enable, t)
        if (!diagnose.enable) {
            return
        }

        if (Uploads.isBlocked(t.hostname)) {
            return
        }
        if (HostFilter.isFiltered(t.hostname)) return
        // add returns false for a repeat host. The host is added before the probes run, so it is
        // not retried even if its probes fail.
        if (!uploadedHosts.add(t.hostname)) {
            Tlog.v("%s host=%s had upload to server", DiagnoseUploader::class.java.simpleName, t.hostname)
            return
        }

        // The probes mutate t in place and must finish before bean2Json serializes it.
        ping(t)
        traceRoute(t)
        nsLookup(t)

        val json = JsonUtils.bean2Json(t)
        val current = System.currentTimeMillis()
        val record = StoredRecord(null, json, current)
        val id = RecordStore.insertDiagnose(record)
        Tlog.v("%s produce stop, id=%s", DiagnoseUploader::class.java.simpleName, id)
    }

    private fun traceRoute(t: NetworkDiagnose) {
        val sb = StringBuilder()
        // The listener is replaced on the shared instance each time. sb is read as soon as
        // startTraceRoute returns, so only text delivered by then ends up in traceRoute.
        LDNetTraceRoute.getInstance().initListenter(TraceRouteListener(sb))
        LDNetTraceRoute.getInstance().startTraceRoute(t.hostname)
        t.traceRoute = sb.toString()
    }

    private fun ping(t: NetworkDiagnose) {
        // the hostname becomes part of a command line, so only plain host characters are passed on
        if (!HOSTNAME_PATTERN.matches(t.hostname)) {
            return
        }
        // Exit code 0 stores standard output. Any other code stores it with the error text, for
        // example "execute ping failed. result:1, error message:...".
        val execRet = ShellUtils.execCommand("ping -c 5 ${t.hostname}", false)
        if (execRet.result == 0) {
            t.ping = execRet.successMsg
        } else {
            t.ping = "execute ping failed. result:${execRet.result}, error message:${execRet.errorMsg}"
        }
    }

    private fun nsLookup(t: NetworkDiagnose) {
        // baseDetail describes the system resolver path: the servers reported by
        // AndroidDnsServer.getByCommand and the addresses Dns.SYSTEM returns.
        val start = TimeUtils.now()
        val baseDetail = DNSDetail(ArrayList(), 0L, ArrayList())
        try {
            // Each step has its own try, so a failure to read the servers still lets the system
            // lookup run. A failed step keeps its empty list.
            baseDetail.dns_server = toAddressStrings(AndroidDnsServer.getByCommand()?.toMutableList())
        } catch (e: IOException) {
            Tlog.e("%s appendNSLookUp(dns_server) exception:%s", DiagnoseUploader::class.java.simpleName, e.message)
        }
        try {
            baseDetail.result = toAddressStrings(Dns.SYSTEM.lookup(t.hostname))
        } catch (e: IOException) {
            Tlog.e("%s appendNSLookUp(result) exception:%s", DiagnoseUploader::class.java.simpleName, e.message)
        }
        // The elapsed time covers both the server query and the lookup.
        baseDetail.time = TimeUtils.now() - start

        val udpDetail = ArrayList<DNSDetail>()
        // One DnsImpl is built per configured server, so each entry reports one server's answer
        // and time. UDP servers go in the second constructor slot and HTTP servers in the third. A
        // null list yields an empty result.
        diagnose.udpDns?.forEach { server ->
            udpDetail.add(getDnsDetail(DnsImpl(Uploads.getContext(), arrayOf(server), null, null, null, false),
                arrayListOf(server), t.hostname))
        }

        val httpDetail = ArrayList<DNSDetail>()
        diagnose.httpDns?.forEach { server ->
            httpDetail.add(getDnsDetail(DnsImpl(Uploads.getContext(), null, arrayOf(server), null, null, false),
                arrayListOf(server), t.hostname))
        }

        t.nslookup = NSLookUp(baseDetail, udpDetail, httpDetail)
    }

    /**
     * On IOException the result stays empty, but dns_server and time are still filled. A failing
     * server therefore still appears with its elapsed time.
     */
    private fun getDnsDetail(dns: DnsImpl, servers: ArrayList<String>, hostname: String): DNSDetail {
        val start = TimeUtils.now()
        val detail = DNSDetail(ArrayList(), 0L, ArrayList())
        detail.dns_server = servers
        try {
            detail.result = toAddressStrings(dns.lookup(hostname))
        } catch (e: IOException) {
            Tlog.e("%s getDnsDetail exception:%s", DiagnoseUploader::class.java.simpleName, e.message)
        }
        detail.time = TimeUtils.now() - start
        return detail
    }

    private fun toAddressStrings(list: List<InetAddress?>?): ArrayList<String> {
        val addresses = ArrayList<String>()
        if (list != null) {
            for (address in list) {
                if (address == null) {
                    continue
                }
                addresses.add(address.hostAddress)
            }
        }
        return addresses
    }

    /**
     * Appends each trace update to the builder that traceRoute reads. Finishing needs no action.
     */
    private class TraceRouteListener(private val sb: StringBuilder) : LDNetTraceRoute.LDNetTraceRouteListener {

        override fun OnNetTraceFinished() {

        }

        override fun OnNetTraceUpdated(tracelogInfo: String?) {
            sb.append(tracelogInfo)
        }

    }

    companion object {
        /**
         * matches requires the whole string to fit. Letters, digits, '.', '_', ':' and '-' are
         * allowed, but the first character cannot be '-'. So "example.com" and "::1" pass, while
         * "-c" fails.
         */
        private val HOSTNAME_PATTERN = Regex("[A-Za-z0-9._:][A-Za-z0-9._:-]*")
    }
}
