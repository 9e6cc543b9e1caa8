package app.proxy.scan

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs its tasks one at a time on [executor]; each task (DispatchRunnable 4) calls scheduleNext() when done. */
class SerialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(task: Runnable) {
        tasks.add(DispatchRunnable(this, 4, task))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
