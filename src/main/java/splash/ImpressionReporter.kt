package splash

import core.AdContainer
import event.AdEvent
import io.adrop.ads.splash.AdropSplashAdActivity

internal class ImpressionReporter(
    private val repo: AdContainer,
    private val unitId: String,
    private val activity: AdropSplashAdActivity
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Unlike TryReporter, the second argument is the constructor's unitId, not the event name.
        repo.adEventRepository.sendEvent(
            AdEvent.AD_IMPR,
            unitId,
            activity.unitId
        )
    }
}
