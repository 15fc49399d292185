/*
 * Extends the ad player view by showing the ad unit's name as bold white text, centred in the ad
 * content container. setupLayout creates the text view and adds it after the base layout is built.
 * setupLayoutRules then positions it, so setupLayout must create the lateinit text view before
 * setupLayoutRules reads it.
 */
package com.melrelix.playwiremobile.network.mock

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrelix.playwiremobile.ads.PMAd
import com.melrelix.playwiremobile.rendering.PMAdPlayerView

class PMMockAdPlayerView(
    context: Context,
    ad: PMAd,
    layout: PMAdPlayerView.Layout.Type
) : PMAdPlayerView(context, ad, layout) {
    // A getter, since setupLayout reads it while the base class is still being constructed.
    private val adUnitName: String get() = ad.adLoader.configuration.adUnitName
    /**
     * Set only in setupLayout, and reading it before then throws.
     */
    private lateinit var adUnitNameTextView: TextView

    override fun setupLayout() {
        super.setupLayout()

        adUnitNameTextView = TextView(context)
        adUnitNameTextView.setTextColor(Color.WHITE)
        adUnitNameTextView.setTypeface(Typeface.DEFAULT_BOLD)
        adUnitNameTextView.setTextSize(24F)
        adUnitNameTextView.gravity = Gravity.CENTER
        adUnitNameTextView.text = adUnitName

        adContentContainer.addView(adUnitNameTextView)
    }

    override fun setupLayoutRules(orientation: Int) {
        // The base rules are applied first. The label then gets its own centring params, whatever
        // the orientation.
        super.setupLayoutRules(orientation)
        
        val params =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        adUnitNameTextView.layoutParams = params
    }
}
