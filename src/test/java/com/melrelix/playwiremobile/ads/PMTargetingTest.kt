/*
 * Checks that PMTargeting merges key-value maps, ignores a null map, drops removed keys, and turns
 * client tags and app categories into entries of its targeting map.
 */
package com.melrelix.playwiremobile.ads

import org.junit.Assert.assertEquals
import org.junit.Test

class PMTargetingTest {
    @Test
    fun keepsKeyValuesClientTagsAndAppCategories() {
        val targeting = PMTargeting()
        targeting.add(mapOf("genre" to "puzzle", "level" to "3"))
        targeting.add(null)
        targeting.remove(arrayOf("level"))
        targeting.setClientTags(arrayOf("first", "second"))
        targeting.setClientTags(arrayOf("", "again"))
        targeting.setAppCategories(arrayOf("games", "kids"))
        targeting.setAppCategories(null)

        // The second tag list replaces the first, and its empty first tag leaves index 1 unused,
        // so "again" sits under index 2. The null categories call keeps "games,kids".
        assertEquals(mapOf("genre" to "puzzle", "cust_cli_tag_2" to "again", "sitecont_cat" to "games,kids"), targeting.getTargeting())
        targeting.clear()
        assertEquals(emptyMap<String, String>(), targeting.getTargeting())
    }
}
