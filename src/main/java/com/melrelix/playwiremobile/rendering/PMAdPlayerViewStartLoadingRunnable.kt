package com.melrelix.playwiremobile.rendering

import android.view.View

/**
 * Run when the ad player view starts loading.
 */
internal class PMAdPlayerViewStartLoadingRunnable(private val adPlayerView: PMAdPlayerView) : Runnable {
	/**
	 * Zero filling restarts the countdown before the close button is shown again.
	 */
	override fun run() {
		//reset the countdown close button and show it
		adPlayerView.countdownCloseButton?.filling = 0
		adPlayerView.countdownCloseButton?.visibility = View.VISIBLE
	}
}
