/*
 * Example app: initializes the library against the config server stand-in (stubs/), then shows a
 * banner view and presents an interstitial. Runs under Robolectric:
 *     mvn -q test-compile exec:exec@example
 */
package com.melrelix.playwiremobile.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melrelix.playwiremobile.PlaywireMobileAds
import com.melrelix.playwiremobile.idleUntil
import com.melrelix.playwiremobile.ads.PMAdLoaderBuilder
import com.melrelix.playwiremobile.ads.PMFullScreenAd
import com.melrelix.playwiremobile.rendering.PMBannerView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.StubConfigServer
import kotlin.system.exitProcess

/**
 * Lays out a vertical LinearLayout and, once the library has initialized, adds a banner and loads
 * and presents an interstitial.
 */
class ExampleActivity : Activity() {
    /**
     * Set by the interstitial callback; ExampleRun polls it to learn that the load finished with
     * an ad.
     */
    var interstitial: PMFullScreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(layout)

        // Loaders started before initialization completes are refused, so all ad work waits for
        // this callback.
        PlaywireMobileAds.initialize(this, "1024", "example-app:1") {
            val bannerView = PMBannerView(this, PMAdLoaderBuilder("banner").buildBannerAdLoader(this))
            // 50 dp is converted to pixels; for example, density 2.0 gives 100 px.
            layout.addView(bannerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt()))

            // with(this) sets the activity the interstitial is shown over; without one, the mock
            // interstitial's present does nothing.
            PMAdLoaderBuilder("interstitial").with(this).buildInterstitialAdLoader().load(this) { ad: PMFullScreenAd? ->
                interstitial = ad
                ad?.present()
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // Sends Android log output, PMNotifier events included, to standard output.
        ShadowLog.stream = System.out
        // The server must be up before the activity, since onCreate starts initialization; finally
        // stops it even when the run throws.
        StubConfigServer.start()
        try {
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            // Idles the main looper for up to five seconds until the callback stores a non-null
            // ad.
            idleUntil { activity.interstitial != null }
            // Runs any tasks still queued on the main looper before the view tree is printed.
            shadowOf(Looper.getMainLooper()).idle()
            println("The activity shows:")
            printView(activity.findViewById<View>(android.R.id.content)!!, "  ")
        } finally {
            StubConfigServer.stop()
        }
    }

    private fun printView(view: View, indent: String) {
        // Prints the class name, plus the quoted text for a TextView. Each nesting level adds two
        // spaces.
        println(indent + view.javaClass.simpleName + ((view as? TextView)?.let { " \"${it.text}\"" } ?: ""))
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { printView(group.getChildAt(it), "$indent  ") } }
    }
}

fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // Runs only ExampleRun.run, prints any failure traces, and exits with 0 on success or 1
    // otherwise.
    val result = JUnitCore().run(Request.method(ExampleRun::class.java, "run"))
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
