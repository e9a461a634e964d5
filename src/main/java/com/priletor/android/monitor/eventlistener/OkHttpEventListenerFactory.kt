/*
 * Gives OkHttp a new OkHttpEventListener for every call, so the per-instance metrics are never
 * shared between calls.
 */
package com.priletor.android.monitor.eventlistener

import okhttp3.Call
import okhttp3.EventListener

class OkHttpEventListenerFactory : EventListener.Factory {

    override fun create(call: Call?): EventListener {
        return OkHttpEventListener()
    }

    companion object {

        fun create(): OkHttpEventListenerFactory {
            return OkHttpEventListenerFactory()
        }
    }
}
