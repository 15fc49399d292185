package com.melrelix.playwiremobile.config

import java.util.Timer
import kotlin.concurrent.timerTask

class PMTaskScheduler : PMTaskSchedulerInterface {
	private var timer: Timer? = null
	override fun scheduleTask(interval: Long, task: () -> Unit) {
		// Each call makes a new Timer and drops the reference to any earlier one without
		// cancelling it, so every scheduled task runs.
		val timer = Timer()
		this.timer = timer
		timer.schedule(
				timerTask {
					// Cancelling its own timer from inside the task ends that timer's thread after
					// this one run; a newer timer is left to run its task.
					timer.cancel()
					if (this@PMTaskScheduler.timer === timer) this@PMTaskScheduler.timer = null
					task()
				},
				interval
		)
	}
}
