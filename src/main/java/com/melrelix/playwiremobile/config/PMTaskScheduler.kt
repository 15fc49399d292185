package com.melrelix.playwiremobile.config

import java.util.Timer
import kotlin.concurrent.timerTask

class PMTaskScheduler : PMTaskSchedulerInterface {
	private var timer: Timer? = null
	override fun scheduleTask(interval: Long, task: () -> Unit) {
		// Each call makes a new Timer and drops the reference to any earlier one without
		// cancelling it.
		this.timer = Timer()
		this.timer?.schedule(
				timerTask {
					// Cancelling from inside the task ends the timer thread after this one run.
					this@PMTaskScheduler.timer?.cancel()
					this@PMTaskScheduler.timer = null
					task()
				},
				interval
		)
	}
}
