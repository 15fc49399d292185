/*
 * Moves one presenter's banner between an inline container and a floating overlay pinned to a
 * screen corner, and tracks where it shows with FloatingBannerState. Assigning inlineView drives
 * the transitions: the current state decides whether the presenter's bannerHolder is swapped, the
 * floating view is laid over a container, or the banner is cornered. initializeState rebuilds the
 * state from the presenter whenever its banner changes. setupBannerDelegate then routes banner and
 * player callbacks to the presenter while inline and to this object while cornered, where
 * full-screen presses and playback end are passed to the floating view.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

import android.view.View
import android.view.ViewGroup
import com.melrelix.playwiremobile.ads.PMAd
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdDelegate
import com.melrelix.playwiremobile.rendering.PMAdPlayerView
import com.melrelix.playwiremobile.rendering.PMAdPlayerViewDelegate
import com.melrelix.playwiremobile.rendering.PMAdViewPresenter
import com.melrelix.playwiremobile.rendering.PMAdViewPresenterDelegate

class PMFloatingBanner(
    private val presenter: PMAdViewPresenter,
    private val floatingView: PMFloatingView
) : PMAdViewPresenterDelegate,
    PMBannerAdDelegate,
    PMAdPlayerViewDelegate {
    /**
     * Starts as PREPARING, but init recomputes it from the presenter right away.
     */
    private var state: FloatingBannerState = FloatingBannerState.PREPARING
    /**
     * Used only when an inline banner loses its container with no replacement.
     */
    var preferredCorner: FloatingViewCorner = FloatingViewCorner.BOTTOM_RIGHT
    private var _inlineView: ViewGroup? = null
    var inlineView: ViewGroup?
        get() = _inlineView
        set(newInlineView) {
            // Assigning the same container again makes no transition and leaves delegates
            // untouched.
            if (_inlineView == newInlineView) {
                return
            }
            when (state) {
                FloatingBannerState.PREPARING -> {
                    // Nothing is loaded yet
                    // if there is an ad, it will use the inline view the next time it is initialized
                    presenter.bannerHolder = newInlineView
                }
                FloatingBannerState.PREPARED -> {
                    // A banner is prepared, if we now have an inline view,
                    // perform a standard inline transition
                    presenter.bannerHolder = newInlineView
                    // Only a non-null container moves PREPARED to INLINE; assigning null here just
                    // clears bannerHolder and stays PREPARED.
                    newInlineView?.let {
                        state = FloatingBannerState.INLINE
                        (presenter.banner?.adView as? PMAdPlayerView)?.delegate = presenter
                    }
                }
                FloatingBannerState.INLINE -> {
                    // With no previous container stored, nothing changes here, though _inlineView
                    // is still updated at the end.
                    _inlineView?.let {
                        // a banner is displaying inline
                        // transition it out, making the floating view visible again
                        // then, if we have a new inline view, transition it in
                        floatingView.visibility = View.VISIBLE
                        // Laid over the old container first, matching where the banner was last
                        // shown.
                        floatingView.layoutSuperimposed(it)
                        if (newInlineView != null) {
                            presenter.bannerHolder = newInlineView
                            floatingView.layoutSuperimposed(newInlineView)
                            // Hidden again once it sits over the new container, as the banner
                            // shows inline there.
                            floatingView.visibility = View.INVISIBLE
                        } else {
                            // With no new container, the floating view itself becomes the holder
                            // and moves to preferredCorner, BOTTOM_RIGHT unless changed.
                            presenter.bannerHolder = floatingView
                            floatingView.layoutCornered(preferredCorner)
                            state = FloatingBannerState.CORNERED
                            // Runs after the state becomes CORNERED, so callbacks switch from the
                            // presenter to this object.
                            setupBannerDelegate()
                        }
                    }
                }
                FloatingBannerState.CORNERED -> {
                    // only transition out when we have a new inline view
                    if (newInlineView != null) {
                        // A null container while CORNERED changes nothing, so the banner stays in
                        // its corner.
                        floatingView.layoutSuperimposed(newInlineView)
                        floatingView.visibility = View.INVISIBLE
                        state = FloatingBannerState.INLINE
                        // The state is set first so that setupBannerDelegate hands callbacks back
                        // to the presenter.
                        setupBannerDelegate()
                        presenter.bannerHolder = newInlineView
                    }
                }
            }
            // Stored last so the INLINE branch above can still read the old container.
            _inlineView = newInlineView
        }

    init {
        // Banner changes then reach didChangeAdPresenterBanner, which reruns initializeState.
        presenter.delegate = this
        floatingView.visibility = View.INVISIBLE
        initializeState()
    }

    /**
     * Advances the state as far as the presenter allows. For example, with a banner and
     * bannerHolder equal to floatingView, it steps PREPARING, PREPARED, INLINE, CORNERED and shows
     * the floating view.
     */
    private fun initializeState() {
        state = FloatingBannerState.PREPARING
        floatingView.visibility = View.INVISIBLE
        presenter.banner ?: return
        state = FloatingBannerState.PREPARED
        presenter.bannerHolder ?: return
        state = FloatingBannerState.INLINE
        // Wired for INLINE first and rewired below if the holder is the floating view.
        setupBannerDelegate()
        if (presenter.bannerHolder != floatingView) {
            return
        }
        floatingView.visibility = View.VISIBLE
        state = FloatingBannerState.CORNERED
        setupBannerDelegate()
    }

    /**
     * PREPARING and PREPARED clear both delegates to null.
     */
    private fun setupBannerDelegate() {
        val banner = presenter.banner
        val adPlayerView = banner?.adView as? PMAdPlayerView
        if (state == FloatingBannerState.INLINE) {
            adPlayerView?.delegate = presenter
            banner?.delegate = presenter
        } else if (state == FloatingBannerState.CORNERED) {
            adPlayerView?.delegate = this
            banner?.delegate = this
        } else {
            adPlayerView?.delegate = null
            banner?.delegate = null
        }
    }

    fun cleanup() {
        presenter.cleanup()
        floatingView.visibility = View.INVISIBLE
        floatingView.cleanup()
        // Reset before clearing inlineView, so the setter takes the PREPARING branch and only sets
        // bannerHolder to null.
        state = FloatingBannerState.PREPARING
        inlineView = null
    }

    override fun didChangeAdPresenterBanner(
        presenter: PMAdViewPresenter,
        oldBanner: PMBannerAd?,
        newBanner: PMBannerAd?
    ) {
        // When a banner is removed, the holder returns to the stored inline container, so a later
        // banner is placed there.
        if (oldBanner != null && newBanner == null) {
            presenter.bannerHolder = _inlineView
        }
        initializeState()
    }

    override fun adImpressed(ad: PMAd) {
    }

    override fun adClicked(ad: PMAd) {
    }

    /**
     * Handled only while cornered; inline, these callbacks go to the presenter instead.
     */
    override fun fullScreenPressed(adPlayerView: PMAdPlayerView) {
        if (state == FloatingBannerState.CORNERED) {
            floatingView.resolveFullScreen()
        }
    }

    override fun bannerAdFinishedPlaying(banner: PMBannerAd) {
        // Leaves full screen only for a cornered banner.
        if (state == FloatingBannerState.CORNERED) {
            floatingView.exitFullScreen()
        }
    }

    /**
     * Close presses get no handling here.
     */
    override fun closePressed(adPlayerView: PMAdPlayerView) {
    }
}
