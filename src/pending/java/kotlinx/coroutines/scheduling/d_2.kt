package kotlinx.coroutines.scheduling

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.CoroutineDispatcher

open class d_2(
    private val try_: Int,
    private val case_: Int,
    private val else_: Long,
    private val goto_: String
) : ExecutorCoroutineDispatcher() {
    /**
     * Built from the constructor values, which are already assigned when this initializer runs.
     */
    private var new_ = D()

    constructor(
        try_: Int = CORE_POOL_SIZE,
        case_: Int = MAX_POOL_SIZE,
        goto_: String = "DefaultDispatcher"
    ) : this(try_, case_, IDLE_WORKER_KEEP_ALIVE_NS, goto_)

    private fun D(): CoroutineScheduler = CoroutineScheduler(try_, case_, else_, goto_)

    // Falls back to DefaultExecutor when the scheduler rejects the task
    override fun dispatch(context: CoroutineContext, block: Runnable): Unit = try {
        new_.dispatch(block)
    } catch (e: RejectedExecutionException) {
        DefaultExecutor.dispatch(context, block)
    }

    fun C(parallelism: Int): CoroutineDispatcher {
        require(parallelism > 0) { "Expected positive parallelism level, but have $parallelism" }
        // A zero or negative level throws IllegalArgumentException here, before any view over this
        // dispatcher is built.
        return LimitingDispatcher(this, parallelism, TaskMode.PROBABLY_BLOCKING)
    }

    fun E(block: Runnable, taskContext: TaskContext, fair: Boolean) {
        try {
            new_.dispatch(block, taskContext, fair)
        } catch (e: RejectedExecutionException) {
            // On rejection the block is bundled with its taskContext via new_.createTask and handed to
            // DefaultExecutor instead.
            DefaultExecutor.enqueue(new_.createTask(block, taskContext))
        }
    }
}
