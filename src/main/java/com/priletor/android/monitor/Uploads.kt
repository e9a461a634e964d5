/*
 * Keeps the monitor's process-wide state. init stores the application context, builds one uploader
 * per record kind from its BaseSetting and takes the two host lists. The upload overloads then
 * route each record to its uploader, and getContext serves the context that RecordStore opens its
 * database with. Every member except init and isBlocked reads a lateinit field, so init has to run
 * first. Calling init again, as each test setUp does, replaces all of this state.
 */
package com.priletor.android.monitor

import android.content.Context
import android.net.Uri
import com.priletor.android.monitor.domain.network.NetworkDiagnose
import com.priletor.android.monitor.domain.network.NetworkException
import com.priletor.android.monitor.domain.network.NetworkHijack
import com.priletor.android.monitor.domain.network.NetworkImage
import com.priletor.android.monitor.domain.network.NetworkOverview
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.upload.DiagnoseUploader
import com.priletor.android.monitor.upload.ExceptionUploader
import com.priletor.android.monitor.upload.HijackUploader
import com.priletor.android.monitor.upload.ImageUploader
import com.priletor.android.monitor.upload.OverviewUploader
import com.priletor.android.monitor.upload.Uploader
import com.priletor.android.monitor.util.HostFilter

/**
 * The library's start: init builds the uploaders that the event listener hands its records to.
 */
object Uploads {

    private lateinit var appContext: Context
    private lateinit var overviewUploader: Uploader<NetworkOverview>
    private lateinit var exceptionUploader: Uploader<NetworkException>
    private lateinit var imageUploader: Uploader<NetworkImage>
    private lateinit var diagnoseUploader: Uploader<NetworkDiagnose>
    private lateinit var hijackUploader: Uploader<NetworkHijack>
    /**
     * Starts empty, so isBlocked answers false rather than throwing when init has not run.
     */
    private var blockedHosts: List<String> = emptyList()

    /**
     * blockedHosts are kept from every kind of record; filteredHosts only from the diagnose job.
     */
    fun init(
        context: Context,
        overview: BaseSetting,
        exception: BaseSetting,
        image: BaseSetting,
        diagnose: BaseSetting,
        hijack: BaseSetting,
        blockedHosts: List<String>,
        filteredHosts: List<String>
    ) {
        // The application context, not the caller's, so this singleton keeps no Activity alive.
        appContext = context.applicationContext
        overviewUploader = OverviewUploader(overview)
        exceptionUploader = ExceptionUploader(exception)
        imageUploader = ImageUploader(image)
        diagnoseUploader = DiagnoseUploader(diagnose)
        hijackUploader = HijackUploader(hijack)
        // The caller's list is kept by reference, not copied, so hosts the caller adds or clears
        // later take effect here; the tests rely on this.
        this.blockedHosts = blockedHosts
        HostFilter.hosts = filteredHosts
    }

    fun getContext(): Context = appContext

    /**
     * Takes a url or a bare hostname.
     */
    fun isBlocked(urlOrHost: String): Boolean = blockedHosts.contains(Uri.parse(urlOrHost).host ?: urlOrHost)

    /**
     * The overloads are resolved at compile time by the record's type and only delegate to the
     * uploader built in init.
     */
    fun upload(overview: NetworkOverview) = overviewUploader.upload(overview)

    fun upload(exception: NetworkException) = exceptionUploader.upload(exception)

    fun upload(image: NetworkImage) = imageUploader.upload(image)

    fun upload(diagnose: NetworkDiagnose) = diagnoseUploader.upload(diagnose)

    fun upload(hijack: NetworkHijack) = hijackUploader.upload(hijack)
}
