package io.adrop.ads.splash

import android.app.Application
import event.AdEvent
import io.adrop.ads.model.AdropErrorCode
import splash.ActivityLifecycleHandler

/**
 * AdropSplashAd manages the display and lifecycle of splash advertisements.
 * It handles registration of activity lifecycle callbacks to automatically manage
 * when splash ads should be shown.
 *
 * @param application The application instance.
 * @param shouldSkip A callback to determine whether the splash ad should be skipped.
 */
class AdropSplashAd constructor(
    application: Application,
    shouldSkip: ((AdropSplashAd) -> Boolean)? = null,
) {
    val unitId: String
        get() {
            // Empty string until an AdropSplashAdActivity is attached to this ad.
            return activity?.unitId ?: ""
        }
    internal var activity: AdropSplashAdActivity? = null
    var splashAdListener: AdropSplashAdListener? = null

    init {
        // Each constructed instance registers another lifecycle handler on the application.
        application.registerActivityLifecycleCallbacks(
            ActivityLifecycleHandler(
                this,
                shouldSkip
            )
        )
    }

    internal fun notify(event: AdEvent, errorCode: AdropErrorCode?) {
        when (event) {
            AdEvent.VALID -> splashAdListener?.onAdReceived(this)
            // A failure without a code is reported as ERROR_CODE_AD_NO_FILL, so listeners always
            // get a non-null code.
            AdEvent.INVALID -> splashAdListener?.onAdFailedToReceive(this, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            AdEvent.AD_IMPR -> splashAdListener?.onAdImpression(this)
            else -> {}
        }
    }

    fun close() {
        // Does nothing while no activity is attached.
        if (activity != null) {
            activity!!.proceedToNextScreen()
        }
    }
}
