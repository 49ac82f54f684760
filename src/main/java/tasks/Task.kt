/*
 * One unit of work with no argument or result, run through execute().
 */
package tasks

interface Task {
    fun execute()
}
