/*
 * Gives Java and Kotlin callers static access to the one shared AdContainer.instance.
 */
package core

object AdropSdkHolder {
    @JvmStatic
    fun get(): AdContainer = AdContainer.instance
}
