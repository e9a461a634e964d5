/*
 * Turns any object into JSON with one shared Gson, which skips transient fields.
 */
package com.priletor.core.json

import com.google.gson.Gson

object JsonUtils {

    private val gson = Gson()

    fun bean2Json(any: Any?): String = gson.toJson(any)
}
