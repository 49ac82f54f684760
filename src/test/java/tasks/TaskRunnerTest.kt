/*
 * Checks that TaskRunner.run calls the given task's execute, and checks the library's version
 * string.
 */
package tasks

import app.version.VersionName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskRunnerTest {
    @Test
    fun runExecutesTheGivenTask() {
        var ran = false
        TaskRunner(object : Task {
            override fun execute() {
                ran = true
            }
        }).run()
        assertTrue(ran)
    }

    /**
     * This assertion fails whenever the library version changes, until the expected value is
     * updated.
     */
    @Test
    fun versionNameIsTheLibrarysVersion() = assertEquals("0.5.3", VersionName.instance())
}
