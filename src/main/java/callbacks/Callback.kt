/*
 * A single action with no argument and no result, invoked through run().
 */
package callbacks

interface Callback {
    fun run()
}
