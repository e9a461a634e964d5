/*
 * Stores a NetworkHijack as a JSON hijack record when the hijack setting is enabled and
 * Uploads.isBlocked does not reject its hostname. Unlike the image, exception and overview
 * uploaders, it calls no assembleData and checks hostname instead of url. It serializes the object
 * as received and inserts it through RecordStore.insertHijack.
 */
package com.priletor.android.monitor.upload

import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.NetworkHijack
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.storage.RecordStore
import com.priletor.android.monitor.storage.StoredRecord
import com.priletor.core.json.JsonUtils
import logger.core.Tlog

class HijackUploader(private val hijack: BaseSetting) : Uploader<NetworkHijack> {

    override fun upload(t: NetworkHijack) {
        Tlog.v("%s produce start, enable:%s, data:%s", HijackUploader::class.java.simpleName, hijack.enable, t)
        if (!hijack.enable) {
            return
        }

        if (Uploads.isBlocked(t.hostname)) {
            return
        }

        val json = JsonUtils.bean2Json(t)
        val current = System.currentTimeMillis()
        val record = StoredRecord(null, json, current)
        val id = RecordStore.insertHijack(record)
        Tlog.v("%s produce stop, id=%s", HijackUploader::class.java.simpleName, id)
    }

}
