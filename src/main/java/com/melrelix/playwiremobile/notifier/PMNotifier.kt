package com.melrelix.playwiremobile.notifier

import android.util.Log

/**
 * Reports every event to the app's log at the level of its severity.
 */
object PMNotifier {
	/**
	 * Tests read entries by this tag, so renaming it changes what they find.
	 */
	internal const val TAG = "PMNotifier"

	fun notify(event: PMNEvent, detail: Map<String, Any?>? = null) {
		val type = event.type
		// The message starts with the type name followed by " (", which the tests match on.
		val message = "${type.name} (${type.code}) ${type.severity}: ${type.description}" +
			(detail?.let { " $it" } ?: "")
		when (type.severity) {
			PMNSeverity.Information -> Log.i(TAG, message)
			PMNSeverity.Warning -> Log.w(TAG, message)
			PMNSeverity.Error -> Log.e(TAG, message)
		}
	}
}
