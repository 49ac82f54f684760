package splash

import core.AdContainer
import event.AdEvent
import io.adrop.ads.splash.AdropSplashAdActivity

internal class ImpressionReporter(
    private val container: AdContainer,
    private val txId: String,
    private val activity: AdropSplashAdActivity
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Unlike TryReporter, the second argument is the constructor's txId, not the event name.
        container.adEventRepository.sendEvent(
            AdEvent.AD_IMPR,
            txId,
            activity.unitId
        )
    }
}
