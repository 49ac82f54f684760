/*
 * Supplies a fixed version string through a callable with one shared instance.
 */
package app.version

class VersionName : () -> String {
	override fun invoke(): String = "0.5.3"

	companion object {
		@JvmField
		val instance = VersionName()
	}
}
