/*
 * Sink for one record type; Uploads builds one per kind in init.
 */
package com.priletor.android.monitor.upload

interface Uploader<T> {

    fun upload(t: T)
}
