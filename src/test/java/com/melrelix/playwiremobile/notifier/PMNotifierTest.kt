/*
 * Checks that event type codes form a tree, where a parent's code is its child's code minus the
 * last two digits. It also checks that notify logs each event at its type's severity, with name,
 * code, text and parameters in the message.
 */
package com.melrelix.playwiremobile.notifier

import android.util.Log
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PMNotifierTest {
	@Test
	fun everyEventPathWalksUpToItsRoot() {
		for (type in PMNEventType.values()) {
			val path = type.path()
			assertEquals(type, path.first())
			// For example, 202010 / 100 gives 2020 for the parent, and 2020 / 100 gives 20 for the
			// root.
			path.toList().zipWithNext().forEach { (child, parent) -> assertEquals(child.code / 100, parent.code) }
			// A root's code is below 100, so it is unchanged by % 100.
			assertEquals(path.last().code, path.last().code % 100)
		}
		assertArrayEquals(
			arrayOf(PMNEventType.AdLoadingRefreshManualCountReached, PMNEventType.AdLoadingRefresh, PMNEventType.AdLoading),
			PMNEventType.AdLoadingRefreshManualCountReached.path()
		)
	}

	@Test
	fun notifyLogsTheEventAtItsSeverity() {
		PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingResultNoFill), mapOf("ad unit" to "banner"))
		PMNotifier.notify(PMNEvent(PMNEventType.ConfigValidationError))
		PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingCacheUse))

		val logs = ShadowLog.getLogsForTag(PMNotifier.TAG)
		// The three events must log as warning, error and info, in the order they were sent.
		assertEquals(listOf(Log.WARN, Log.ERROR, Log.INFO), logs.map { it.type })
		assertEquals(
			"AdLoadingResultNoFill (202010) Warning: Ad Unit failed being filled by all networks {ad unit=banner}",
			logs[0].msg
		)
	}
}
