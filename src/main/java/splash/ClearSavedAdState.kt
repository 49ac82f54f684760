/*
 * Deletes the saved splash ad's unit id, transaction id and creative from the activity's
 * preferences, then clears the activity's cached images.
 */
package splash

import io.adrop.ads.splash.AdropSplashAdActivity

class ClearSavedAdState(private val activity: AdropSplashAdActivity) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val preferences = activity.getPreferences()
        with(preferences.edit()) {
            remove("adrop_splash_ad_unit_id")
            remove("adrop_splash_ad_tx_id")
            remove("adrop_splash_ad_creative")
            commit()
        }

        activity.clearCachedImages()
    }
}
