package io.adrop.ads.splash

import adserver.AdServer
import android.os.Looper
import core.AdropSdkHolder
import io.adrop.ads.Adrop
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// What the Robolectric tests share: the stand-in ad server, the host app's launch, and waiting.

const val UNIT = "PUBLIC_TEST_UNIT_ID_SPLASH"
const val NEXT_SCREEN = "example.MainActivity"

fun startSdk(production: Boolean = false) {
    AdServer.start()
    Adrop.initialize(RuntimeEnvironment.getApplication(), production)
}

/** Lets the tasks that a test queued finish before it ends, so that they write into none of the next test's files. */
fun finishQueuedTasks() {
    val idle = CountDownLatch(1)
    AdropSdkHolder.get().dispatcher().execute { idle.countDown() }
    check(idle.await(30, TimeUnit.SECONDS))
}

fun launch(): ActivityController<AdropSplashAdActivity> {
    val controller = Robolectric.buildActivity(AdropSplashAdActivity::class.java).create()
    // As on a device, an activity that finishes in onCreate is not resumed.
    if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
    return controller
}

fun nextScreen(activity: AdropSplashAdActivity) = shadowOf(activity).nextStartedActivity?.component?.className

fun saved(activity: AdropSplashAdActivity, key: String) = activity.getPreferences().getString(key, "")

fun await(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits until the fetch that a launch queued has saved the ad for UNIT. */
fun awaitSavedAd(activity: AdropSplashAdActivity) = await { saved(activity, "adrop_splash_ad_unit_id") == UNIT }
