package splash

import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask

/**
 * Armed in showSplashAd: when the timeout passes, the activity moves on, on the main thread.
 */
internal class TimeoutTask(private val activity: AdropSplashAdActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread { activity.proceedToNextScreen() }
    }
}
