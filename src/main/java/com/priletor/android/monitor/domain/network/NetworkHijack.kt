/*
 * Hostname-only record that Uploads.upload passes to the hijack uploader.
 */
package com.priletor.android.monitor.domain.network

class NetworkHijack(var hostname: String)
