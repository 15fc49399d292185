/*
 * Loads banner ads through the base loader and keeps reloading them on a schedule. load stores the
 * result callback, which every later reload reuses. A failed load, or an impression of a non-video
 * ad, queues an automatic reload after autoTime seconds, up to autoMaxCount times. refresh queues
 * a manual reload after 100 ms if more than manualTime seconds have passed and manualMaxCount is
 * not reached, and the end of banner playback queues an uncounted reload.
 */
package com.melrelix.playwiremobile.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melrelix.playwiremobile.config.PMConfigUnitRefresh
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import com.melrelix.playwiremobile.util.TaskScheduler

class PMBannerAdLoader internal constructor(val context: Context, configuration: PMAdLoaderConfiguration) : PMAdLoader(configuration) {

    /**
     * Null until load is called, so results of reloads triggered before then are dropped.
     */
    private var onAdResult: ((PMBannerAd?) -> Unit)? = null
    private val taskScheduler = TaskScheduler()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var refreshConfig: PMConfigUnitRefresh
    private var lastRequestTimestamp: Long? = null
    private var lastManualRequestTimestamp: Long? = null
    private var autoCount: Int = 0
    private var manualCount: Int = 0

    init {
        // Falls back to the default refresh settings when the configuration unit or its refresh
        // entry is absent.
        refreshConfig = configUnit?.refresh ?: PMConfigUnitRefresh.Refresh.Default
    }

    fun load(onAdResult: (PMBannerAd?) -> Unit) {
        this.onAdResult = onAdResult
        internalLoad()
    }

    private fun internalLoad() {
        super.load(context = context) { network ->
            network?.let {
                val banner = it.asBanner(this)
                onAdResult?.invoke(banner)
            } ?: run {
                // A failure also counts against autoMaxCount, so repeated failures stop retrying
                // once the cap is hit.
                onAdResult?.invoke(null)
                scheduleAutoLoad()
            }
        }
    }

    /**
     * Requests a manual reload of the banner, subject to the configured refresh limits.
     */
    fun refresh() {
        scheduleManualLoad()
    }

    /**
     * Schedules the next automatic load once a non-video ad has been impressed.
     */
    override fun adImpressed(ad: PMAd) {
        if (!ad.isVideo) {
            scheduleAutoLoad()
        }
    }

    fun bannerAdFinishedPlaying(banner: PMBannerAd) {
        scheduleLoad(100)
    }

    private fun scheduleAutoLoad() {
        if (autoCount < refreshConfig.autoMaxCount) {
            autoCount++
            scheduleLoad(refreshConfig.autoTime * 1000L)
        } else {
            PMNotifier.notify(
                event = PMNEvent(type = PMNEventType.AdLoadingRefreshAutoCountReached),
                detail = mapOf("ad unit" to configuration.adUnitName)
            )
        }
    }

    private fun scheduleManualLoad() {
        // Manual refreshes are capped by manualMaxCount, automatic ones by autoMaxCount.
        if (manualCount < refreshConfig.manualMaxCount) {
            // With no earlier manual refresh the baseline is 0, so the elapsed time spans the
            // whole epoch and the first refresh passes the time check.
            val lastRequestTimestamp = lastManualRequestTimestamp ?: 0L
            val now = System.currentTimeMillis()
            // Whole seconds, truncated: 5,900 ms gives 5, so with manualTime 5 a refresh needs at
            // least 6,000 ms.
            val elapsedTime = (now - lastRequestTimestamp) / 1000

            if (elapsedTime > refreshConfig.manualTime) {
                lastManualRequestTimestamp = now
                manualCount++
                scheduleLoad(100)
            } else {
                PMNotifier.notify(
                    event = PMNEvent(type = PMNEventType.AdLoadingUserRefreshManualSoon),
                    detail = mapOf("ad unit" to configuration.adUnitName)
                )
            }
        } else {
            PMNotifier.notify(
                event = PMNEvent(type = PMNEventType.AdLoadingRefreshManualCountReached),
                detail = mapOf("ad unit" to configuration.adUnitName)
            )
        }
    }

    private fun scheduleLoad(after: Long) {
        taskScheduler.scheduleTask(after) {
            // The scheduled task posts to the main looper so internalLoad always runs on the main
            // thread. A refresh clears launched, which only refuses an app's second load call.
            mainHandler.post { launched = false; internalLoad() }
        }
    }
}
