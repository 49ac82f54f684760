/*
 * Hooks one AdropSplashAd into the activity lifecycle callbacks of the whole application, but acts
 * only on AdropSplashAdActivity. Creation links the ad and the activity in both directions, and
 * destruction undoes the ad's side. The other lifecycle callbacks do nothing.
 */
package splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity

/**
 * Attaches the splash ad to each AdropSplashAdActivity that is created, with SplashAdNotifier as
 * its completion callback, and detaches it when that activity is destroyed.
 */
internal class ActivityLifecycleHandler(
    private val splashAd: AdropSplashAd,
    private val shouldSkip: ((AdropSplashAd) -> Boolean)?,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !is AdropSplashAdActivity) return
        splashAd.activity = activity
        activity.completionCallback = SplashAdNotifier(splashAd)
        // A null shouldSkip, or one that returns false, leaves the activity to go on as it would.
        if (shouldSkip?.invoke(splashAd) == true) activity.proceedToNextScreen()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // This is an identity check, so destroying an older splash activity does not detach a
        // newer one that is already attached, for example after a quick relaunch.
        if (splashAd.activity === activity) splashAd.activity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
