package com.melrelix.playwiremobile.notifier

/**
 * How serious an event is; it picks the log level the event is written at.
 */
enum class PMNSeverity {
	/**
	 * Information is logged with Log.i, Warning with Log.w and Error with Log.e.
	 */
	Information,
	Warning,
	Error
}
