/*
 * Drives PlaywireMobileAds.initialize end to end against the local config server. setUp starts the
 * server and clears library state, logs and recorded request paths. The initialize helper hands
 * back a probe of the completion callback, so a test can either poll it with idleUntil or check it
 * at once. Manifest meta-data set per test picks the backend and whether the cache is used.
 */
package com.melrelix.playwiremobile

import com.melrelix.playwiremobile.notifier.PMNEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.StubConfigServer

/** Initialization as an app runs it: over HTTPS from the config server stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class PlaywireMobileAdsTest {
    @Before
    fun setUp() {
        StubConfigServer.start()
        restart()
    }

    /**
     * Cache files are not deleted here, so a later initialization can find the config that an
     * earlier one stored.
     */
    private fun restart() {
        resetAds()
        ShadowLog.reset()
        StubConfigServer.requestedPaths.clear()
    }

    private fun initialize(): () -> Boolean {
        var completed = false
        PlaywireMobileAds.initialize(app, "1024", "example-app:1") { completed = true }
        return { completed }
    }

    @Test
    fun initializesFromEachBackendsServer() {
        // Each meta-data set is paired with the single path the server must receive. The default
        // and Ramp Staging both map to the same path.
        val backends = listOf(
            arrayOf<Pair<String, Any>>() to "/1024/apps/example-app/mobile_config.json",
            arrayOf<Pair<String, Any>>("PMInitBackend" to "Ramp", "PMInitRampEnvironment" to "Staging") to "/1024/apps/example-app/mobile_config.json",
            arrayOf<Pair<String, Any>>("PMInitBackend" to "S3") to "/mobile-config/1024/example-app/android/1.json",
            arrayOf<Pair<String, Any>>("PMInitBackend" to "Git", "PMInitGitBranch" to "main", "PMInitGitToken" to "t0k") to
                "/example-org/example-config/main/mobile-config/1024/example-app/android/1.json"
        )
        for ((metadata, path) in backends) {
            restart()
            // Emptying the cache forces a download, so each round records a request.
            app.cacheDir.listFiles()?.forEach { it.delete() }
            setMetadata(*metadata)
            assertTrue(path, idleUntil(initialize()))
            assertEquals(listOf(path), StubConfigServer.requestedPaths)
            assertEquals(true, PlaywireMobileAds.networkInitializationData["mock"])
            assertTrue(logged(PMNEventType.NetworkInitialization))
        }

        // Without a restart the library is still initialized, so this call is logged as a repeat
        // and its callback has not run.
        val again = initialize()
        assertTrue(logged(PMNEventType.SDKInitializationUserMultiple))
        assertFalse(again())
    }

    @Test
    fun laterStartAnswersFromTheCacheAndUpdatesItUnlessSkipped() {
        // The first start downloads the config, with no cache to use yet.
        assertTrue(idleUntil(initialize()))
        assertFalse(logged(PMNEventType.ConfigDataLoadingCacheUse))

        restart()
        val completed = initialize()
        // The second start completes without idling, answered from the cached file.
        assertTrue(completed())
        assertTrue(logged(PMNEventType.ConfigDataLoadingCacheUse))
        // The background refresh then rewrites the cache.
        assertTrue(idleUntil { logged(PMNEventType.ConfigDataLoadingCacheUpdate) })

        restart()
        // Skipping the cache means a fresh download and exactly one request.
        setMetadata("PMInitSkipCache" to true)
        assertTrue(idleUntil(initialize()))
        assertFalse(logged(PMNEventType.ConfigDataLoadingCacheUse))
        assertEquals(1, StubConfigServer.requestedPaths.size)
    }

    @Test
    fun configMissingOnTheServerIsABadRequestThatCompletesAndALaterCallRetries() {
        // The server has no config for this branch and answers with a 4xx. Initialization still
        // completes, but no network gets initialized.
        setMetadata("PMInitBackend" to "Git", "PMInitGitBranch" to "no-such-branch")
        assertTrue(idleUntil(initialize()))
        assertTrue(logged(PMNEventType.ConfigDataLoadingHttpBadRequest))
        assertFalse(logged(PMNEventType.NetworkInitialization))

        // No restart is needed: after the failed attempt a new call is accepted, not logged as a
        // repeat.
        setMetadata("PMInitBackend" to "Git", "PMInitGitBranch" to "main")
        assertTrue(idleUntil(initialize()))
        assertFalse(logged(PMNEventType.SDKInitializationUserMultiple))
        assertEquals(true, PlaywireMobileAds.networkInitializationData["mock"])
    }
}
