/*
 * Test helper that reads monitor.db directly, read-only and apart from RecordStore, and parses
 * each row's json column.
 */
package com.priletor.android.monitor

import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.priletor.android.monitor.storage.RecordStore
import org.robolectric.RuntimeEnvironment

/** The JSON of each record stored in the table, oldest first; none before the first insert. */
fun storedRows(table: String): List<JsonObject> {
    val file = RuntimeEnvironment.getApplication().getDatabasePath(RecordStore.DATABASE)
    // Checked first because opening a missing file read-only throws instead of creating it.
    if (!file.exists()) return emptyList()
    SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("SELECT json FROM $table ORDER BY id", null).use { cursor ->
            val rows = ArrayList<JsonObject>()
            while (cursor.moveToNext()) rows.add(JsonParser.parseString(cursor.getString(0)).asJsonObject)
            return rows
        }
    }
}
