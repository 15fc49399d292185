/*
 * Holds a unit's refresh settings, with defaults for any value the config leaves out.
 */
package com.melrelix.playwiremobile.config

class PMConfigUnitRefresh(
    val autoTime: Int,
    val autoMaxCount: Int,
    val manualTime: Int,
    val manualMaxCount: Int,
    val frequencyCap: Int
) {
    /**
     * The config builder uses this constructor, and each null argument takes its default. For
     * example, {"autoTime": 10} yields autoTime 10, the other three timing and count values 30,
     * and frequencyCap 0.
     */
    constructor(
        autoTime: Int?,
        autoMaxCount: Int?,
        manualTime: Int?,
        manualMaxCount: Int?,
        frequencyCap: Int?
    ) : this(
        autoTime = autoTime ?: Refresh.AutoTimeDefault,
        autoMaxCount = autoMaxCount ?: Refresh.AutoMaxCountDefault,
        manualTime = manualTime ?: Refresh.ManualTimeDefault,
        manualMaxCount = manualMaxCount ?: Refresh.ManualMaxCountDefault,
        frequencyCap = frequencyCap ?: Refresh.FrequencyCapDefault
    )

    object Refresh {
        const val AutoTimeDefault = 30

        const val AutoMaxCountDefault = 30

        const val ManualTimeDefault = 30

        const val ManualMaxCountDefault = 30

        const val FrequencyCapDefault = 0

        // A ready-made instance holding every default value.
        val Default = PMConfigUnitRefresh(
            autoTime = AutoTimeDefault,
            autoMaxCount = AutoMaxCountDefault,
            manualTime = ManualTimeDefault,
            manualMaxCount = ManualMaxCountDefault,
            frequencyCap = FrequencyCapDefault
        )
    }
}
