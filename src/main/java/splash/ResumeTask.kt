package splash

import core.AdropSdkHolder
import event.AdEvent
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask

/**
 * Armed in onResume: after 500 ms still resumed, reports the impression of the saved ad.
 */
internal class ResumeTask(
    private val activity: AdropSplashAdActivity,
    private val txId: String
) : TimerTask() {
    override fun run() {
        AdropSdkHolder.get().dispatcher().execute(ImpressionReporter(AdropSdkHolder.get(), txId, activity))
        activity.notifyCompletion(AdEvent.AD_IMPR, null)
    }
}
