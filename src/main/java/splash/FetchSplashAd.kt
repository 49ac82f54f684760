/*
 * Fetches the unit's ad through the event repository's Apollo client and checks its id and media
 * URL. It then preloads the creative and stores it under the keys ClearSavedAdState removes,
 * reporting VALID or INVALID to the activity.
 */
package splash

import core.AdContainer
import event.AdEvent
import graphql.AdQuery
import image.ImageCacheHolder
import io.adrop.ads.splash.AdropSplashAdActivity
import java.net.URL
import kotlinx.coroutines.launch
import repository.AdEventRepository

// Loads the splash ad for the activity's unit and saves it for display,
// or clears the saved ad when the response is unusable.
internal class FetchSplashAd(
    private val container: AdContainer,
    private val activity: AdropSplashAdActivity,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // A missing unit id is queried as an empty string.
        val unitId = activity.unitId ?: ""

        val client = container.adEventRepository.client
        val result = client.execute(
            client.apolloClient.query(AdQuery(AdEventRepository.queryInput(unitId)))
        )

        val adData = result.response?.data?.ad
        val transactionId: String = adData?.id ?: ""
        val creative: String = adData?.media ?: ""

        // A missing media field becomes an empty string, which the URL constructor rejects, so it
        // counts as invalid.
        val validUrl: Boolean = try {
            URL(creative)
            true
        } catch (e: Exception) {
            false
        }

        if (result.error != null ||
            transactionId.isEmpty() ||
            !validUrl
        ) {
            // The clear is launched, not awaited, so the INVALID notice can arrive before the keys
            // are removed.
            AdContainer.instance.coroutineRunner.launch { ClearSavedAdState(activity)() }
            activity.notifyCompletion(AdEvent.INVALID, result.error)
            return
        }

        ImageCacheHolder.cache.preload(
            context = activity,
            url = creative,
            onComplete = NoOpCallback
        )

        with(activity.getPreferences().edit()) {
            putString("adrop_splash_ad_unit_id", unitId)
            putString("adrop_splash_ad_creative", creative)
            putString("adrop_splash_ad_tx_id", transactionId)
            commit()
        }

        activity.notifyCompletion(AdEvent.VALID, null)
    }
}
