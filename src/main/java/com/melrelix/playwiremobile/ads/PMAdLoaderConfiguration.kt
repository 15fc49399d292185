package com.melrelix.playwiremobile.ads

import android.app.Activity

/**
 * What a loader loads: the unit name, the activity full-screen ads are shown over, and whether the
 * mock network fills the unit, with which probability of success.
 */
data class PMAdLoaderConfiguration(
    val adUnitName: String = "",
    var activity: Activity? = null,
    var successRate: Double = 1.0,
    var mock: Boolean = false
)
