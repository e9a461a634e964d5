/*
 * Stores records as JSON rows. Each public insert names its table and calls insert, which opens a
 * new SQLiteOpenHelper on the context from Uploads, writes one row and closes the helper. The
 * helper creates all five tables when the file is first made, so Uploads.init must run before any
 * insert.
 */
package com.priletor.android.monitor.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.priletor.android.monitor.Uploads

/**
 * One table for each kind of record, in the database of the context that Uploads was started with.
 */
object RecordStore {

    const val DATABASE = "monitor.db"
    private val TABLES = listOf("overview", "exception", "image", "diagnose", "hijack")

    fun insertOverview(record: StoredRecord): Long = insert("overview", record)

    fun insertException(record: StoredRecord): Long = insert("exception", record)

    fun insertImage(record: StoredRecord): Long = insert("image", record)

    fun insertDiagnose(record: StoredRecord): Long = insert("diagnose", record)

    fun insertHijack(record: StoredRecord): Long = insert("hijack", record)

    private fun insert(table: String, record: StoredRecord): Long {
        val values = ContentValues()
        // A null id leaves the column out, so SQLite assigns the next id; insert returns the row
        // id, or -1 on failure.
        record.id?.let { values.put("id", it) }
        values.put("json", record.json)
        values.put("time", record.time)
        return Helper(Uploads.getContext()).use { it.writableDatabase.insert(table, null, values) }
    }

    private class Helper(context: Context) : SQLiteOpenHelper(context, DATABASE, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            TABLES.forEach {
                db.execSQL("CREATE TABLE $it (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, time INTEGER NOT NULL)")
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
