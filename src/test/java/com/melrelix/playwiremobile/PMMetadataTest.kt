/*
 * Checks how PMMetadata reads the manifest meta-data that setMetadata writes. It covers defaults
 * when values are missing or unknown, explicitly named backends, and the logged metadata event.
 */
package com.melrelix.playwiremobile

import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PMMetadataTest {
    @Test
    fun absentOrUnknownBackendFallsBackToRampProduction() {
        // Two cases: no entries at all, and an unrecognised backend with an unrecognised
        // environment; both must give the same defaults.
        for (entries in listOf(emptyArray(), arrayOf<Pair<String, Any>>("PMInitBackend" to "Ftp", "PMInitRampEnvironment" to "Qa"))) {
            setMetadata(*entries)
            val metadata = PMMetadata(app, "1024", "example-app", "1")
            assertEquals(PMMetadata.Backend.Ramp, metadata.backend)
            assertEquals(PMMetadata.RampEnvironment.Production, metadata.rampEnvironment)
            assertFalse(metadata.skipCache)
        }
    }

    @Test
    fun readsTheManifestSettings() {
        setMetadata("PMInitBackend" to "Git", "PMInitGitBranch" to "main", "PMInitGitToken" to "t0k", "PMInitSkipCache" to true)
        val git = PMMetadata(app, "1024", "example-app", "1")
        // Comparing one list shows all four values when any of them differs.
        assertEquals(listOf(PMMetadata.Backend.Git, "main", "t0k", true), listOf(git.backend, git.gitBranch, git.gitToken, git.skipCache))
        // single fails unless exactly one metadata event was logged.
        val event = ShadowLog.getLogsForTag(PMNotifier.TAG).single { it.msg.startsWith(PMNEventType.SDKInitializationUserMetadata.name) }.msg
        assertTrue(event, event.contains("git branch=main"))

        // The meta-data is replaced, and a new PMMetadata picks up the Staging environment.
        setMetadata("PMInitBackend" to "Ramp", "PMInitRampEnvironment" to "Staging")
        assertEquals(PMMetadata.RampEnvironment.Staging, PMMetadata(app, "1024", "example-app", "1").rampEnvironment)
    }
}
