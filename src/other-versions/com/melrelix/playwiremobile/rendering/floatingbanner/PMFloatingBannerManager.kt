/*
 * Owns one floating banner view, loads an ad into it and chooses how the view is placed. The init
 * block routes the view's touches to the current strategy and starts loading, and each loaded ad
 * replaces the previous one through updateBanner. Placement goes through layout, which releases
 * the old strategy before applying the new one. Clearing the delegate schedules a full reset one
 * second later, which setting a new delegate cancels.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import com.melrelix.playwiremobile.ads.PMAdLoaderBuilder
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdLoader
import com.melrelix.playwiremobile.rendering.PMAdPlayerView

class PMFloatingBannerManager(private var bannerLoader: PMBannerAdLoader) {
    /**
     * The size is in dp, and CorneredStrategy converts it to pixels. It falls back to 200x100
     * until an ad with a configured size arrives.
     */
    internal var floatingSize = Default.size
    internal var floatingView: PMFloatingView = PMFloatingView(context = bannerLoader.context)
    internal var banner: PMBannerAd? = null
    private var bannerView: View? = null
    private var strategy: PMFloatingBannerStrategy? = null

    private var autoCloseHandler = Handler(Looper.getMainLooper())
    private var autoCloseAction: Runnable? = null

    private var isBannerReady = false

    private var _delegate: PMFloatingBannerManagerDelegate? = null
    var delegate: PMFloatingBannerManagerDelegate?
        get() = _delegate
        set(value) {
            // The old delegate is told it is resigning before the replacement, or the pending
            // reset, takes effect.
            _delegate?.floatingManagerResignBeingDelegate(this)
            if (value == null) {
                // Reset after a delay unless a new delegate is set in the meantime.
                autoCloseAction = Runnable {
                    _delegate = null
                    reset()
                }.also { autoCloseHandler.postDelayed(it, 1000L) }
            } else {
                autoCloseAction?.run { autoCloseHandler.removeCallbacks(this) }
                _delegate = value
                _delegate?.floatingManagerStartBeingDelegate(this)
            }
        }

    constructor(context: Context, adUnitName: String) : this(PMAdLoaderBuilder(adUnitName).buildBannerAdLoader(context))

    init {
        // With no strategy, touches are reported as unhandled.
        floatingView.onTouchEventHandler = { event -> strategy?.isPanHandled(event) ?: false }

        bannerLoader.load { ad -> updateBanner(ad) }
    }

    fun layoutSuperimposed(targetView: View, animated: Boolean = false) {
        val strategy = SuperimposeStrategy(this, targetView)
        layout(strategy, animated)
    }

    fun layoutCornered(corner: FloatingBannerCorner, options: Set<FloatingBannerCorner>, animated: Boolean = false) {
        // The set union guarantees the starting corner is always a snap target, and adding it
        // twice changes nothing.
        val strategy = CorneredStrategy(this, corner, options + corner)
        layout(strategy, animated)
    }

    private fun layout(strategy: PMFloatingBannerStrategy, animated: Boolean = false) {
        this.strategy?.release()
        this.strategy = strategy

        this.strategy?.apply(animated)
    }

    private fun updateBanner(banner: PMBannerAd?) {
        // The previous ad is cleaned up and its view removed before the new one is attached, so
        // the floating view holds at most one ad view.
        this.banner?.run {
            cleanup()
            bannerView?.run { floatingView.removeView(this) }
            floatingView.cleanup()
        }
        this.banner = banner
        this.bannerView = banner?.adView
        val size = banner?.adLoader?.configUnit?.size?.let { Size(it.width, it.height) } ?: Default.size

        if (bannerView != null) {
            floatingSize = size

            (bannerView as? PMAdPlayerView)?.delegate = floatingView

            val layoutParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

            bannerView?.run {
                layoutParams = layoutParam
                floatingView.addView(this)
            }
        } else {
            // A null ad or an ad without a view hides the banner. The delegate is still told the
            // result below.
            hide()
        }

        delegate?.floatingManagerLoadResult(this, banner)
    }

    fun isVisible() = floatingView.visibility == View.VISIBLE
    private fun isBannerReady() = banner != null

    private fun setVisible(newVisibleStatus: Boolean) {
        // The view shows only when a strategy, a banner and a show request are all present. For
        // example, show() before any layout call leaves the view invisible.
        val viewIsHidden = (strategy == null || !isBannerReady() || !newVisibleStatus)

        // Compares the resulting visibility against the current one, so repeated calls do not
        // notify the delegate twice.
        if (isVisible() == !viewIsHidden) return

        floatingView.visibility = if (viewIsHidden) View.INVISIBLE else View.VISIBLE
        if (!viewIsHidden) {
            floatingView.requestLayout()
        }

        _delegate?.floatingManagerViewVisibilityChange(this, !viewIsHidden)
    }

    fun reset() {
        // The strategy is cleared first so hide() cannot leave the view visible.
        // updateBanner(null) then hides again as a no-op and notifies the delegate with null
        // before the loader learns the old ad has finished.
        strategy = null
        hide()

        banner?.run {
            updateBanner(null)
            bannerLoader.bannerAdFinishedPlaying(this)
        }
    }

    fun show() {
        setVisible(true)
    }

    fun hide() {
        setVisible(false)
    }

    fun pause() {
        (bannerView as? PMAdPlayerView)?.pause()
    }

    fun resume() {
        (bannerView as? PMAdPlayerView)?.resume()
    }

    object Default {
        val size = Size(200, 100)
    }
}
