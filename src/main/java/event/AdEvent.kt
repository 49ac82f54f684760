package event

/**
 * AdropSplashAd.notify tells the events apart by ordinal: VALID 0, INVALID 1, AD_IMPR 6.
 */
enum class AdEvent {
    VALID,
    INVALID,
    AD_TRY,
    AD_REQUEST,
    AD_CLICK,
    AD_CLOSE,
    AD_IMPR,
}
