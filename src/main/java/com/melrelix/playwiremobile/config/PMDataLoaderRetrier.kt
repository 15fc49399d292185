/*
 * Wraps another data loader and repeats failed loads after a fixed delay, up to count attempts in
 * all.
 */
package com.melrelix.playwiremobile.config

import java.lang.ref.WeakReference

class PMDataLoaderRetrier(
    private val dataLoader: PMDataLoaderInterface,
    private val count: Int,
    private val timeInterval: Long
) : PMDataLoaderInterface {
    private var loadCount: Int = 0
    internal var taskScheduler: PMTaskSchedulerInterface = PMTaskScheduler()

    override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) {
        // Each new load starts its own attempt count.
        loadCount = 1
        innerLoad(handler)
    }

    private fun innerLoad(handler: (data: String?, retriable: Boolean) -> Unit) {
        // The retrier is held weakly so a pending load does not keep it alive. If it has been
        // collected, the handler is never called.
        val weakReference = WeakReference(this)
        dataLoader.loadConfigData { data, retriable ->
            weakReference.get()?.handleResults(data, retriable, handler)
        }
    }

    // Retries retriable failures until the attempt count is reached, then reports failure.
    private fun handleResults(data: String?, retriable: Boolean, handler: (data: String?, retriable: Boolean) -> Unit) {
        if (data != null) {
            handler(data, false)
            return
        }
        // With count 3, attempts 1 and 2 reschedule and the third failure reports null. Results
        // passed on always carry retriable false.
        if (retriable && loadCount < count) {
            loadCount += 1
            val weakReference = WeakReference(this)
            taskScheduler.scheduleTask(timeInterval) {
                weakReference.get()?.innerLoad(handler)
            }
            return
        }
        handler(null, false)
    }
}
