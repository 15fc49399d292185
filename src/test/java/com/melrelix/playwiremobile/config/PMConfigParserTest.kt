/*
 * Runs JSON through PMConfigParser. It checks the units, networks and refresh values read from
 * CONFIG, and that each invalid document yields null plus the event for its kind of failure.
 */
package com.melrelix.playwiremobile.config

import com.melrelix.playwiremobile.CONFIG
import com.melrelix.playwiremobile.logged
import com.melrelix.playwiremobile.notifier.PMNEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PMConfigParserTest {
    private fun parse(json: String): PMConfig? {
        // Collects every callback, so single() fails the test unless the parser answers exactly
        // once.
        val results = mutableListOf<PMConfig?>()
        PMConfigParser().parseConfigData(json) { results += it }
        return results.single()
    }

    @Test
    fun parsesUnitsAndNetworksWithRefreshDefaults() {
        val config = parse(CONFIG)!!

        assertEquals(PMConfigNetworkType.Mock, config.networks!!["mock"]!!.type)
        // Destructuring requires at least three units, taken in the order the JSON lists them.
        val (banner, unfilled, interstitial) = config.units!!
        assertEquals("banner", banner.name)
        assertEquals(PMConfigUnitSize(320, 50), banner.size)
        assertEquals("mock", banner.networks!!.single().name)
        val refresh = banner.refresh!!
        assertEquals(listOf(30, 30, 0, 2, 0), listOf(refresh.autoTime, refresh.autoMaxCount, refresh.manualTime, refresh.manualMaxCount, refresh.frequencyCap))
        assertEquals("https://vast.example/ad.xml", unfilled.networks!!.single().vast!!.url)
        assertEquals(1, interstitial.timeToClose)
        // The interstitial unit gets no refresh settings at all, unlike the banner.
        assertNull(interstitial.refresh)
    }

    @Test
    fun rejectsInvalidConfigsWithTheirEvent() {
        // The first four parse but break cross-checks: a unit names an absent network, two units
        // share a name, a Vast network has no vast block, and a VastGam network is given one. The
        // last three fail parsing: an unknown type, a unit with no name, and truncated JSON.
        val cases = listOf(
            """{"networks":{"m":{"type":"Mock"}},"units":[{"name":"a","networks":[{"name":"missing"}]}]}""" to PMNEventType.ConfigValidationError,
            """{"networks":{"m":{"type":"Mock"}},"units":[{"name":"a"},{"name":"a"}]}""" to PMNEventType.ConfigValidationError,
            """{"networks":{"v":{"type":"Vast"}},"units":[{"name":"a","networks":[{"name":"v"}]}]}""" to PMNEventType.ConfigValidationError,
            """{"networks":{"g":{"type":"VastGam"}},"units":[{"name":"a","networks":[{"name":"g","vast":{"url":"u"}}]}]}""" to PMNEventType.ConfigValidationError,
            """{"networks":{"x":{"type":"Unknown"}}}""" to PMNEventType.ConfigJsonParsingError,
            """{"units":[{"networks":[]}]}""" to PMNEventType.ConfigJsonParsingError,
            """{"units": [""" to PMNEventType.ConfigJsonParsingError
        )
        for ((json, event) in cases) {
            // The log is cleared so that logged sees only this case's event.
            ShadowLog.reset()
            assertNull(json, parse(json))
            assertTrue(json, logged(event))
        }
    }
}
