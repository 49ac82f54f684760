package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/**
 * Listener for observing splash ad events.
 */
interface AdropSplashAdListener {
    /**
     * Called when the splash ad has been successfully loaded and is ready to be shown.
     *
     * @param ad The splash ad instance.
     */
    fun onAdReceived(ad: AdropSplashAd)

    /**
     * Called when the splash ad failed to be received or loaded.
     *
     * @param ad The splash ad instance.
     * @param errorCode The error code describing the failure.
     */
    fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode)

    /**
     * Called when the splash ad has been displayed to the user.
     *
     * @param ad The splash ad instance.
     */
    fun onAdImpression(ad: AdropSplashAd)
}
