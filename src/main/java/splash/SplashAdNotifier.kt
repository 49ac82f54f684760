/*
 * Wraps the splash ad's notify method as a function value that takes an event and an optional
 * error code.
 */
package splash

import event.AdEvent
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd

class SplashAdNotifier(private val splashAd: AdropSplashAd) :
    (AdEvent, AdropErrorCode?) -> Unit {
    override fun invoke(event: AdEvent, errorCode: AdropErrorCode?) {
        splashAd.notify(event, errorCode)
    }
}
