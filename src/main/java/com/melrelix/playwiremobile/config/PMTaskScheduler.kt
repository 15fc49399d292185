package com.melrelix.playwiremobile.config

import java.util.Timer
import kotlin.concurrent.timerTask

class PMTaskScheduler : PMTaskSchedulerInterface {
	override fun scheduleTask(interval: Long, task: () -> Unit) {
		// Each call makes its own Timer and leaves any earlier one running, so every scheduled
		// task runs.
		val timer = Timer()
		timer.schedule(
				timerTask {
					// Cancelling its own timer from inside the task ends that timer's thread after
					// this one run.
					timer.cancel()
					task()
				},
				interval
		)
	}
}
