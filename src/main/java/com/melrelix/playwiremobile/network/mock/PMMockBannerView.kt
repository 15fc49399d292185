/*
 * A plain layout that shows an ad unit name as bold white text, centred within a view of the
 * configured size.
 */
package com.melrelix.playwiremobile.network.mock

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrelix.playwiremobile.config.PMConfigUnitSize

internal class PMMockBannerView(
    context: Context,
    val adUnitName: String,
    size: PMConfigUnitSize
) : RelativeLayout(context) {
    /**
     * Created in setupLayout, which init calls, so it is set before construction ends.
     */
    private lateinit var adUnitNameTextView: TextView
    init {
        // A freshly created view has no layout params yet
        layoutParams = ViewGroup.LayoutParams(size.width, size.height)
        // Runs after the size params are set. The label is added first and then given centring
        // params relative to this layout.
        setupLayout()
    }

    private fun setupLayout() {
        adUnitNameTextView = TextView(context)
        adUnitNameTextView.setTextColor(Color.WHITE)
        adUnitNameTextView.setTypeface(Typeface.DEFAULT_BOLD)
        adUnitNameTextView.setTextSize(24F)
        adUnitNameTextView.gravity = Gravity.CENTER
        adUnitNameTextView.text = adUnitName
        addView(adUnitNameTextView)

        val params =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        adUnitNameTextView.layoutParams = params
    }
}
