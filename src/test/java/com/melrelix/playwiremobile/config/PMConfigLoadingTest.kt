/*
 * Exercises each config loader with fake executors, loaders and schedulers. The HTTP loader maps a
 * status, body or exception to a data and retriable pair. The cached loader answers from a cache
 * shared across instances and then refreshes it. The retrier retries only retriable failures, and
 * only up to its count. The scheduler runs overlapping tasks, and a config loader stays reachable
 * until its data arrives.
 */
package com.melrelix.playwiremobile.config

import android.os.Looper
import com.melrelix.playwiremobile.app
import com.melrelix.playwiremobile.dataLoaderOf
import com.melrelix.playwiremobile.logged
import com.melrelix.playwiremobile.notifier.PMNEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PMConfigLoadingTest {
    /**
     * Runs one load and returns what its handler received. The main looper is drained first so
     * callbacks posted there have run, and the !! fails the test if no callback came.
     */
    private fun load(loader: PMDataLoaderInterface): Pair<String?, Boolean> {
        var result: Pair<String?, Boolean>? = null
        loader.loadConfigData { data, retriable -> result = data to retriable }
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun httpLoaderMapsEachResponse() {
        // Each case is an executor answer (status, body, exception), the expected pair, and the
        // event that must be logged. An exception with no status is retriable, 404 is not, 503 is,
        // and 200 returns the body as final.
        val cases = listOf(
            Triple(Triple(null, null, IOException("offline")), null to true, PMNEventType.ConfigDataLoadingHttpNoNetwork),
            Triple(Triple(404, null, null), null to false, PMNEventType.ConfigDataLoadingHttpBadRequest),
            Triple(Triple(503, null, null), null to true, PMNEventType.ConfigDataLoadingHttpBadResponse),
            Triple(Triple(200, "{}", null), "{}" to false, null)
        )
        for ((response, expected, event) in cases) {
            ShadowLog.reset()
            val loader = PMHttpDataLoader(PMS3RequestBuilder("1024", "example-app", "1"))
            // The executor answers at once from the case, so no request leaves the test.
            loader.executor = object : PMConfigLoaderExecutorInterface {
                override fun requestConfigFile(url: URL, handler: (statusCode: Int?, result: String?, exception: Exception?) -> Unit) =
                    handler(response.first, response.second, response.third)
            }
            assertEquals(expected, load(loader))
            event?.let { assertTrue(it.name, logged(it)) }
        }
    }

    @Test
    fun cachedLoaderAnswersFromCacheThenRefreshesIt() {
        // An empty cache passes the first loader's answer through and stores "v1" without logging
        // cache use. The next instance answers "v1" from the cache and logs the refresh from its
        // second loader. The fourth load then sees the stored "v2".
        assertEquals(null to true, load(PMCachedDataLoader(app, dataLoaderOf(null, true), dataLoaderOf("unused"))))
        assertEquals("v1" to false, load(PMCachedDataLoader(app, dataLoaderOf("v1"), dataLoaderOf("unused"))))
        assertFalse(logged(PMNEventType.ConfigDataLoadingCacheUse))
        ShadowLog.reset()

        assertEquals("v1" to false, load(PMCachedDataLoader(app, dataLoaderOf("unused"), dataLoaderOf("v2"))))
        assertTrue(logged(PMNEventType.ConfigDataLoadingCacheUse))
        assertTrue(logged(PMNEventType.ConfigDataLoadingCacheUpdate))
        assertEquals("v2" to false, load(PMCachedDataLoader(app, dataLoaderOf(null), dataLoaderOf(null))))
    }

    @Test
    fun retrierRetriesRetriableFailuresUpToItsCount() {
        var calls = 0
        // Each fake call bumps the shared counter and returns "data" only on call succeedOnCall.
        // The retrier is built with 3 and 20, and the assertions show at most three calls.
        fun retrier(succeedOnCall: Int, retriable: Boolean) = PMDataLoaderRetrier(object : PMDataLoaderInterface {
            override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) =
                (++calls).let { handler(if (it == succeedOnCall) "data" else null, retriable) }
        }, 3, 20).apply {
            // Runs each scheduled retry at once, so the whole retry chain finishes inside load
            // without waiting.
            taskScheduler = object : PMTaskSchedulerInterface {
                override fun scheduleTask(interval: Long, task: () -> Unit) = task()
            }
        }

        assertEquals("data" to false, load(retrier(succeedOnCall = 3, retriable = true)))
        assertEquals(3, calls)
        calls = 0
        // Success would need a fourth call, so after three failures the retrier gives up and
        // reports null as not retriable.
        assertEquals(null to false, load(retrier(succeedOnCall = 4, retriable = true)))
        assertEquals(3, calls)
        calls = 0
        // A non-retriable failure is passed on after the first call, with no retry.
        assertEquals(null to false, load(retrier(succeedOnCall = 2, retriable = false)))
        assertEquals(1, calls)
    }

    @Test
    fun taskSchedulerRunsATaskScheduledWhileAnotherIsPending() {
        // The second task is scheduled while the first is still pending. The latch needs both to
        // run, so a new task must not cancel the earlier one.
        val ran = CountDownLatch(2)
        val scheduler = PMTaskScheduler()
        scheduler.scheduleTask(50) { ran.countDown() }
        scheduler.scheduleTask(150) { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun configLoaderStaysAliveUntilItsDataArrives() {
        // The fake loader only keeps the handler. Nothing in the test keeps the PMConfigLoader
        // itself, so the GC passes check that the loader is not collected before deliver runs.
        var deliver: ((String?, Boolean) -> Unit)? = null
        val pending = object : PMDataLoaderInterface {
            override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) { deliver = handler }
        }
        var config: PMConfig? = null
        PMConfigLoader(pending, PMConfigParser()).loadConfig { config = it }
        repeat(3) { System.gc(); Thread.sleep(20) }

        deliver!!("{}", false)
        assertNotNull(config)
    }
}
