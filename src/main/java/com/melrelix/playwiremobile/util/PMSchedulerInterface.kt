/*
 * Declares a contract for scheduling a refresh handler with an interval and for cancelling it.
 */
package com.melrelix.playwiremobile.util

interface PMSchedulerInterface {
    fun scheduleRefresh(interval: Long, handler: () -> Unit)
    fun cancel()
}
