/*
 * Builds a black ad player: a container for the ad content with overlay controls (mute toggle, ad
 * icon, countdown text and loading spinner), plus a round countdown close button in fullscreen or
 * a fullscreen icon in the miniplayer. The constructor creates the child views in setupLayout and
 * then positions them with setupLayoutRules, which reads the views setupLayout made, so that order
 * must hold. Until the view first appears fully on screen, each draw checks its visibility; on
 * success it reports an impression to the ad and starts the content. Control visibility follows
 * showControls and showClose, and the loading spinner hides itself after at most loadingMaxTime.
 * Subclasses fill in the open hooks for mute, content start, pause and resume.
 */
package com.melrelix.playwiremobile.rendering

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrelix.playwiremobile.R
import com.melrelix.playwiremobile.ads.PMAd
import com.melrelix.playwiremobile.ads.PMBannerAd
import java.util.Timer
import java.util.TimerTask

/**
 * Common view for Ad Content
 *
 * @property ad is Current [PMAd] to show.
 */
open class PMAdPlayerView(context: Context, val ad: PMAd, val layout: Layout.Type) :
  RelativeLayout(context) {

  /**
   * Sizes and margins are in dp and pass through dpToPx before use; timeToCloseDefault is in
   * seconds and loadingMaxTime in milliseconds.
   */
  companion object Layout {

    /**
     * Specifies the layout type.
     */
    enum class Type {
      FULLSCREEN, MINIPLAYER
    }

    object Portrait {
      const val horizontalMargin = 10
      const val verticalMargin = 50
      const val adContainerVerticalMargin = 8
    }

    object Landscape {
      const val horizontalMargin = 45
      const val verticalMargin = 8
      const val adContainerVerticalMargin = 8
    }

    object Banner {
      const val margin = 8
    }

    /**
     * Used for both width and height, so the close and mute buttons are square.
     */
    const val buttonWidth = 24
    const val adIconWidth = 25
    const val adIconHeight = 20
    const val adIconWidth_mini = 16
    const val adIconHeight_mini = 12
    const val timeToCloseDefault = 15

    const val loadingMaxTime: Long = 5000
  }

  private lateinit var loadingView: LoadingView
  private var loadingTimer: Timer? = null

  lateinit var adContentContainer: RelativeLayout
  internal var delegate: PMAdPlayerViewDelegate? = null
  private lateinit var countdownTextView: TextView
  private lateinit var muteButton: CheckBox
  private lateinit var adImageView: ImageView
  internal var countdownCloseButton: CountdownCloseButton? = null
  private var fullscreenIcon: ImageView? = null
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Set once the view has been seen fully, so the impression is reported at most once per instance
   * and draw stops checking.
   */
  private var impressed = false

  /**
   * The setter reapplies visibility to every control at once.
   */
  var showControls: Boolean = true
    set(value) {
      field = value
      setControls()
    }

  var showClose: Boolean = true
    set(value) {
      field = value
      setControls()
    }

  /**
   * Milliseconds: the configured seconds times 1000, or 15000 when the config unit or its value is
   * null; a configured 5 gives 5000.
   */
  val timeToClose: Int
    get() {
      val configUnitTimeToClose = ad.adLoader.configUnit?.timeToClose
      return (configUnitTimeToClose ?: timeToCloseDefault) * 1000
    }

  /**
   * These open methods run from this constructor, so a subclass override runs before that
   * subclass's own properties are initialized.
   */
  init {
    setupLayout()
    setupLayoutRules(resources.configuration.orientation)
  }

  /**
   * View ids are generated so that the RelativeLayout rules in setupLayoutRules can refer to
   * sibling views; views added later draw above earlier ones.
   */
  open fun setupLayout() {

    setBackgroundColor(Color.BLACK)

    adContentContainer = RelativeLayout(context)
    loadingView = LoadingView(context)
    loadingView.id = View.generateViewId()
    loadingView.visibility = INVISIBLE
    adImageView = ImageView(context)
    adImageView.setImageResource(R.drawable.ad_icon)
    adImageView.id = View.generateViewId()
    countdownTextView = TextView(context)
    countdownTextView.text = ""
    countdownTextView.setTextColor(Color.WHITE)
    countdownTextView.gravity = Gravity.CENTER
    val muteIcon = when (layout) {
      Type.FULLSCREEN -> R.drawable.volume_mute_icon
      Type.MINIPLAYER -> R.drawable.volume_mute_icon_mini
    }
    val lowVolumeIcon = when (layout) {
      Type.FULLSCREEN -> R.drawable.volume_low_icon
      Type.MINIPLAYER -> R.drawable.volume_low_icon_mini
    }
    muteButton = CheckBox(context)
    muteButton.id = View.generateViewId()
    muteButton.setButtonDrawable(lowVolumeIcon)
    // Runs on every checked change, including programmatic isMuted writes, so the icon always
    // matches the state.
    muteButton.setOnCheckedChangeListener { button, isChecked ->
      val buttonDrawable = if (isChecked) muteIcon else lowVolumeIcon
      button.setButtonDrawable(buttonDrawable)
    }
    // The CheckBox toggles before its click listener runs, so onMutePressed already sees the new
    // isMuted; programmatic changes never reach it.
    muteButton.setOnClickListener { onMutePressed() }

    addView(adContentContainer)
    addView(adImageView)
    addView(countdownTextView)
    addView(muteButton)
    addView(loadingView)

    // Only the miniplayer gets the fullscreen icon, and its clicks go to the delegate.
    if (layout == Type.MINIPLAYER) {
      fullscreenIcon = ImageView(context)
      fullscreenIcon?.setImageResource(R.drawable.fullscreen_icon)
      fullscreenIcon?.setOnClickListener {
        delegate?.fullScreenPressed(this)
      }
      addView(fullscreenIcon)
    }

    if (layout == Type.FULLSCREEN) {
      // round close button
      val timeToClose = (ad.adLoader.configUnit?.timeToClose ?: 0)
      countdownCloseButton = CountdownCloseButton(this.context, timeToClose)
      countdownCloseButton?.id = View.generateViewId()
      countdownCloseButton?.setOnClickListener { close() }
      addView(countdownCloseButton)
    }
  }

  /**
   * The visibility check runs after each frame is drawn, and only until the first impression.
   */
  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    if (!impressed) {
      checkIfFullyVisible()
    }
  }

  /**
   * Example: a 300x200 view placed at (0,100) counts only if its global visible rect is exactly
   * (0,100,300,300); if 20 px are clipped at the bottom the rect ends at 280 and the check fails.
   */
  private fun checkIfFullyVisible() {
    if (isHidden(this)) {
      return
    }
    val location = IntArray(2)
    this.getLocationInWindow(location)
    // Fully visible when what is left of the view after every parent's and the window's clipping
    // is the whole view, where it stands.
    val visibleRect = Rect()
    val isVisible = getGlobalVisibleRect(visibleRect) &&
      visibleRect == Rect(location[0], location[1], location[0] + width, location[1] + height)
    if (!isVisible) {
      return
    }
    // Set before the callbacks so that a redraw they trigger cannot report the impression twice.
    impressed = true
    viewFirstTimePresented()
  }

  private fun viewFirstTimePresented() {
    ad.notifyAdImpressed()
    startAdContent()
  }

  /**
   * Walks up the parents; any INVISIBLE or GONE ancestor hides the view, and the loop ends at the
   * first parent that is not a ViewGroup.
   */
  private fun isHidden(view: ViewGroup): Boolean {
    var current: ViewGroup? = view
    while (current != null) {
      if (current.visibility == INVISIBLE || current.visibility == GONE) return true
      current = current.parent as? ViewGroup
    }
    return false
  }

  /**
   * Fullscreen puts the close button top-start, countdown top-end, mute bottom-start and ad icon
   * bottom-right, with the content container filling the space between them; the miniplayer places
   * its controls in a row under the content.
   */
  open fun setupLayoutRules(orientation: Int) {
    if (layout == Type.FULLSCREEN) {
      val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
      loadingView.layoutParams = layoutParams

      // Any orientation other than portrait, including undefined, takes the landscape branch.
      when (orientation) {
        ORIENTATION_PORTRAIT -> {
          var params =
            LayoutParams(dpToPx(buttonWidth), dpToPx(buttonWidth))
          params.addRule(ALIGN_PARENT_START)
          params.addRule(ALIGN_PARENT_TOP)
          params.setMargins(
            dpToPx(Portrait.horizontalMargin),
            dpToPx(Portrait.verticalMargin),
            0,
            0
          )
          countdownCloseButton?.layoutParams = params
          params = LayoutParams(
            dpToPx(adIconWidth),
            dpToPx(adIconHeight)
          )
          params.addRule(ALIGN_PARENT_TOP)
          params.addRule(ALIGN_PARENT_END)
          params.setMargins(
            0,
            dpToPx(Portrait.verticalMargin),
            dpToPx(Portrait.horizontalMargin),
            0
          )
          countdownTextView.layoutParams = params
          params = LayoutParams(
            dpToPx(buttonWidth),
            dpToPx(buttonWidth)
          )
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.addRule(ALIGN_PARENT_START)
          params.setMargins(
            dpToPx(Portrait.horizontalMargin),
            0,
            0,
            dpToPx(Portrait.verticalMargin)
          )
          muteButton.layoutParams = params
          params = LayoutParams(
            dpToPx(adIconWidth),
            dpToPx(adIconHeight)
          )
          params.addRule(ALIGN_PARENT_RIGHT)
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.setMargins(
            0,
            0,
            dpToPx(Portrait.horizontalMargin),
            dpToPx(Portrait.verticalMargin)
          )
          adImageView.layoutParams = params
          params = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
          )
          // The close button exists only in fullscreen, which is the only branch using it; the
          // content top sits 50+24+8 = 82 dp from the top and its bottom 50+20+8 = 78 dp from the
          // bottom.
          params.addRule(BELOW, countdownCloseButton!!.id)
          params.addRule(ABOVE, adImageView.id)
          params.addRule(ALIGN_PARENT_START)
          params.addRule(ALIGN_PARENT_END)
          params.setMargins(
            0,
            dpToPx(Portrait.adContainerVerticalMargin),
            0,
            dpToPx(Portrait.adContainerVerticalMargin)
          )
          adContentContainer.layoutParams = params
        }
        else -> {
          var params = LayoutParams(
            dpToPx(buttonWidth),
            dpToPx(buttonWidth)
          )
          params.addRule(ALIGN_PARENT_START)
          params.addRule(ALIGN_PARENT_TOP)
          params.setMargins(
            dpToPx(Landscape.horizontalMargin),
            dpToPx(Landscape.verticalMargin),
            0,
            0
          )
          countdownCloseButton?.layoutParams = params
          params = LayoutParams(
            dpToPx(adIconWidth),
            dpToPx(adIconHeight)
          )
          params.addRule(ALIGN_PARENT_TOP)
          params.addRule(ALIGN_PARENT_END)
          params.setMargins(
            0,
            dpToPx(Landscape.verticalMargin),
            dpToPx(Landscape.horizontalMargin),
            0
          )
          countdownTextView.layoutParams = params
          params = LayoutParams(
            dpToPx(buttonWidth),
            dpToPx(buttonWidth)
          )
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.addRule(ALIGN_PARENT_START)
          params.setMargins(
            dpToPx(Landscape.horizontalMargin),
            0,
            0,
            dpToPx(Landscape.verticalMargin)
          )
          muteButton.layoutParams = params
          params = LayoutParams(
            dpToPx(adIconWidth),
            dpToPx(adIconHeight)
          )
          params.addRule(ALIGN_PARENT_RIGHT)
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.setMargins(
            0,
            0,
            dpToPx(Landscape.horizontalMargin),
            dpToPx(Landscape.verticalMargin)
          )
          adImageView.layoutParams = params
          params = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
          )
          // In landscape the container sits between the controls horizontally; its left edge is
          // 45+24+8 = 77 dp from the start.
          params.addRule(RIGHT_OF, countdownCloseButton!!.id)
          params.addRule(LEFT_OF, adImageView.id)
          params.addRule(ALIGN_PARENT_TOP)
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.setMargins(
            dpToPx(Landscape.adContainerVerticalMargin),
            0,
            dpToPx(Landscape.adContainerVerticalMargin),
            0
          )
          adContentContainer.layoutParams = params
        }
      }
    } else {
      // Miniplayer: the content fills everything above the ad icon row, inset 8 dp at top and
      // bottom.
      var params = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
      params.addRule(ALIGN_PARENT_START)
      params.addRule(ALIGN_PARENT_END)
      params.addRule(ABOVE, adImageView.id)
      params.addRule(ALIGN_PARENT_TOP)
      params.setMargins(0, dpToPx(Banner.margin), 0, dpToPx(Banner.margin))
      adContentContainer.layoutParams = params

      if (fullscreenIcon != null) {
        // Square, 16x16 dp, because the width constant is used for both sides.
        params = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconWidth_mini))
        params.addRule(ALIGN_PARENT_TOP)
        params.addRule(ALIGN_PARENT_START)
        params.setMargins(dpToPx(Banner.margin), dpToPx(Banner.margin), 0, 0)
        fullscreenIcon?.layoutParams = params
      }

      // The bottom row runs start to end: mute, then the ad icon right of it, then the countdown
      // right of that, each 8 dp apart.
      params = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconHeight_mini))
      params.addRule(ALIGN_PARENT_BOTTOM)
      params.addRule(ALIGN_PARENT_START)
      params.setMargins(dpToPx(Banner.margin), 0, 0, dpToPx(Banner.margin))
      muteButton.layoutParams = params

      params = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconHeight_mini))
      params.addRule(RIGHT_OF, muteButton.id)
      params.addRule(ALIGN_PARENT_BOTTOM)
      params.setMargins(dpToPx(Banner.margin), 0, 0, dpToPx(Banner.margin))
      adImageView.layoutParams = params

      params =
        LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconWidth_mini))
      params.addRule(RIGHT_OF, adImageView.id)
      params.addRule(ALIGN_PARENT_BOTTOM)
      params.setMargins(dpToPx(Banner.margin), 0, 0, dpToPx(Banner.margin))
      countdownTextView.layoutParams = params

      params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      params.addRule(RelativeLayout.CENTER_IN_PARENT)
      loadingView.layoutParams = params
    }
  }

  /**
   * A value of 0 clears the text, so the countdown disappears when it ends.
   */
  fun setCountdown(value: Int) {
    countdownTextView.text = if (value == 0) "" else value.toString()
  }

  /**
   * The close button needs both flags; the other controls follow showControls alone, and the
   * loading view is unaffected.
   */
  private fun setControls() {
    countdownCloseButton?.visibility = if (showControls && showClose) VISIBLE else INVISIBLE
    countdownTextView.visibility = if (showControls) VISIBLE else INVISIBLE
    muteButton.visibility = if (showControls) VISIBLE else INVISIBLE
    adImageView.visibility = if (showControls) VISIBLE else INVISIBLE
    fullscreenIcon?.visibility = if (showControls) VISIBLE else INVISIBLE
  }

  /**
   * Backed by the checkbox's checked state, so setting it also swaps the icon through the change
   * listener.
   */
  open var isMuted: Boolean
    get() {
      return muteButton.isChecked
    }
    set(value) {
      muteButton.isChecked = value
    }

  open fun onMutePressed() {
  }

  /**
   * Called once, on the first full appearance; the base version only mutes, and subclasses build
   * on it.
   */
  open fun startAdContent() {
    this.isMuted = true
  }


  /**
   * The delegate hears first; banner ads then get a media-finished notice before the close button
   * is destroyed.
   */
  open fun close() {
    delegate?.closePressed(this)
    (ad as? PMBannerAd)?.notifyAdMediaFinishedPlaying()
    countdownCloseButton?.destroy()
  }

  /**
   * The TimerTask runs on the timer's own thread, so it posts stopLoading to the main looper,
   * because views must be changed on the UI thread.
   */
  fun startLoading() {
    loadingTimer = Timer()
    loadingTimer?.schedule(object : TimerTask() {
      override fun run() {
        loadingTimer?.cancel()
        loadingTimer = null
        mainHandler.post { stopLoading() }
      }
    }, loadingMaxTime)
    loadingView.startAnimating()
    loadingView.visibility = VISIBLE
  }

  /**
   * Callable when no timer exists; it hides the spinner with GONE, while setupLayout starts it as
   * INVISIBLE.
   */
  fun stopLoading() {
    loadingTimer?.cancel()
    loadingTimer = null
    loadingView.visibility = GONE
    loadingView.stopAnimating()
  }

  /**
   * timeToClose is 0 only when the config sets 0, since a null value falls back to 15000; then the
   * filling is set to 0 instead of animating.
   */
  open fun startCloseButtonAnimation() {
    if (timeToClose == 0) {
      countdownCloseButton?.filling = 0
    } else {
      countdownCloseButton?.startAnimating()
    }
  }

  /**
   * Truncates toward zero: at density 2.625, 10 dp gives 26.25 and becomes 26 px.
   */
  private fun dpToPx(dp: Int): Int {
    val density = this.resources.displayMetrics.density
    return (dp.toFloat() * density).toInt()
  }

  /**
   * No-op hooks for subclasses that play media.
   */
  open fun pause() { }

  open fun resume() { }

}
