/*
 * Runs FetchSplashAd directly on an activity that is created but not started, and blocks until the
 * fetch returns. It records each event and error code that the activity's completion callback
 * receives. A successful fetch saves the creative, transaction id and unit, caches the image, and
 * gives VALID. A missing ad, a creative that isn't a URL, or an unreachable server clears the
 * saved transaction id and gives INVALID. Only the server case carries ERROR_CODE_NETWORK.
 */
package io.adrop.ads.splash

import core.AdropSdkHolder
import event.AdEvent
import io.adrop.ads.model.AdropErrorCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import repository.AdEventRepository
import splash.FetchSplashAd
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32

@RunWith(RobolectricTestRunner::class)
class FetchSplashAdTest {
    private val events = CopyOnWriteArrayList<Pair<AdEvent, AdropErrorCode?>>()
    private lateinit var activity: AdropSplashAdActivity

    @Before
    fun setUp() {
        startSdk()
        activity = Robolectric.buildActivity(AdropSplashAdActivity::class.java).get()
        activity.completionCallback = { event, errorCode -> events.add(event to errorCode) }
    }

    private fun fetch(unitId: String) {
        activity.unitId = unitId
        // A stale transaction id is saved first, so that clearing it on failure shows as an empty
        // value.
        activity.getPreferences().edit().putString("adrop_splash_ad_tx_id", "an earlier ad").commit()
        runBlocking { FetchSplashAd(AdropSdkHolder.get(), activity)() }
    }

    @Test
    fun fetchSavesTheAdAndCachesItsCreative() {
        fetch(UNIT)
        val creative = "http://localhost:8765/creative.png"
        assertEquals(creative, saved(activity, "adrop_splash_ad_creative"))
        assertEquals("tx-splash-1", saved(activity, "adrop_splash_ad_tx_id"))
        assertEquals(UNIT, saved(activity, "adrop_splash_ad_unit_id"))
        // Uses the same name that ImageCache.preload derives, the CRC32 of the URL's UTF-8 bytes.
        val crc = CRC32().apply { update(creative.toByteArray()) }
        val cached = File(activity.getExternalFilesDir("Pictures"), "images/adrop_ad_${crc.value}.png")
        assertArrayEquals(File("stubs/creative.png").readBytes(), cached.readBytes())
        await { events == listOf(AdEvent.VALID to null) }
    }

    @Test
    fun noAdABadCreativeOrAnUnreachableServerClearTheSavedAdAndGiveInvalid() {
        for (unitId in listOf("UNIT_WITHOUT_AD", "PUBLIC_TEST_UNIT_ID_NOT_A_URL")) {
            fetch(unitId)
            await { saved(activity, "adrop_splash_ad_tx_id") == "" }
        }
        // Nothing is expected to listen on port 1, so the request fails and Client.execute turns
        // the failure into ERROR_CODE_NETWORK.
        AdropSdkHolder.get().adEventRepository = AdEventRepository("http://localhost:1/graphql")
        fetch(UNIT)
        await { saved(activity, "adrop_splash_ad_tx_id") == "" }
        val invalid = AdEvent.INVALID
        // The two failures with no network error come first, in loop order, and the unreachable
        // server comes last.
        await { events == listOf(invalid to null, invalid to null, invalid to AdropErrorCode.ERROR_CODE_NETWORK) }
    }
}
