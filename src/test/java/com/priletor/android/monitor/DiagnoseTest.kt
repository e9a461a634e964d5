/*
 * Robolectric tests of the diagnose path. setUp starts a MockWebServer as the HTTP DNS server and
 * reinitializes Uploads with a diagnose setting and with blocked and filtered lists that the tests
 * then change in place. storedRows reads the results back. The cases cover a diagnosis set off by
 * a real OkHttp call, the skip and once-per-host rules, a hostname starting with a dash, and a
 * successful and a failed HTTP DNS lookup.
 */
package com.priletor.android.monitor

import com.google.gson.JsonObject
import com.priletor.android.monitor.domain.network.DNSDetail
import com.priletor.android.monitor.domain.network.NSLookUp
import com.priletor.android.monitor.domain.network.NetworkDiagnose
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.eventlistener.OkHttpEventListenerFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiagnoseTest {

    /** Answers the HTTP DNS queries. */
    private val dnsServer = MockWebServer()
    /**
     * Tests change this object after init, expecting the diagnose uploader to read it at upload
     * time.
     */
    private val diagnose = BaseSetting()
    /**
     * Shared by reference with Uploads and HostFilter, so adding or clearing hosts takes effect at
     * once.
     */
    private val blocked = mutableListOf<String>()
    private val filtered = mutableListOf<String>()

    @Before
    fun setUp() {
        dnsServer.start()
        diagnose.httpDns = listOf("127.0.0.1:${dnsServer.port}")
        Uploads.init(RuntimeEnvironment.getApplication(), BaseSetting(), BaseSetting(), BaseSetting(), diagnose,
            BaseSetting(), blocked, filtered)
    }

    @After
    fun tearDown() = dnsServer.shutdown()

    private fun upload(hostname: String) =
        Uploads.upload(NetworkDiagnose(hostname, "", "", emptyList(), NSLookUp(DNSDetail(emptyList(), 0L, emptyList()), ArrayList(), ArrayList()), 0L))

    private fun JsonObject.strings(name: String) = this[name].asJsonArray.map { it.asString }

    @Test
    fun callToANewHostStoresItsDiagnosis() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            val client = OkHttpClient.Builder().eventListenerFactory(OkHttpEventListenerFactory.create()).build()
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().close()
        }

        val record = storedRows("diagnose").single()
        assertEquals("localhost", record["hostname"].asString)
        assertTrue(record.strings("dnsResult").contains("127.0.0.1"))
        assertTrue(record["ping"].asString.contains("5 received"))
        assertTrue(record["traceRoute"].asString.contains("127.0.0.1"))
        val nslookup = record["nslookup"].asJsonObject
        assertTrue(nslookup["local"].asJsonObject.strings("result").contains("127.0.0.1"))
        // happy-dns takes a short name without dots, such as localhost, for an address and asks no server
        assertEquals(diagnose.httpDns, nslookup["http"].asJsonArray.single().asJsonObject.strings("dns_server"))
    }

    @Test
    fun rejectedHostsAreNotMarkedDoneAndEachHostIsDiagnosedOnce() {
        // Each skip rule is tried alone: disabled setting, blocked host, filtered host. None of
        // them may store a row or mark the host done, so the first allowed upload below still
        // stores one.
        diagnose.httpDns = null
        diagnose.enable = false
        upload("127.0.0.1")
        diagnose.enable = true
        blocked.add("127.0.0.1")
        upload("127.0.0.1")
        blocked.clear()
        filtered.add("127.0.0.1")
        upload("127.0.0.1")
        assertEquals(0, storedRows("diagnose").size)

        filtered.clear()
        upload("127.0.0.1")
        upload("127.0.0.1")
        assertEquals(1, storedRows("diagnose").size)
    }

    @Test
    fun hostnameStartingWithDashIsNotPinged() {
        diagnose.httpDns = null
        // ping would read -c as an option, so a host starting with a dash is expected to leave
        // ping empty.
        upload("-c")

        assertEquals("", storedRows("diagnose").single()["ping"].asString)
    }

    @Test
    fun eachHttpDnsServerIsAskedAndAFailedLookupStillRecordsItsTime() {
        // Two IPs separated by a semicolon, followed by a comma suffix that is not part of the
        // expected result.
        dnsServer.enqueue(MockResponse().setBody("127.0.0.9;127.0.0.10,600"))
        MockWebServer().use { failing ->
            failing.enqueue(MockResponse().setResponseCode(500).setHeadersDelay(200, TimeUnit.MILLISECONDS))
            diagnose.httpDns = listOf("127.0.0.1:${dnsServer.port}", "127.0.0.1:${failing.port}")
            // The name has a dot, so happy-dns asks the servers, and a leading dash, so ping is
            // skipped as in the dash test.
            upload("-monitor.test")
        }

        val http = storedRows("diagnose").single()["nslookup"].asJsonObject["http"].asJsonArray.map { it.asJsonObject }
        assertEquals("/d?ttl=1&dn=-monitor.test", dnsServer.takeRequest().path)
        assertEquals(listOf("127.0.0.9", "127.0.0.10"), http[0].strings("result"))
        // The failed lookup has an empty result but still a stored time.
        assertEquals(emptyList<String>(), http[1].strings("result"))
        assertTrue(http[1]["time"].asLong >= 200)
    }
}
