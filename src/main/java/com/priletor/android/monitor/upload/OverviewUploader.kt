/*
 * Stores a NetworkOverview as a JSON overview record when the overview setting is enabled. A
 * disabled setting returns before assembleData, so t is left untouched. Otherwise t.assembleData()
 * runs, Uploads.isBlocked screens t.url, and the object is serialized and inserted through
 * RecordStore.insertOverview, after which the returned id is logged.
 */
package com.priletor.android.monitor.upload

import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.NetworkOverview
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.storage.RecordStore
import com.priletor.android.monitor.storage.StoredRecord
import com.priletor.core.json.JsonUtils
import logger.core.Tlog

class OverviewUploader(private val overview: BaseSetting) : Uploader<NetworkOverview> {

    override fun upload(t: NetworkOverview) {
        Tlog.v("%s produce start, enable:%s, data:%s", OverviewUploader::class.java.simpleName, overview.enable, t)
        if (!overview.enable) {
            return
        }

        t.assembleData()

        if (Uploads.isBlocked(t.url)) {
            return
        }

        val json = JsonUtils.bean2Json(t)
        val current = System.currentTimeMillis()
        val record = StoredRecord(null, json, current)
        val id = RecordStore.insertOverview(record)
        Tlog.v("%s produce stop, id=%s", OverviewUploader::class.java.simpleName, id)
    }

}
