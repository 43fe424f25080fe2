package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.CampaignPayload
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs the show of a delayed campaign once its delay has passed.
 */
internal object DelayedInAppHandler {
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "MoEngageInAppDelay").apply { isDaemon = true }
    }

    fun schedule(delaySeconds: Long, runnable: () -> Unit): ScheduledFuture<*> =
        scheduler.schedule(runnable, delaySeconds, TimeUnit.SECONDS)
}

/** A scheduled campaign and the future that shows it. */
internal class DelayedInAppData(val payload: CampaignPayload, val scheduledFuture: ScheduledFuture<*>)
