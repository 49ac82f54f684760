/*
 * The listener callbacks are printed and put on a queue, so the test thread can block on them.
 * Each launch builds and fully sets up the splash activity. It then pumps the main looper until
 * the activity finishes and prints the class of the screen it started. The first launch finds
 * nothing saved and moves on, and the second can show what the first launch's fetch saved.
 */
package example

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity
import io.adrop.ads.splash.AdropSplashAdListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The host app's next screen, named by adrop_splash_ad_next_activity in src/test/res. */
class MainActivity : Activity()

/**
 * The host app's part, under Robolectric: it creates AdropSplashAd with a listener, as its
 * Application.onCreate would, and launches the splash activity twice against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    private val heard = LinkedBlockingQueue<String>()

    private fun hear(event: String) {
        println("listener: $event")
        heard.add(event)
    }

    @Test
    fun launchTwice() {
        AdServer.start()
        AdropSplashAd(RuntimeEnvironment.getApplication()).splashAdListener = object : AdropSplashAdListener {
            override fun onAdReceived(ad: AdropSplashAd) = hear("onAdReceived")
            override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) = hear("onAdFailedToReceive $errorCode")
            override fun onAdImpression(ad: AdropSplashAd) = hear("onAdImpression")
        }
        for (launch in 1..2) {
            println("launch $launch")
            val activity = Robolectric.buildActivity(AdropSplashAdActivity::class.java).setup().get()
            // Waits up to 10 seconds for one listener event. On the first launch, this gives the
            // fetch that the launch queued time to finish before the second launch reads the saved
            // ad.
            heard.poll(10, TimeUnit.SECONDS)
            // A shown ad finishes only when its timer posts work to the main looper. The loop
            // therefore idles that looper each turn instead of only sleeping.
            while (!activity.isFinishing) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("next screen: ${shadowOf(activity).nextStartedActivity.component?.className}")
        }
        // Gives background work that is still queued, such as the impression report, time to reach
        // AdServer before the test method returns.
        Thread.sleep(500)
    }
}
