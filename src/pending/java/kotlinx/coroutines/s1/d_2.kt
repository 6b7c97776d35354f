/*
 * Runs Runnable blocks on the object in new_, which D builds once from the four constructor
 * values; the secondary constructor takes defaults from m and the name DefaultDispatcher. A
 * RejectedExecutionException from new_ sends the block to b0.break_ instead, and C checks
 * parallelism before wrapping this in f_2.
 */
package kotlinx.coroutines.s1

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.b0
import kotlinx.coroutines.o0
import kotlinx.coroutines.p

open class d_2(
    private val try_: Int,
    private val case_: Int,
    private val else_: Long,
    private val goto_: String
) : o0() {
    private var new_ = D()

    constructor(
        try_: Int = m.new_,
        case_: Int = m.try_,
        goto_: String = "DefaultDispatcher"
    ) : this(try_, case_, m.case_, goto_)

    private fun D(): a = a(try_, case_, else_, goto_)

    // Falls back to b0.break_ when the scheduler rejects the task
    override fun A(context: CoroutineContext, block: Runnable): Unit = try {
        new_.L(block)
    } catch (e: RejectedExecutionException) {
        b0.break_.A(context, block)
    }

    fun C(parallelism: Int): p {
        // Zero or negative parallelism throws IllegalArgumentException before any wrapper is
        // built.
        require(parallelism > 0) { "Expected positive parallelism level, but have $parallelism" }
        return f_2(this, parallelism, l.PROBABLY_BLOCKING)
    }

    fun E(block: Runnable, taskContext: j, fair: Boolean) {
        try {
            new_.K(block, taskContext, fair)
        } catch (e: RejectedExecutionException) {
            // On rejection, the value new_.I builds from block and taskContext goes to
            // b0.break_.R, and fair is not passed on.
            b0.break_.R(new_.I(block, taskContext))
        }
    }
}
