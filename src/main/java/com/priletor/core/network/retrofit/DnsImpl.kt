/*
 * Adapts happy-dns to OkHttp's Dns interface. The constructor gathers the resolvers into one
 * DnsManager and seeds its hosts, and lookup turns the manager's string answers into InetAddress
 * objects.
 */
package com.priletor.core.network.retrofit

import android.content.Context
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.Domain
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.IpSorter
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.http.DnspodFree
import com.qiniu.android.dns.local.AndroidDnsServer
import com.qiniu.android.dns.local.Resolver
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * Resolves through happy-dns: the system resolver first when useSystemDns is set, then a resolver
 * for each UDP server and one for each HTTP DNS server. Hosts are answered before any server.
 */
class DnsImpl(
    context: Context,
    udpServers: Array<String>?,
    httpServers: Array<String>?,
    hosts: Map<String, String>?,
    sorter: IpSorter?,
    useSystemDns: Boolean
) : Dns {

    private val dnsManager: DnsManager

    init {
        val resolvers = ArrayList<IResolver>()
        if (useSystemDns) {
            resolvers.add(AndroidDnsServer.defaultResolver(context))
        }
        // getByName runs here, so a server given as a name is resolved once, and an unresolvable
        // one makes the constructor throw UnknownHostException.
        udpServers?.forEach { resolvers.add(Resolver(InetAddress.getByName(it))) }
        httpServers?.forEach { resolvers.add(DnspodFree(it)) }
        dnsManager = DnsManager(NetworkInfo.normal, resolvers.toTypedArray(), sorter)
        hosts?.forEach { (host, ip) -> dnsManager.putHosts(host, ip) }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val ips = try {
            dnsManager.query(Domain(hostname))
        } catch (e: IOException) {
            // OkHttp expects UnknownHostException from Dns.lookup; the message keeps the hostname
            // and the cause's text, but the cause itself is not attached.
            throw UnknownHostException("$hostname: ${e.message}")
        }
        // A null or empty answer throws as well, so an empty list is never returned.
        if (ips.isNullOrEmpty()) {
            throw UnknownHostException(hostname)
        }
        return ips.map { InetAddress.getByName(it) }
    }
}
