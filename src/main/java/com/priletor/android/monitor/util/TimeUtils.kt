/*
 * Wall-clock milliseconds, used for record timestamps and call durations.
 */
package com.priletor.android.monitor.util

object TimeUtils {

    fun now(): Long = System.currentTimeMillis()
}
