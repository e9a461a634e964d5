/*
 * Robolectric tests of the per-call records. Each test sends real OkHttp calls through
 * OkHttpEventListenerFactory to a MockWebServer and reads the stored JSON back with storedRows.
 * setUp reinitializes Uploads with diagnose disabled, so only the overview, exception, image and
 * hijack tables are checked. The cases pin down which status and content type land in which table,
 * what a failed call logs, and that disabled settings and blocked hosts store nothing.
 */
package com.priletor.android.monitor

import com.priletor.android.monitor.domain.network.NetworkHijack
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.eventlistener.OkHttpEventListenerFactory
import java.io.IOException
import okhttp3.FormBody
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RecordsTest {

    private val server = MockWebServer()
    /**
     * Kept so a test can disable overview after init.
     */
    private val overview = BaseSetting()
    private val blocked = mutableListOf<String>()

    @Before
    fun setUp() {
        server.start()
        Uploads.init(RuntimeEnvironment.getApplication(), overview, BaseSetting(), BaseSetting(), BaseSetting(false),
            BaseSetting(), blocked, emptyList())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun call(response: MockResponse, body: FormBody? = null) {
        server.enqueue(response)
        val client = OkHttpClient.Builder().eventListenerFactory(OkHttpEventListenerFactory.create()).build()
        // GET without a body and POST with one, since OkHttp's Request.Builder rejects a GET with
        // a body and a POST without one.
        val request = Request.Builder().url(server.url("/a")).method(if (body == null) "GET" else "POST", body).build()
        // Reading and closing the body lets the response body phase finish before the checks run.
        client.newCall(request).execute().use { it.body()!!.string() }
    }

    /**
     * Row counts for overview, exception, image and hijack, in that order; [0, 2, 0, 0] means two
     * exception rows.
     */
    private fun counts() = listOf("overview", "exception", "image", "hijack").map { storedRows(it).size }

    @Test
    fun callAnswered200StoresOverview() {
        // The form body k=v is 3 bytes and hello is 5, giving the total of 8 checked below.
        call(MockResponse().setBody("hello"), FormBody.Builder().add("k", "v").build())

        val record = storedRows("overview").single()
        assertEquals(server.url("/a").toString(), record["url"].asString)
        assertEquals("POST", record["method"].asString)
        assertEquals(200, record["code"].asInt)
        assertTrue(record["address"].asString.startsWith("localhost"))
        // The address reads like host/ip:port, the text form of an InetSocketAddress.
        assertTrue(record["address"].asString.endsWith("/127.0.0.1:${server.port}"))
        assertEquals(5, record["size"].asJsonObject["response"].asJsonObject["body"].asInt)
        assertEquals(8, record["size"].asJsonObject["total"].asInt)
        assertTrue(record["timing"].asJsonObject["total"].asLong >= 0)
        assertEquals(listOf(1, 0, 0, 0), counts())
    }

    @Test
    fun otherStatusesStoreExceptions() {
        // A 204 is expected to land in exception too, since only a 200 makes an overview row.
        call(MockResponse().setResponseCode(204))
        call(MockResponse().setResponseCode(404), FormBody.Builder().add("k", "v").build())

        val records = storedRows("exception")
        assertEquals(listOf("204", "404"), records.map { it["statusCode"].asString })
        assertEquals(server.url("/a").toString(), records[1]["url"].asString)
        assertTrue(records[1]["requestBody"].asString.contains("\"v\""))
        assertEquals(listOf(0, 2, 0, 0), counts())
    }

    @Test
    fun imagesStoreOnlyImageRecordsWhateverTheirStatus() {
        call(MockResponse().setHeader("Content-Type", "image/png").setBody("png"))
        // The mixed-case Image/jpeg is expected to match as well, and its 404 to add no exception
        // row.
        call(MockResponse().setResponseCode(404).setHeader("Content-Type", "Image/jpeg"))

        val records = storedRows("image")
        assertEquals(listOf("image/png", "Image/jpeg"), records.map { it["contentType"].asString })
        assertEquals(3, records[0]["size"].asInt)
        assertEquals(listOf(0, 0, 2, 0), counts())
    }

    @Test
    fun hijackIsStored() {
        Uploads.upload(NetworkHijack("hijacked.test"))

        assertEquals("hijacked.test", storedRows("hijack").single()["hostname"].asString)
    }

    @Test
    fun failedCallStoresNothingAndLogsEachPhase() {
        // With the server down the call fails; the IOException is expected and ignored.
        server.shutdown()
        try {
            call(MockResponse())
        } catch (expected: IOException) {
        }

        assertEquals(listOf(0, 0, 0, 0), counts())
        // ShadowLog captures android.util.Log output, read here under the Tlog tag.
        val logged = ShadowLog.getLogsForTag("Tlog").map { it.msg }
        assertTrue(logged.any { it.startsWith("NetworkOverview callStart") })
        assertTrue(logged.any { it.startsWith("NetworkOverview callFailed") })
    }

    @Test
    fun disabledSettingsAndBlockedHostsStoreNothing() {
        overview.enable = false
        call(MockResponse())
        // localhost is the mock server's host, so the calls below are blocked.
        blocked.add("localhost")
        call(MockResponse().setResponseCode(500))
        call(MockResponse().setHeader("Content-Type", "image/gif"))
        Uploads.upload(NetworkHijack("localhost"))

        assertEquals(listOf(0, 0, 0, 0), counts())
    }
}
