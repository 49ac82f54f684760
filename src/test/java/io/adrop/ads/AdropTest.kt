/*
 * Checks that launching the splash activity initializes the SDK on its own when the app never did,
 * in production mode, and that a later Adrop.initialize call resets the flag.
 */
package io.adrop.ads

import adserver.AdServer
import core.AdropSdkHolder
import io.adrop.ads.splash.finishQueuedTasks
import io.adrop.ads.splash.launch
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdropTest {
    @After
    fun tearDown() = finishQueuedTasks()

    @Test
    fun theActivityInitializesTheSdkWhenTheAppDidNot() {
        AdServer.start()
        val sdk = AdropSdkHolder.get()
        // Forces the uninitialized state so that eventDispatcher's check throws before the launch.
        sdk.initialized = false
        assertThrows(IllegalStateException::class.java) { sdk.eventDispatcher() }
        launch()
        assertTrue(sdk.initialized)
        assertTrue(Adrop.isProduction())
        // The production flag follows the last initialize call.
        Adrop.initialize(RuntimeEnvironment.getApplication(), false)
        assertFalse(Adrop.isProduction())
    }
}
