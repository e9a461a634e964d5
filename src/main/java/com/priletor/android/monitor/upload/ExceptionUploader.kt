/*
 * Stores a NetworkException as a JSON exception record when the exception setting is enabled; a
 * disabled setting returns before anything else. t.assembleData() is called first, then
 * Uploads.isBlocked screens t.url. Only then is the object serialized with bean2Json and inserted
 * through RecordStore.insertException, and the returned id is logged.
 */
package com.priletor.android.monitor.upload

import com.priletor.android.monitor.Uploads
import com.priletor.android.monitor.domain.network.NetworkException
import com.priletor.android.monitor.domain.settings.BaseSetting
import com.priletor.android.monitor.storage.RecordStore
import com.priletor.android.monitor.storage.StoredRecord
import com.priletor.core.json.JsonUtils
import logger.core.Tlog

class ExceptionUploader(private val exception: BaseSetting) : Uploader<NetworkException> {

    override fun upload(t: NetworkException) {
        Tlog.v("%s produce start, enable:%s, data:%s", ExceptionUploader::class.java.simpleName, exception.enable, t)
        if (!exception.enable) {
            return
        }

        t.assembleData()

        if (Uploads.isBlocked(t.url)) {
            return
        }

        val json = JsonUtils.bean2Json(t)
        val current = System.currentTimeMillis()
        val record = StoredRecord(null, json, current)
        val id = RecordStore.insertException(record)
        Tlog.v("%s produce stop, id=%s", ExceptionUploader::class.java.simpleName, id)
    }
}
