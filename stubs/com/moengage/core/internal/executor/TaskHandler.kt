// Stand-in for the marketing SDK core's TaskHandler (not served): one worker thread per instance
// runs the queued jobs in order.
package com.moengage.core.internal.executor

import com.moengage.core.internal.logger.Logger
import java.util.concurrent.Executors

class TaskHandler(private val logger: Logger) {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "MoEngageWorker").apply { isDaemon = true }
    }

    fun execute(job: Job) = submit(job)

    fun submit(job: Job) {
        submitRunnable {
            logger.log { "Core_TaskHandler run() : ${job.tag}" }
            job.runnable.run()
        }
    }

    fun submitRunnable(runnable: Runnable) {
        executor.submit {
            try {
                runnable.run()
            } catch (t: Throwable) {
                logger.log(1, t) { "Core_TaskHandler submitRunnable() : " }
            }
        }
    }
}
