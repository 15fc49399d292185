/*
 * Callbacks for an ad player view's close and fullscreen presses.
 */
package com.melrelix.playwiremobile.rendering

interface PMAdPlayerViewDelegate {
	fun closePressed(adPlayerView: PMAdPlayerView)
	fun fullScreenPressed(adPlayerView: PMAdPlayerView)
}
