package app.version

import kotlin.jvm.internal.Lambda

/**
 * Arity 0 matches Function0, which takes no arguments.
 */
class VersionName : Lambda<String>(0), Function0<String> {
	override fun invoke(): String = "0.5.3"

	companion object {
		/**
		 * One shared instance, exposed to Java as a static field.
		 */
		@JvmField
		val instance = VersionName()
	}
}
