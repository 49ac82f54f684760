/*
 * Kinds of ad event; sendEvent sends each one's name to the server.
 */
package event

enum class AdEvent {
    VALID,
    INVALID,
    AD_TRY,
    AD_REQUEST,
    AD_CLICK,
    AD_CLOSE,
    AD_IMPR,
}
