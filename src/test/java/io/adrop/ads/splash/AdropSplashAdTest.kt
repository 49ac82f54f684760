/*
 * Tests the public AdropSplashAd against launched splash activities. Its listener hears a received
 * ad, then the impression on the next launch, then a no-fill failure. A shouldSkip lambda that
 * returns true makes the activity finish at once. close() finishes the attached activity. unitId
 * follows the attached activity and is empty when none is attached.
 */
package io.adrop.ads.splash

import core.AdropSdkHolder
import io.adrop.ads.model.AdropErrorCode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import splash.FetchSplashAd
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AdropSplashAdTest {
    @Before
    fun setUp() = startSdk()

    @After
    fun tearDown() = finishQueuedTasks()

    @Test
    fun listenerHearsReceivedImpressionAndFailedWithNoFill() {
        val heard = CopyOnWriteArrayList<String>()
        AdropSplashAd(RuntimeEnvironment.getApplication()).splashAdListener = object : AdropSplashAdListener {
            override fun onAdReceived(ad: AdropSplashAd) { heard.add("received") }
            override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) { heard.add("failed $errorCode") }
            override fun onAdImpression(ad: AdropSplashAd) { heard.add("impression") }
        }
        val first = launch().get()
        await { heard == listOf("received") }
        launch()
        await { "impression" in heard }
        // Points the first activity at a unit that the server has no ad for, then runs the fetch
        // directly, so that the no-fill failure is reported.
        first.unitId = "UNIT_WITHOUT_AD"
        runBlocking { FetchSplashAd(AdropSdkHolder.get(), first)() }
        await { "failed ERROR_CODE_AD_NO_FILL" in heard }
    }

    @Test
    fun shouldSkipMovesOnWithoutShowingTheSavedAd() {
        var skip = false
        // The lambda reads skip on each call, so setting skip to true later changes only the
        // following launches.
        AdropSplashAd(RuntimeEnvironment.getApplication()) { skip }
        awaitSavedAd(launch().get())
        skip = true
        val activity = launch().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeMovesOnAndUnitIdIsTheAttachedActivitys() {
        val splashAd = AdropSplashAd(RuntimeEnvironment.getApplication())
        assertEquals("", splashAd.unitId)
        awaitSavedAd(launch().get())
        val controller = launch()
        assertEquals(UNIT, splashAd.unitId)
        assertFalse(controller.get().isFinishing)
        splashAd.close()
        assertTrue(controller.get().isFinishing)
        // Once the destroyed activity is detached, unitId falls back to an empty string.
        controller.destroy()
        assertEquals("", splashAd.unitId)
    }
}
