/*
 * Drives the splash activity through Robolectric against the local AdServer. A launch with nothing
 * saved moves straight on and queues a fetch. A later launch shows the saved ad until the timeout
 * and reports its impression. It skips the ad at once when the saved unit or the cached file
 * doesn't match.
 */
package io.adrop.ads.splash

import adserver.AdServer
import android.content.Intent
import android.os.Environment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdropSplashAdActivityTest {
    @Before
    fun setUp() = startSdk()

    @After
    fun tearDown() = finishQueuedTasks()

    @Test
    fun launchWithNothingSavedMovesOnReportsTheTryAndFetchesTheNextAd() {
        val activity = launch().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NEXT_SCREEN, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
        // AdServer joins the name, value and unit of each report; for the try report, the value is
        // AD_TRY as well.
        await { "AD_TRY AD_TRY $UNIT" in AdServer.events }
        awaitSavedAd(activity)
        assertEquals("tx-splash-1", saved(activity, "adrop_splash_ad_tx_id"))
    }

    @Test
    fun savedAdIsShownUntilTheClampedTimeout() {
        val first = launch().get()
        nextScreen(first)
        awaitSavedAd(first)
        val launched = System.currentTimeMillis()
        val activity = launch().get()
        assertNotNull(activity.imageView.drawable)
        assertNull(nextScreen(activity))
        await { activity.isFinishing }
        // For example, a shown ad that finishes 3.2 seconds after launch passes, while one that
        // finishes at 5 seconds fails.
        assertTrue(System.currentTimeMillis() - launched in 3000..4999)
        assertEquals(NEXT_SCREEN, nextScreen(activity))
    }

    @Test
    fun impressionIsReportedWithTheTxIdAfter500MsResumed() {
        awaitSavedAd(launch().get())
        AdServer.events.clear()
        val launched = System.currentTimeMillis()
        launch()
        await { "AD_IMPR tx-splash-1 $UNIT" in AdServer.events }
        // At least 500 ms must pass, which matches ResumeTask's wait while the activity is
        // resumed.
        assertTrue(System.currentTimeMillis() - launched >= 500)
    }

    @Test
    fun savedAdOfAnotherUnitOrWithoutItsCachedFileMovesOnAtOnce() {
        val first = launch().get()
        awaitSavedAd(first)
        // The saved ad now names another unit, so the next launch must not show it.
        first.getPreferences().edit().putString("adrop_splash_ad_unit_id", "ANOTHER_UNIT").commit()
        assertTrue(launch().get().isFinishing)
        // The launch that moved on queued a fresh fetch, which saves UNIT again before the cached
        // files are deleted.
        awaitSavedAd(first)
        File(first.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images").listFiles()!!.forEach { it.delete() }
        assertTrue(launch().get().isFinishing)
    }
}
