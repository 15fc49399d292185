/*
 * Runs one delayed action on a background Timer; each scheduleTask call cancels the previous timer
 * before starting a new one, and isTaskScheduled is true from scheduling until the action finishes
 * or is replaced.
 */
package com.melrelix.playwiremobile.util

import java.util.Timer
import java.util.TimerTask

class TaskScheduler {

    private var timer : Timer? = null
    internal var isTaskScheduled  = false

    fun scheduleTask(interval: Long, task: () -> Unit) {
        // Replaces any pending action, so only the latest call's action can run.
        cancelTask()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread, not the caller's.
                task()
                isTaskScheduled =  false
            }
        }, interval)
        isTaskScheduled = true
    }

    private fun cancelTask() {
        // A timer whose task already ran is cancelled too, which ends its thread.
        if (timer != null) {
            timer?.cancel()
            timer = null
            isTaskScheduled = false
        }
    }
}
