package com.melrelix.playwiremobile.rendering

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.melrelix.playwiremobile.ads.PMAd
import com.melrelix.playwiremobile.ads.PMAdLoaderBuilder
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdDelegate
import com.melrelix.playwiremobile.ads.PMBannerAdLoader

class PMAdViewPresenter(private val bannerLoader: PMBannerAdLoader) :
	PMBannerAdDelegate, PMAdPlayerViewDelegate, DefaultLifecycleObserver {

	/**
	 * Convenience constructor that builds the banner loader from an ad unit name.
	 *
	 * @param context Context - from where this object will be created or configured
	 * @param adUnitName String - adUnit name
	 */
	constructor(context: Context, adUnitName: String) :
			this(PMAdLoaderBuilder(adUnitName).buildBannerAdLoader(context))

	/**
	 * The load callback may run before a holder is set; updateBanner then only stores the banner,
	 * and setting bannerHolder presents it later.
	 */
	init {
		//initializing view presenter will request for an ad
		bannerLoader.load {
			updateBanner(it)
		}

		// Pause and resume are only forwarded when the loader's context is an AppCompatActivity;
		// other contexts get no lifecycle observer.
		val owner = this.bannerLoader.context as? AppCompatActivity
		owner?.lifecycle?.addObserver(this)
	}

	/**
	 *  When a bannerHolder is set a banner had been already received, we attempt to present the
	 *  new bannerHolder with the banner control view.
	 */
	var bannerHolder: ViewGroup? = null
		set(newBannerHolder) {
			//first handle removal of the banner (if any)
			val oldBannerHolder = field
			field = newBannerHolder

			banner?.let { b ->
				//start context change by notifying the ad
				val isContextChange = field != null && oldBannerHolder != null
				oldBannerHolder?.let {
					if (isContextChange) {
						b.willStartContextChange()
					}
					//remove ad from the old banner holder
					remove(b.adView)

					(it as? PMAdViewPresenterViewHolder)?.didEndPresentingAd(this, false)
				}

				//add the ad into the new banner holder
				field?.let { nbh ->

					(nbh as? PMAdViewPresenterViewHolder)?.willStartPresentingAd(this, false)

					// The ad view is detached from the old holder before this, since a view can
					// have only one parent.
					present(b.adView, nbh)
					if (isContextChange) {
						b.didEndContextChange()
					}
				}
			}
		}

	/**
	 * holds the actual banner view that has nested the ad player view
	 */
	var banner: PMBannerAd? = null
		private set

	/**
	 * Order matters: the old view is removed and the holder told before the new one is added, and
	 * the delegate hears last, after the views are in place.
	 */
	private fun updateBanner(newBanner: PMBannerAd?) {
		val oldBanner = banner
		banner = newBanner

		bannerHolder?.let {
			//form the bannerHolder we remove the old banner ad
			oldBanner?.let { ob ->
				remove(ob.adView)
				//let the holder know whether a new banner follows
				(it as? PMAdViewPresenterViewHolder)?.didEndPresentingAd(this, newBanner != null)
			}

			newBanner?.let { b ->
				//into the bannerHolder we now add the new banner ad
				//let the holder know we are starting to present a new ad
				val refresh = oldBanner != null
				(it as? PMAdViewPresenterViewHolder)?.willStartPresentingAd(this, refresh)
				present(b.adView, it)
			}
		}

		//finally let the delegate know about the banner change
		delegate?.didChangeAdPresenterBanner(this, oldBanner, newBanner)
	}

	/**
	 * [PMAdViewPresenterDelegate] for controlling this instance of [PMAdViewPresenter]
	 */
	var delegate: PMAdViewPresenterDelegate? = null

	/**
	 * Only leaves fullscreen; the next fullscreen press enters it again.
	 */
	override fun bannerAdFinishedPlaying(banner: PMBannerAd) = exitFullscreen()

	/**
	 * nothing to do here
	 */
	override fun adImpressed(ad: PMAd) {}

	/**
	 * nothing to do here
	 */
	override fun adClicked(ad: PMAd) {}

	override fun closePressed(adPlayerView: PMAdPlayerView) { /* nothing to do... */ }

	override fun fullScreenPressed(adPlayerView: PMAdPlayerView) = resolveFullScreen()

	override fun onPause(owner: LifecycleOwner) {
		super.onPause(owner)
		(banner?.adView as? PMAdPlayerView)?.pause()
	}

	override fun onResume(owner: LifecycleOwner) {
		super.onResume(owner)
		(banner?.adView as? PMAdPlayerView)?.resume()
	}

	private fun remove(bannerView: ViewGroup) {
		(bannerView.parent as? ViewGroup)?.removeView(bannerView)
	}

	/**
	 * MATCH_PARENT fills the holder; these RelativeLayout params also serve other holders, since
	 * they extend the base margin params.
	 */
	private fun present(bannerView: ViewGroup, bannerHolder: ViewGroup) {
		val layoutParams = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		)
		bannerView.layoutParams = layoutParams
		bannerHolder.addView(bannerView)
	}

	/**
	 * Clearing the holder first removes the ad view from it while banner is still set, so the
	 * setter can find it.
	 */
	fun cleanup() {
		banner?.cleanup()
		(bannerLoader.context as? AppCompatActivity)?.lifecycle?.removeObserver(this)

		bannerHolder = null
		banner = null
	}

	private var isFullScreen = false
	private var windowManager: WindowManager? = null

	/**
	 * Each call toggles between the holder and a separate window; all three of holder, context and
	 * banner must exist or nothing happens.
	 */
	internal fun resolveFullScreen() {
		//we need a bannerHolder
		val bannerHolder = this.bannerHolder ?: return
		//and a context to start working on fullscreen
		val context = bannerHolder.context
		//we need a banner to work full screen
		val banner = this.banner ?: return

		//FULLSCREEN -> REGULAR
		if (isFullScreen) {
			//regular view comes back
			banner.willStartContextChange() //removing this window!
			//remove it brutally
			windowManager?.removeViewImmediate(banner.adView)
			//add it again, since we have the previous bannerHolder add it into that
			present(banner.adView, bannerHolder)
			banner.didEndContextChange()
			isFullScreen = false
		} else { //REGULAR -> FULLSCREEN
			//we need a window manager to display our fullscreen
			windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
			val params = WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			)
			params.gravity = Gravity.TOP or Gravity.START

			//remove from the current view chain
			banner.willStartContextChange()
			(banner.adView.parent as? ViewGroup)?.removeView(banner.adView)
			windowManager?.addView(banner.adView, params)
			banner.didEndContextChange()
			isFullScreen = true
		}
	}

	/**
	 * Also drops the window manager, puts the ad view back into the holder and clears isFullScreen.
	 */
	internal fun exitFullscreen() {
		if (!isFullScreen) return
		val banner = this.banner ?: return
		windowManager?.removeViewImmediate(banner.adView)
		windowManager = null
		bannerHolder?.let { present(banner.adView, it) }
		isFullScreen = false
	}
}
