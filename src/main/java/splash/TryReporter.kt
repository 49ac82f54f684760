/*
 * Sends an AD_TRY event for the activity's unit through the container's event repository, passing
 * the event's own name as the second argument.
 */
package splash

import core.AdContainer
import event.AdEvent
import io.adrop.ads.splash.AdropSplashAdActivity

internal class TryReporter(
    private val container: AdContainer,
    private val activity: AdropSplashAdActivity
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        container.adEventRepository.sendEvent(
            AdEvent.AD_TRY,
            AdEvent.AD_TRY.name,
            activity.unitId
        )
    }
}
