/*
 * Stores a NetworkImage as a JSON image record when the image setting is enabled. t.assembleData()
 * runs before Uploads.isBlocked checks t.url, so the block decision sees the assembled object. The
 * result is serialized with bean2Json and inserted through RecordStore.insertImage with the
 * current wall-clock time.
 */
package com.priletor.android.monitor.upload

import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.NetworkImage
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.storage.RecordStore
import com.priletor.android.monitor.storage.StoredRecord
import com.priletor.core.json.JsonUtils
import logger.core.Tlog

class ImageUploader(private val image: BaseSetting) : Uploader<NetworkImage> {

    override fun upload(t: NetworkImage) {
        Tlog.v("%s produce start, enable:%s, data:%s", ImageUploader::class.java.simpleName, image.enable, t)
        if (!image.enable) {
            return
        }

        t.assembleData()

        if (Uploads.isBlocked(t.url)) {
            return
        }

        val json = JsonUtils.bean2Json(t)
        val current = System.currentTimeMillis()
        val record = StoredRecord(null, json, current)
        val id = RecordStore.insertImage(record)
        Tlog.v("%s produce stop, id=%s", ImageUploader::class.java.simpleName, id)
    }

}
