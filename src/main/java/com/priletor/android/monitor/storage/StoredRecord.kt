/*
 * Row for RecordStore; a null id lets SQLite assign one.
 */
package com.priletor.android.monitor.storage

data class StoredRecord(val id: Long?, val json: String, val time: Long)
