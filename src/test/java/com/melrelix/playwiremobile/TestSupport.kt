package com.melrelix.playwiremobile

import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.melrelix.playwiremobile.ads.PMAdLoaderBuilder
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.config.PMConfigLoader
import com.melrelix.playwiremobile.config.PMConfigParser
import com.melrelix.playwiremobile.config.PMDataLoaderInterface
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A config with a filling mock network, and a unit whose only network has no adapter. */
const val CONFIG = """{"app":{},"networks":{"mock":{"type":"Mock"},"absent":{"type":"Vast"}},"units":[
 {"name":"banner","size":{"width":320,"height":50},"refresh":{"manualTime":0,"manualMaxCount":2},"networks":[{"name":"mock"}]},
 {"name":"unfilled","networks":[{"name":"absent","vast":{"url":"https://vast.example/ad.xml"}}]},
 {"name":"interstitial","timeToClose":1,"networks":[{"name":"mock"}]},
 {"name":"auto","refresh":{"autoTime":0,"autoMaxCount":1},"networks":[{"name":"mock"}]}]}"""

/**
 * The application of the running Robolectric test.
 */
val app get() = RuntimeEnvironment.getApplication()

/** Forgets an earlier initialization, as a fresh start of the app would. */
fun resetAds() {
    // Clears private static fields by reflection. Renaming either field makes this throw.
    for (name in listOf("config", "dispatchGroup")) {
        PlaywireMobileAds::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    PlaywireMobileAds.networkAdapters.clear()
    PlaywireMobileAds.networkInitializationData.clear()
    // Later initializations use the default loader again.
    PlaywireMobileAds.testingConfigLoaderProvider = null
}

fun dataLoaderOf(data: String?, retriable: Boolean = false) = object : PMDataLoaderInterface {
    // Answers before loadConfigData returns.
    override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) = handler(data, retriable)
}

/** Initializes the library from this config text through a real PMConfigLoader, without a download. */
fun initializeWith(json: String) {
    resetAds()
    // Completion is expected before initialize returns, since no looper is run here.
    PlaywireMobileAds.testingConfigLoaderProvider = { _, _ -> PMConfigLoader(dataLoaderOf(json), PMConfigParser()) }
    var completed = false
    PlaywireMobileAds.initialize(app, "1024", "example-app:1") { completed = true }
    assertTrue(completed)
}

/** Sets the app manifest's meta-data, as an app declares it. */
fun setMetadata(vararg entries: Pair<String, Any>) {
    // Replaces the whole bundle, so keys from an earlier call do not carry over.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
        Bundle().apply { entries.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) } }
}

/** Runs the main looper until the condition holds, for up to five seconds; tells whether it held. */
fun idleUntil(condition: () -> Boolean): Boolean {
    // 500 rounds of 10 ms sleep give about five seconds, plus the time spent idling.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        // Checked after each idle, so it returns as soon as the work posted so far makes it true.
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

/** Loads one banner as an app does, waiting for its result. */
fun loadBanner(unit: String, context: Context = app, configure: (PMAdLoaderBuilder) -> PMAdLoaderBuilder = { it }): PMBannerAd? {
    var result: PMBannerAd? = null
    var done = false
    // configure may adjust the builder before the loader is built.
    configure(PMAdLoaderBuilder(unit)).buildBannerAdLoader(context).load { result = it; done = true }
    assertTrue(idleUntil { done })
    return result
}

/**
 * Matching "Name (" keeps a name that is a prefix of another from matching it.
 */
fun logged(type: PMNEventType) = ShadowLog.getLogsForTag(PMNotifier.TAG).any { it.msg.startsWith("${type.name} (") }
