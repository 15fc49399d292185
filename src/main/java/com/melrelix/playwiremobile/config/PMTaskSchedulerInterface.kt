/*
 * Declares running a task after or at a given interval.
 */
package com.melrelix.playwiremobile.config

interface PMTaskSchedulerInterface {
    fun scheduleTask(interval: Long, task: () -> Unit)
}
