/*
 * Width and height of a unit, with a 320 by 50 preset and an all-zero size.
 */
package com.melrelix.playwiremobile.config

data class PMConfigUnitSize(
    val width: Int,
    val height: Int,
) {
    companion object Default {
        val _320x50 = PMConfigUnitSize(
            width = 320,
            height = 50,
        )

        val zero = PMConfigUnitSize(
            width = 0,
            height = 0,
        )
    }
}
