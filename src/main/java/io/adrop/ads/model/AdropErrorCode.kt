/*
 * Error codes for a failed request or for no ad to fill.
 */
package io.adrop.ads.model

enum class AdropErrorCode {
    ERROR_CODE_NETWORK,
    ERROR_CODE_AD_NO_FILL,
}
