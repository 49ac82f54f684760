package core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import repository.AdEventRepository
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The SDK's one instance; AdropSdkHolder.get() hands out the same.
 */
class AdContainer {
    var initialized = false
    lateinit var adEventRepository: AdEventRepository
    val coroutineRunner = CoroutineScope(Dispatchers.IO)
    private var configuration: Configuration? = null
    private val dispatcher = TaskDispatcher()
    private val backgroundExecutor = Executors.newSingleThreadExecutor()

    internal fun initialize(configuration: Configuration) {
        this.configuration = configuration
        adEventRepository = AdEventRepository(configuration.serverUrl)
        initialized = true
    }

    fun dispatcher(): TaskDispatcher = dispatcher

    /**
     * Throws until the SDK is initialized.
     */
    fun eventDispatcher(): TaskDispatcher {
        check(initialized) { "Adrop is not initialized" }
        return dispatcher
    }

    fun backgroundExecutor(): Executor = backgroundExecutor

    fun configuration(): Configuration = configuration!!

    companion object {
        @JvmField
        val instance = AdContainer()
    }
}

class Configuration(val serverUrl: String, val tag: Boolean = false)

/**
 * Runs the tasks it is handed in the background, one at a time, in the order given.
 */
class TaskDispatcher {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(task: suspend () -> Unit) {
        executor.execute { runBlocking { task() } }
    }
}
