/*
 * Coordinates in-app messaging for one SDK instance, deciding when display requests (regular,
 * nudge, self-handled, triggered, delayed and push-originated) may run and queuing the actual work
 * as jobs on sdkInstance.taskHandler. Requests made before campaign meta is synced only set
 * pending flags or store a listener or position; syncMeta fetches meta and onSyncSuccess replays
 * those requests. State is shared through the per-instance cache and repository obtained from
 * InAppInstanceProvider, plus the flags held here. Test in-app sessions are started, terminated,
 * restored on launch and expired after an hour, with test events flushed every 20 seconds on a
 * dedicated scheduler. Background, logout and reset hooks cancel delayed campaigns, persist
 * delivery stats and clear the sync flag.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.currentSeconds
import com.moengage.inapp.MoEInAppHelper
import com.moengage.inapp.internal.engine.removeViewOnAppBackgroundIfRequired
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.configmeta.HtmlInAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.InAppConfigMeta
import com.moengage.inapp.internal.model.configmeta.NudgeConfigMeta
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode
import com.moengage.inapp.internal.model.enums.LifecycleType
import com.moengage.inapp.internal.model.enums.SessionTerminationMeta
import com.moengage.inapp.internal.model.enums.SessionTerminationType
import com.moengage.inapp.internal.model.enums.StateUpdateType
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.testinapp.TestInAppCampaignData
import com.moengage.inapp.internal.model.testinapp.TestInAppEventTrackingData
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta
import com.moengage.inapp.internal.repository.InAppGlobalCache
import com.moengage.inapp.internal.testinapp.TestInAppEventHelper
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.model.CampaignData
import com.moengage.inapp.model.InAppBaseData
import com.moengage.inapp.model.InAppData
import com.moengage.inapp.model.SelfHandledCampaignData
import com.moengage.inapp.model.enums.InAppPosition
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Most lookups go through InAppInstanceProvider keyed by this sdkInstance; syncData, clearData and
 * syncAndResetData take their own sdkInstance parameter, which shadows this property inside those
 * methods.
 */
internal class InAppController(private val sdkInstance: SdkInstance) {

    internal val tag = "InApp_8.2.0_InAppController"

    val viewHandler = ViewHandler(sdkInstance)

    /**
     * Flag indicating whether there is a pending `showInApp` request.
     */
    var isShowInAppPending = false

    /**
     * Flag indicating whether there is a pending `showNudge` request.
     */
    var isShowNudgePending = false

    /**
     * Flag indicating whether there is a pending `selfHandled` campaign request.
     */
    var isSelfHandledPending = false

    /**
     * Observable for synchronization completion.
     */
    val syncObservable = SyncCompleteObservable()

    /**
     * Becomes true only in onSyncSuccess and is reset by onLogout, syncAndResetData and
     * startNewSession. While it is false, showInAppIfPossible, getSelfHandledInApp and
     * showNudgeIfPossible record a pending request instead of queuing a job, and syncMeta passes
     * it to isServerSyncRequired.
     */
    var isInAppSynced: Boolean = false
        /**
         * Outside code can read the flag but cannot mark meta as synced; only onSyncSuccess sets
         * it true.
         */
        private set

    /**
     * Flag indicating whether a test in-app session termination is in progress.
     */
    internal var isSessionTerminationInProgress: Boolean = false
        /**
         * Changed only through updateSessionTerminationInProgressState, so every change is logged.
         */
        private set

    /**
     * Scheduled executor service, shut down when the app goes to the background.
     */
    var scheduledExecutorService: ScheduledExecutorService? = null

    /**
     * Single-thread scheduler for the periodic test in-app event flush.
     * schedulePeriodicFlushIfRequired creates it lazily, shutDownTestInAppPeriodicFlush stops it
     * with shutdownNow, and a shut-down instance is replaced on the next scheduling call.
     */
    private var testInAppSyncScheduler: ScheduledExecutorService? = null

    /**
     * Monitor for cancelScheduledCampaigns, so onAppBackground and onLogout cannot iterate and
     * clear scheduledCampaigns at the same time.
     */
    private val cancelDelayInAppLock = Any()

    /**
     * Cancels delayed campaigns, stops the test event flush, writes delivery stats before the
     * repository runs its own logout handling, and finally deletes triggered in-app data.
     */
    fun onLogout(context: Context) {
        sdkInstance.logger.log { "$tag onLogout() : " }

        // From here on, display requests set pending flags instead of running against meta fetched
        // before logout, until the next successful syncMeta.
        isInAppSynced = false
        cancelScheduledCampaigns()
        shutDownTestInAppPeriodicFlush()
        InAppInstanceProvider
            .getDeliveryLoggerForInstance(sdkInstance)
            .writeStatsToStorage(context)
        InAppInstanceProvider
            .getRepositoryForInstance(context, sdkInstance)
            .onLogout(context)

        InAppInstanceProvider
            .getTriggeredInAppHandlerInstance(context, sdkInstance)
            .deleteData()
    }

    /**
     * Updates the sync flag on successful in-app sync and shows in-app/nudge/self-handled messages if there are pending requests.
     *
     * @param context The application context.
     */
    private fun onSyncSuccess(context: Context) {
        sdkInstance.logger.log { "$tag onSyncSuccess() : " }

        // Set before replaying pending work because getSelfHandledInApp and showNudgeIfPossible,
        // which is reached through processPendingNudgeDisplayRequest, check this flag and would
        // otherwise just mark themselves pending again.
        isInAppSynced = true

        if (isShowInAppPending) {
            sdkInstance.logger.log { "$tag onSyncSuccess() : processing pending showInApp request" }
            // Cleared before the retry, so a retry that still cannot proceed is able to set the
            // flag again.
            isShowInAppPending = false
            // If there is a pending show in-app request, retry it on successful sync
            MoEInAppHelper.getInstance().showInApp(context, sdkInstance.instanceMeta.instanceId)
        }

        if (isSelfHandledPending) {
            sdkInstance.logger.log { "$tag onSyncSuccess() : processing pending self-handled request" }
            isSelfHandledPending = false

            // If there is a pending self-handled in-app request, retry it on successful sync
            val selfHandledAvailableListener =
                InAppInstanceProvider.getCacheForInstance(sdkInstance)
                    .pendingSelfHandledListener.get()
            // The listener is held through a WeakReference. If it has already been collected, the
            // request is dropped and isSelfHandledPending stays cleared.
            if (selfHandledAvailableListener != null) {
                getSelfHandledInApp(context, selfHandledAvailableListener)
                // Cleared after the listener is handed over. getSelfHandledInApp now passes its
                // sync check and queues a job directly, unless the module is disabled.
                InAppInstanceProvider.getCacheForInstance(sdkInstance)
                    .pendingSelfHandledListener.clear()
            }
        }

        if (isShowNudgePending) {
            isShowNudgePending = false
            // Only the first queued nudge position is replayed here. For example, with two
            // different positions queued, the first is removed and shown, and the second stays in
            // pendingNudgeCalls.
            processPendingNudgeDisplayRequest(context)
        }

        // Observers are notified only after every pending request above has been dispatched.
        syncObservable.onSyncSuccess(sdkInstance)

        // Test in-app events held back until meta was available are processed now.
        InAppInstanceProvider.getEventProcessorForInstance(sdkInstance)
            .processPendingTestInAppEvents()

        // Triggered campaigns waiting for meta are evaluated last, against the freshly updated
        // cache.
        InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance)
            .processPendingCampaignsIfAny()
    }

    /**
     * Shows in-app notification if possible.
     *
     * @param context The application context.
     */
    fun showInAppIfPossible(context: Context) {
        try {
            // The application context is taken up front, so the deferred retry and the show job
            // capture it instead of the caller's context.
            val applicationContext = CoreUtils.getApplicationContext(context)

            sdkInstance.logger.log { "$tag showInAppIfPossible() : " }

            // Check if the SDK is initialized, if not, submit the task for later execution
            if (!CoreInternalHelper.getInstanceState(sdkInstance).isInitialized) {
                sdkInstance.logger.log(3) { "$tag showInAppIfPossible() : SDK not initialised, scheduling for later" }

                // The retry re-enters this whole method, so every check below runs again once the
                // task handler gets to it.
                sdkInstance.taskHandler.submitRunnable {
                    showInAppIfPossible(applicationContext)
                }
                return
            }

            // Without a current activity, neither the orientation nor the screen check can be
            // computed, so the request ends here without being marked pending.
            val currentActivity = InAppModuleManager.activity
            if (currentActivity == null) {
                sdkInstance.logger.log(1) { "$tag showInAppIfPossible() : activity reference is null" }
                return
            }

            // Check if an in-app notification can be shown for the current screen
            if (!Evaluator(sdkInstance).canShowInAppOnScreen(
                    InAppInstanceProvider.getCacheForInstance(sdkInstance).lastScreenData,
                    InAppModuleManager.currentActivityName,
                    getCurrentOrientation(currentActivity),
                )
            ) {
                // The check receives the previously cached screen data together with the current
                // activity name and orientation. Returning here leaves the cached screen data
                // unchanged.
                sdkInstance.logger.log { "$tag showInAppIfPossible() : cannot show in-app on this screen" }
                return
            }

            // From here on the request is recorded as triggered for test in-app tracking, even if
            // a later check stops it.
            TestInAppEventHelper.trackShowInAppTriggeredEvent(sdkInstance)

            // Update the last screen data in the cache
            InAppInstanceProvider.getCacheForInstance(sdkInstance).updateLastScreenData(
                ScreenData(
                    InAppModuleManager.currentActivityName,
                    getCurrentOrientation(currentActivity),
                ),
            )

            // Checked only after the screen data has been recorded, so the current screen is
            // remembered even when a visible in-app blocks this one.
            if (InAppModuleManager.isInAppVisible) {
                sdkInstance.logger.log { "$tag showInAppIfPossible() : an in-app is already visible" }
                return
            }

            // A disabled module drops the request without setting isShowInAppPending, so it is not
            // replayed after sync.
            if (!InAppInstanceProvider.getRepositoryForInstance(
                    applicationContext,
                    sdkInstance,
                ).isModuleEnabled
            ) {
                return
            }

            // Only a boolean is stored, so several calls made before sync collapse into a single
            // showInApp replay in onSyncSuccess.
            if (!isInAppSynced) {
                sdkInstance.logger.log { "$tag showInAppIfPossible() : meta not synced, marking request as pending" }
                // Indicate that an in-app should be shown once the sync is completed
                isShowInAppPending = true
                return
            }
            // Campaign selection and display happen inside the job on the task handler, not on the
            // calling thread.
            sdkInstance.taskHandler.execute(getShowInAppJob(applicationContext, sdkInstance))
        } catch (t: Throwable) {
            // Every failure in the checks above is logged and swallowed, so the caller never sees
            // an exception.
            sdkInstance.logger.log(1, t) { "$tag showInAppIfPossible() : " }
        }
    }

    /**
     * Retrieves and handles self-handled in-app notifications.
     *
     * @param context                The application context.
     * @param selfHandledAvailableListener Listener for handling self-handled in-app notifications.
     */
    fun getSelfHandledInApp(
        context: Context,
        selfHandledAvailableListener: SelfHandledAvailableListener,
    ) {
        // Unlike showInAppIfPossible and showNudgeIfPossible, no initialization check is made
        // here.
        sdkInstance.logger.log { "$tag getSelfHandledInApp() : " }

        // Check if the in-app module is enabled for the current instance
        if (!InAppInstanceProvider.getRepositoryForInstance(
                context,
                sdkInstance,
            ).isModuleEnabled
        ) {
            return
        }

        // Only one listener can wait for sync. A second call before sync replaces the stored
        // WeakReference, and the earlier listener is then never called.
        if (!isInAppSynced) {
            sdkInstance.logger.log { "$tag getSelfHandledInApp() : meta not synced, marking request as pending" }

            // Indicate that a self-handled in-app request is pending
            isSelfHandledPending = true

            // Store the listener for later use when the self-handled in-app should be shown
            InAppInstanceProvider.getCacheForInstance(sdkInstance)
                .pendingSelfHandledListener = WeakReference(selfHandledAvailableListener)
            return
        }

        // Submit the task to handle self-handled in-app notifications
        sdkInstance.taskHandler.execute(
            getSelfHandledInAppJob(
                CoreUtils.getApplicationContext(context),
                sdkInstance,
                selfHandledAvailableListener,
            ),
        )
    }

    /**
     * Called when the app opens, executes the app open job.
     *
     * @param context The application context.
     */
    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "$tag onAppOpen() : " }

        // No checks are made here; the app-open job receives the context exactly as passed in.
        sdkInstance.taskHandler.execute(getAppOpenJob(context, sdkInstance))
    }

    /**
     * Called when the app goes into the background, performs background-related tasks.
     *
     * @param context The application context.
     */
    fun onAppBackground(context: Context) {
        try {
            sdkInstance.logger.log { "$tag onAppBackground() : " }

            // Cancel scheduled in-app notifications
            cancelScheduledCampaigns()

            // Reset cache flags for HTML campaign setup failure and pending nudge calls
            InAppInstanceProvider.getCacheForInstance(sdkInstance).apply {
                // Reset on every background, so a recorded HTML setup failure lasts at most until
                // the app leaves the foreground.
                hasHtmlCampaignSetupFailed = false
                // Nudge positions queued before sync are discarded, but isShowNudgePending is left
                // as is. If it is still set when sync succeeds, processPendingNudgeDisplayRequest
                // finds an empty list and returns.
                clearPendingNudgesCalls()
            }

            // Shutdown the scheduled executor service if it's running
            if (scheduledExecutorService != null) {
                // shutdown lets tasks that were already submitted finish but makes the executor
                // reject new ones.
                scheduledExecutorService?.shutdown()
            }

            // The test event sync job is queued before the stats upload job, and view removal then
            // runs on this thread.
            sdkInstance.taskHandler.execute(getTestInAppEventSyncJob(context, sdkInstance))

            // Upload statistics data
            sdkInstance.taskHandler.execute(getUploadStatsJob(context, sdkInstance))

            // Remove the in-app view if necessary
            removeViewOnAppBackgroundIfRequired(context, sdkInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag onAppBackground() : " }
        }
    }

    /**
     * No initialization, sync or module check is made here. The campaigns, each mapped to the
     * event that made it eligible, go straight to the trigger job together with the cache's
     * current self-handled listener.
     */
    fun showTriggerInAppIfPossible(
        context: Context,
        eligibleTriggeredCampaigns: Map<InAppCampaign, Event>,
    ) {
        try {
            sdkInstance.logger.log {
                "$tag showTriggerInAppIfPossible() : eligible campaigns: $eligibleTriggeredCampaigns"
            }
            val applicationContext = CoreUtils.getApplicationContext(context)
            sdkInstance.taskHandler.execute(
                getShowTriggerJob(
                    applicationContext,
                    sdkInstance,
                    eligibleTriggeredCampaigns,
                    InAppInstanceProvider.getCacheForInstance(sdkInstance).selfHandledListener,
                ),
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag showTriggerInAppIfPossible() : " }
        }
    }

    /**
     * Handles the display of a self-handled in-app notification.
     *
     * @param context       The application context.
     * @param campaignData  Data related to the self-handled in-app campaign.
     */
    fun selfHandledShown(context: Context, campaignData: SelfHandledCampaignData) {
        try {
            sdkInstance.logger.log { "$tag selfHandledShown() : campaign: $campaignData" }
            // Track the impression for the self-handled in-app campaign
            val newState = campaignData.campaignData
            // The impression is tracked immediately on the calling thread, while the SHOWN state
            // update runs later as a task handler job.
            trackInAppShown(
                context,
                sdkInstance,
                newState,
            )

            // Set the shown timestamp for the self-handled in-app campaign
            sdkInstance.taskHandler.execute(
                getUpdateSelfHandledCampaignStatusJob(
                    context,
                    sdkInstance,
                    StateUpdateType.SHOWN,
                    campaignData.campaignData.campaignId,
                ),
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag selfHandledShown() : " }
        }
    }

    /**
     * Notifies registered lifecycle listeners about lifecycle changes for in-app notifications.
     *
     * @param inAppConfigMeta The configuration metadata for the in-app notification.
     * @param lifecycleType   The type of lifecycle change.
     */
    fun notifyLifecycleChange(inAppConfigMeta: InAppConfigMeta, lifecycleType: LifecycleType) {
        sdkInstance.logger.log {
            "$tag notifyLifecycleChange() : campaign: ${inAppConfigMeta.campaignId}, lifecycle: $lifecycleType"
        }

        // When no activity is available, no listener is notified at all.
        val currentActivity = InAppModuleManager.activity
        if (currentActivity == null) {
            sdkInstance.logger.log(1) { "$tag notifyLifecycleChange() : activity reference is null" }
            return
        }

        // Create an InAppData object to hold data for the notification.
        val inAppData = InAppData(
            activity = currentActivity,
            inAppBaseData = InAppBaseData(
                CampaignData(
                    inAppConfigMeta.campaignId,
                    inAppConfigMeta.campaignName,
                    inAppConfigMeta.campaignContext,
                ),
                CoreUtils.accountMetaForInstance(sdkInstance),
            ),
        )

        // The same InAppData instance is handed to every registered listener.
        sdkInstance.logger.log { "$tag notifyLifecycleChange() : notifying listeners, data: $inAppData" }

        // Notify each lifecycle listener about the change.
        val inAppCache = InAppInstanceProvider.getCacheForInstance(sdkInstance)

        // Iterate through the registered lifecycle listeners and post the lifecycle change to each.
        inAppCache.lifeCycleListeners.forEach { listener ->
            CoreUtils.postOnMainThread {
                // Each listener gets its own post to the main thread. Any lifecycle type other
                // than SHOWN is delivered as onDismiss.
                if (lifecycleType == LifecycleType.SHOWN) {
                    listener.onShown(inAppData)
                } else {
                    listener.onDismiss(inAppData)
                }
            }
        }
    }

    /**
     * Called when an in-app notification is shown, sends analytics events and notifies elements.
     * @param activity The activity where the in-app notification is being shown.
     * @param campaignPayload The payload data for the in-app campaign.
     */
    fun onInAppShown(activity: Activity, campaignPayload: CampaignPayload) {
        sdkInstance.logger.log { "$tag onInAppShown() : campaign: ${campaignPayload.campaignId}" }

        // Tracking and the status job use the application context rather than the activity.
        val context = activity.applicationContext
        // Save the data for configuration change handling
        ConfigurationChangeHandler.getInstance().saveLastInAppShownData(
            campaignPayload = campaignPayload,
            sdkInstance = sdkInstance,
        )

        // Order: configuration-change data is saved, the impression is tracked, the test event is
        // recorded and the SHOWN update is submitted, all before any lifecycle listener is
        // notified.
        trackInAppShown(
            context,
            sdkInstance,
            CampaignData(
                campaignPayload.campaignId,
                campaignPayload.campaignName,
                campaignContext = campaignPayload.campaignContext,
            ),
        )

        TestInAppEventHelper.trackInAppShownEvent(sdkInstance, campaignPayload.campaignId)

        // Update the shown timestamp for the campaign
        sdkInstance.taskHandler.submit(
            getUpdateCampaignStatusJob(
                context = context,
                sdkInstance = sdkInstance,
                type = StateUpdateType.SHOWN,
                identifier = campaignPayload.campaignId,
            ),
        )

        // Maps the payload to the config meta that listeners receive. A native NON_INTRUSIVE
        // template becomes NudgeConfigMeta, which carries a position; any other native template
        // becomes InAppConfigMeta without one; an HTML payload becomes HtmlInAppConfigMeta.
        when (campaignPayload) {
            is NativeCampaignPayload -> {
                // Exact string match: templateType "NON_INTRUSIVE" selects the nudge meta, and
                // every other value takes the else branch.
                if (campaignPayload.templateType == "NON_INTRUSIVE") {
                    NudgeConfigMeta(
                        accountId = sdkInstance.instanceMeta.instanceId,
                        campaignId = campaignPayload.campaignId,
                        containerCode = campaignPayload.getContainerIdFromCampaignPayload(),
                        supportedOrientations = campaignPayload.supportedOrientations,
                        position = campaignPayload.position,
                        inAppType = campaignPayload.inAppType,
                        templateType = campaignPayload.templateType,
                        campaignName = campaignPayload.campaignName,
                        campaignContext = campaignPayload.campaignContext,
                        primaryContainer = campaignPayload.primaryContainer,
                    )
                } else {
                    InAppConfigMeta(
                        accountId = sdkInstance.instanceMeta.instanceId,
                        campaignId = campaignPayload.campaignId,
                        containerCode = campaignPayload.getContainerIdFromCampaignPayload(),
                        supportedOrientations = campaignPayload.supportedOrientations,
                        inAppType = campaignPayload.inAppType,
                        templateType = campaignPayload.templateType,
                        campaignName = campaignPayload.campaignName,
                        campaignContext = campaignPayload.campaignContext,
                        primaryContainer = campaignPayload.primaryContainer,
                    )
                }
            }
            is HtmlCampaignPayload -> {
                HtmlInAppConfigMeta(
                    accountId = sdkInstance.instanceMeta.instanceId,
                    htmlCampaignPayload = campaignPayload,
                )
            }
            else -> {
                // Thrown after tracking has already happened and not caught in this method, so it
                // reaches the caller and no listener is notified.
                throw ClassCastException("Can't convert provided CampaignPayload to InAppConfigMeta")
            }
        }.also {
            // Whichever meta the branch produced is passed on as a SHOWN lifecycle change.
            notifyLifecycleChange(it, LifecycleType.SHOWN)
        }
    }

    /**
     * Shows an in-app notification from a push notification payload.
     *
     * @param context The application context.
     * @param pushPayload The payload data of the push notification.
     */
    fun showInAppFromPush(context: Context, pushPayload: Bundle) {
        try {
            sdkInstance.logger.log { "$tag showInAppFromPush() : " }

            // A new PushToInAppHandler is created on every call; any failure is logged and not
            // rethrown.
            PushToInAppHandler(sdkInstance).shownInApp(context, pushPayload)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag showInAppFromPush() : " }
        }
    }

    /**
     * Writes the delivery stats to storage and uploads them.
     */
    fun syncData(context: Context, sdkInstance: SdkInstance) {
        // Delivery stats are written to storage first, then the repository uploads them; both
        // steps use the sdkInstance parameter.
        try {
            sdkInstance.logger.log { "$tag syncData() : " }

            sdkInstance.logger.log { "$tag syncData() : uploading stats" }
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
                .writeStatsToStorage(context)
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .uploadStats()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag syncData() : " }
        }
    }

    /**
     * Clears In-App associated data.
     */
    fun clearData(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag clearData() : " }
            // The repository clears its data and refreshes the cache before the triggered in-app
            // data is deleted.
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .clearDataAndUpdateCache()
            InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance)
                .deleteData()
        } catch (e: Throwable) {
            sdkInstance.logger.log { "$tag clearData() : failed to clear data" }
        }
    }

    /**
     * Schedules an in-app for display after a specified delay.
     *
     * @param context The application context.
     * @param inAppCampaign The campaign to be scheduled.
     * @param payload The payload data for the in-app campaign.
     * @param selfHandledAvailableListener Optional listener for self-handled in-app notifications.
     */
    fun scheduleInApp(
        context: Context,
        inAppCampaign: InAppCampaign,
        payload: CampaignPayload,
        selfHandledAvailableListener: SelfHandledAvailableListener?,
    ) {
        try {
            // The delay is in seconds. With delay 5, about five seconds later the runnable queues
            // the delay job on the task handler, carrying the same payload and the optional
            // listener.
            sdkInstance.logger.log {
                "$tag scheduleInApp() : campaign: ${payload.campaignId}, " +
                    "delay: ${inAppCampaign.campaignMeta.displayControl.delay}"
            }

            // Schedule the in-app after the specified delay using DelayedInAppHandler
            val scheduledFuture = DelayedInAppHandler.schedule(
                delaySeconds = inAppCampaign.campaignMeta.displayControl.delay,
                runnable = {
                    // After the delay, execute the InAppJob to show the in-app
                    sdkInstance.taskHandler.execute(
                        getDelayInAppJob(
                            context = context,
                            sdkInstance = sdkInstance,
                            inAppCampaign = inAppCampaign,
                            campaignPayload = payload,
                            selfHandledAvailableListener = selfHandledAvailableListener,
                        ),
                    )
                },
            )

            // Entries are keyed by campaign id. Scheduling the same id again replaces the entry,
            // after which cancelScheduledCampaigns can no longer reach the earlier future.
            sdkInstance.logger.log { "$tag scheduleInApp() : scheduled campaign: ${payload.campaignId}" }

            // Store the scheduled task in the cache
            InAppInstanceProvider.getCacheForInstance(sdkInstance).scheduledCampaigns[payload.campaignId] =
                DelayedInAppData(payload, scheduledFuture)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag scheduleInApp() : campaign: ${payload.campaignId}" }
        }
    }

    /**
     * Cancels the scheduled task for a specific campaign.
     *
     * @param campaignId The id of the campaign to cancel.
     */
    private fun cancelScheduledCampaign(campaignId: String) {
        try {
            // Unknown ids return silently. The entry itself is not removed here;
            // cancelScheduledCampaigns clears the whole map afterwards.
            val delayedInAppData =
                InAppInstanceProvider.getCacheForInstance(sdkInstance)
                    .scheduledCampaigns[campaignId] ?: return

            sdkInstance.logger.log {
                "$tag cancelScheduledCampaign() : cancelling campaign: ${delayedInAppData.payload.campaignId}"
            }

            // true allows the delay task to be interrupted if it is already running.
            delayedInAppData.scheduledFuture.cancel(true)

            // Log the failure only if the task was actually cancelled
            if (!delayedInAppData.scheduledFuture.isCancelled) {
                return
            }

            // A future that had already completed reports isCancelled as false, so only campaigns
            // stopped during their delay are logged as CANCELLED_BEFORE_DELAY.
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance)
                .logImpressionStageFailure(
                    delayedInAppData.payload,
                    EvaluationStatusCode.CANCELLED_BEFORE_DELAY,
                )

            sdkInstance.logger.log {
                "$tag cancelScheduledCampaign() : cancelled campaign: ${delayedInAppData.payload.campaignId}"
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag cancelScheduledCampaign() : " }
        }
    }

    /**
     * Cancels all scheduled tasks for campaigns.
     */
    private fun cancelScheduledCampaigns() {
        // Cancelling does not modify the map, so iterating it is fine; the clear in finally
        // empties it even if the iteration throws.
        synchronized(cancelDelayInAppLock) {
            try {
                sdkInstance.logger.log { "$tag cancelScheduledCampaigns() : " }

                // Iterate through scheduled campaigns and cancel each one
                InAppInstanceProvider.getCacheForInstance(sdkInstance).scheduledCampaigns.forEach { entry ->
                    cancelScheduledCampaign(entry.key)
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag cancelScheduledCampaigns() : " }
            } finally {
                InAppInstanceProvider.getCacheForInstance(sdkInstance).scheduledCampaigns.clear()
            }
        }
    }

    fun onLogoutComplete(context: Context) {
        sdkInstance.logger.log { "$tag onLogoutComplete() : " }
        // onLogout has already set isInAppSynced to false when it ran first, and that flag is one
        // of the inputs isServerSyncRequired receives.
        syncMeta(context = context)
    }

    /**
     * Syncs the in-app campaign meta with the server if a sync is required.
     *
     * @param context The application context.
     */
    fun syncMeta(context: Context) {
        // Locks on the controller itself, the same monitor handleTestInAppSession uses, so a meta
        // sync and a session restore never overlap.
        synchronized(this) {
            try {
                sdkInstance.logger.log { "$tag syncMeta() : " }
                val repository = InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                // Inputs are the stored last sync time, the current time in seconds, the
                // repository's sync interval and the current sync flag.
                if (Evaluator(sdkInstance).isServerSyncRequired(
                        repository.lastSyncTime,
                        currentSeconds(),
                        repository.apiSyncInterval,
                        isInAppSynced,
                    )
                ) {
                    // If the fetch throws, expiry cleanup, the cache update and onSyncSuccess are
                    // all skipped, so pending flags stay set until a later successful sync.
                    repository.fetchInAppCampaignMeta(
                        CoreUtils.getDeviceType(context),
                        CoreUtils.isNotificationEnabled(context),
                    )
                    // Expired campaigns are deleted before the cache is rebuilt. The triggered
                    // handler is told about the completed sync before onSyncSuccess replays
                    // pending requests against the new cache.
                    repository.deleteExpiredCampaigns()
                    repository.updateCache()
                    InAppInstanceProvider.getTriggeredInAppHandlerInstance(context, sdkInstance)
                        .onMetaSyncCompleted()
                    onSyncSuccess(context)
                } else {
                    sdkInstance.logger.log { "$tag syncMeta() : sync not required" }
                }
            } catch (e: Throwable) {
                // Only a failed network request records the TEST_INAPP_META_SYNC_FAIL test event.
                // Disabled network is logged without the throwable, and every other error is
                // logged with it.
                when (e) {
                    is NetworkRequestFailedException -> {
                        sdkInstance.logger.log(1, e) { "$tag syncMeta() : sync request failed" }
                        TestInAppEventHelper.trackTestInAppEvent(
                            sdkInstance,
                            TestInAppEventTrackingData("TEST_INAPP_META_SYNC_FAIL"),
                        )
                    }

                    is NetworkRequestDisabledException -> {
                        sdkInstance.logger.log(1) { "$tag syncMeta() : network requests are disabled" }
                    }

                    else -> {
                        sdkInstance.logger.log(1, e) { "$tag syncMeta() : " }
                    }
                }
            }
        }
    }

    /**
     * Sync and reset data for the current SDK instance.
     *
     * @param context The application context.
     * @param sdkInstance The SDK instance.
     */
    fun syncAndResetData(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag syncAndResetData() : " }
            // Cleared first, so display requests made during the reset are deferred instead of
            // being served from the previous meta.
            isInAppSynced = false
            InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).writeStatsToStorage(context)
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).syncAndResetData(context)
            shutDownTestInAppPeriodicFlush()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag syncAndResetData() : " }
        }
    }

    /**
     * Shows a nudge if possible for the specified position.
     *
     * @param context The application context.
     * @param inAppPosition The position where the nudge should be shown.
     */
    fun showNudgeIfPossible(context: Context, inAppPosition: InAppPosition) {
        try {
            sdkInstance.logger.log { "$tag showNudgeIfPossible() : position: $inAppPosition" }

            // Takes context.applicationContext directly, whereas showInAppIfPossible goes through
            // CoreUtils.getApplicationContext.
            val applicationContext = context.applicationContext
            // Check if the SDK is initialized, if not, submit the task for later execution
            if (!CoreInternalHelper.getInstanceState(sdkInstance).isInitialized) {
                sdkInstance.logger.log(3) { "$tag showNudgeIfPossible() : SDK not initialised, scheduling for later" }

                // The retry re-enters this method with the same position, so every check runs
                // again.
                sdkInstance.taskHandler.submitRunnable {
                    showNudgeIfPossible(applicationContext, inAppPosition)
                }
                return
            }

            // Recorded before the module and sync checks, so the trigger is tracked even when the
            // nudge is not shown.
            TestInAppEventHelper.trackShowNudgeTriggeredEvent(sdkInstance, inAppPosition)

            if (!InAppInstanceProvider.getRepositoryForInstance(
                    applicationContext,
                    sdkInstance,
                ).isModuleEnabled
            ) {
                return
            }

            if (!isInAppSynced) {
                sdkInstance.logger.log { "$tag showNudgeIfPossible() : meta not synced, marking request as pending" }
                // Indicate that a nudge should be shown once the sync is completed
                isShowNudgePending = true
                // Each deferred call appends its position, so several positions can wait behind
                // the single isShowNudgePending flag.
                InAppInstanceProvider.getCacheForInstance(sdkInstance)
                    .addToPendingNudgeCall(campaignPosition = inAppPosition)
                return
            }
            sdkInstance.logger.log { "$tag showNudgeIfPossible() : scheduling nudge job" }
            sdkInstance.taskHandler.execute(
                getShowNudgeJob(applicationContext, sdkInstance, inAppPosition),
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag showNudgeIfPossible() : " }
        }
    }

    /**
     * Processes a pending request to display a nudge.
     *
     * @param context The application context.
     */
    internal fun processPendingNudgeDisplayRequest(context: Context) {
        try {
            sdkInstance.logger.log(3) { "$tag processPendingNudgeDisplayRequest() : " }

            val inAppCache = InAppInstanceProvider.getCacheForInstance(sdkInstance)

            // An empty list, such as after onAppBackground has cleared it, makes this a no-op.
            if (inAppCache.pendingNudgeCalls.isEmpty()) return

            // Retrieve the position of the first pending nudge display request
            val inAppPosition = inAppCache.pendingNudgeCalls[0]

            // Remove the request from the list of pending nudge calls
            inAppCache.pendingNudgeCalls.remove(inAppPosition)

            // remove deletes only the first equal entry, so with two equal positions queued, one
            // of them stays queued.
            sdkInstance.logger.log(3) {
                "$tag processPendingNudgeDisplayRequest() : processing position: $inAppPosition"
            }

            // Show the nudge if possible
            showNudgeIfPossible(context, inAppPosition)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag processPendingNudgeDisplayRequest() : " }
        }
    }

    /**
     * The termination meta is only logged. A new session starts only if
     * terminateAndStartNewSessionIfRequired left queued meta; otherwise, as after a timeout,
     * nothing else happens.
     */
    fun onSessionTerminated(context: Context, sessionTerminationMeta: SessionTerminationMeta) {
        sdkInstance.logger.log { "$tag onSessionTerminated() : $sessionTerminationMeta" }
        newTestInAppMetaCache?.let {
            startNewSession(context, it)
        }
    }

    private fun batchAndSyncData(context: Context) {
        // Queued on the task handler, so the flush scheduler thread only hands off the work.
        sdkInstance.taskHandler.execute(getTestInAppEventSyncJob(context, sdkInstance))
    }

    /**
     * Holds the next session's meta while the current session is being terminated; startNewSession
     * clears it once the session has started.
     */
    private var newTestInAppMetaCache: TestInAppMeta? = null
    private fun startNewSession(context: Context, sessionMeta: TestInAppMeta) {
        try {
            sdkInstance.logger.log { "$tag startNewSession() : session meta: $sessionMeta" }

            // Both the stored and the cached copies get the fresh start time. handleTestInAppSession reads that
            // stored copy back through the repository when it checks for expiry.
            val newSessionMeta = sessionMeta.copy(sessionStartTime = currentMillis())

            // The stored JSON is written before the cache is updated, so both copies hold the same
            // start time.
            InAppInstanceProvider
                .getRepositoryForInstance(context, sdkInstance)
                .storeTestInAppMeta(testInAppMetaToJson(newSessionMeta).toString())

            InAppInstanceProvider.getCacheForInstance(sdkInstance)
                .updateTestInAppSession(newSessionMeta)

            // The SESSION_STARTED event is recorded before NOTIFICATION_CLICKED.
            TestInAppEventHelper.trackTestInAppEvent(
                sdkInstance,
                TestInAppEventTrackingData("TEST_INAPP_SESSION_STARTED"),
            )

            TestInAppEventHelper.trackTestInAppEvent(
                sdkInstance,
                TestInAppEventTrackingData("TEST_INAPP_NOTIFICATION_CLICKED"),
            )

            schedulePeriodicFlushIfRequired(context)

            // Forces a fresh sync for the new test session. syncMeta runs on this thread, and on
            // success its onSyncSuccess also processes pending test events.
            isInAppSynced = false
            syncMeta(context)

            InAppInstanceProvider
                .getEventProcessorForInstance(sdkInstance)
                .processPendingTestInAppEvents()

            // Reached only when every step above succeeded. If any step throws, the queued meta
            // stays in place and a later onSessionTerminated tries to start it again.
            newTestInAppMetaCache = null
            sdkInstance.logger.log { "$tag startNewSession() : new session started: $newSessionMeta" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "startNewSession() : " }
        }
    }

    /**
     * With no stored session, the new one starts at once. Otherwise the new meta waits in
     * newTestInAppMetaCache, a NEW_SESSION_STARTED termination job is queued for the stored
     * session, and the new session starts when onSessionTerminated runs.
     */
    private fun terminateAndStartNewSessionIfRequired(context: Context, newSessionMeta: TestInAppMeta) {
        sdkInstance.logger.log { "$tag terminateAndStartNewSessionIfRequired() : new session meta: $newSessionMeta" }
        val cachedTestInAppMetaData =
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).testInAppMetaData
        if (cachedTestInAppMetaData == null) {
            sdkInstance.logger.log {
                "$tag terminateAndStartNewSessionIfRequired() : no existing session, starting new session"
            }
            startNewSession(context, newSessionMeta)
            return
        }
        newTestInAppMetaCache = newSessionMeta
        sdkInstance.logger.log {
            "$tag terminateAndStartNewSessionIfRequired() : terminating existing session"
        }

        sdkInstance.taskHandler.execute(
            getTestInAppSessionTerminationJob(
                context,
                sdkInstance,
                SessionTerminationMeta(SessionTerminationType.NEW_SESSION_STARTED, cachedTestInAppMetaData),
            ),
        )
    }

    fun startTestInAppSession(
        context: Context,
        testInAppCampaignData: TestInAppCampaignData,
        campaignAttributes: JSONObject,
    ) {
        // The start time set here is replaced by a fresh currentMillis() in startNewSession.
        val sessionMeta = TestInAppMeta(
            testInAppCampaignData.campaignId,
            campaignAttributes,
            currentMillis(),
            testInAppCampaignData.testInAppVersion,
        )
        terminateAndStartNewSessionIfRequired(context, sessionMeta)
    }

    internal fun updateSessionTerminationInProgressState(isInProgress: Boolean) {
        sdkInstance.logger.log { "$tag updateSessionTerminationInProgressState() : in progress: $isInProgress" }
        isSessionTerminationInProgress = isInProgress
    }

    private fun onSessionExpired(context: Context) {
        sdkInstance.logger.log { "$tag onSessionExpired() : " }
        // Session termination is in progress
        updateSessionTerminationInProgressState(true)

        // The stored meta is read from the repository rather than the cache, and the termination
        // job receives it tagged SESSION_TIMEOUT.
        val cachedTestInAppMetaData =
            InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).testInAppMetaData
        if (cachedTestInAppMetaData == null) {
            return
        }
        sdkInstance.logger.log { "$tag onSessionExpired() : terminating session" }

        sdkInstance.taskHandler.execute(
            getTestInAppSessionTerminationJob(
                context,
                sdkInstance,
                SessionTerminationMeta(SessionTerminationType.SESSION_TIMEOUT, cachedTestInAppMetaData),
            ),
        )
        sdkInstance.logger.log { "$tag onSessionExpired() : session termination scheduled" }
    }

    private fun schedulePeriodicFlushIfRequired(context: Context) {
        try {
            sdkInstance.logger.log { "$tag schedulePeriodicFlushIfRequired() : " }

            val sync =
                Runnable {
                    // Caught inside the runnable because scheduleWithFixedDelay cancels all later
                    // runs once a run throws.
                    try {
                        Logger.print { "$tag schedulePeriodicFlushIfRequired() : syncing test in-app events" }
                        batchAndSyncData(context)
                    } catch (t: Throwable) {
                        Logger.print(1, t) { "$tag schedulePeriodicFlushIfRequired() : " }
                    }
                }

            Logger.print { "$tag schedulePeriodicFlushIfRequired() : scheduling periodic flush" }
            // A new single-thread scheduler is created only when none exists yet or the previous
            // one has been shut down.
            if (testInAppSyncScheduler == null || testInAppSyncScheduler!!.isShutdown) {
                testInAppSyncScheduler = Executors.newScheduledThreadPool(1)
            }

            // The first flush runs 20 s after scheduling, then each next one 20 s after the
            // previous run finishes, because fixed delay is measured from completion.
            testInAppSyncScheduler?.scheduleWithFixedDelay(
                sync,
                20L,
                20L,
                TimeUnit.SECONDS,
            )
        } catch (t: Throwable) {
            Logger.print(1, t) { "$tag schedulePeriodicFlushIfRequired() : " }
        }
    }

    internal fun shutDownTestInAppPeriodicFlush() {
        sdkInstance.logger.log { "$tag shutDownTestInAppPeriodicFlush() : " }

        if (testInAppSyncScheduler == null || testInAppSyncScheduler!!.isShutdown) {
            return
        }
        sdkInstance.logger.log { "$tag shutDownTestInAppPeriodicFlush() : shutting down scheduler" }
        // shutdownNow interrupts a running flush and drops queued runs; since isShutdown then
        // reports true, the next scheduling call creates a new scheduler.
        testInAppSyncScheduler?.shutdownNow()
    }

    fun hasTestInAppSessionExpired(testInAppMetaData: TestInAppMeta?): Boolean {
        // A missing session never counts as expired.
        testInAppMetaData ?: return false
        // A test in-app session lasts for one hour
        return currentMillis() - testInAppMetaData.sessionStartTime > 3600000L
    }

    fun handleTestInAppSession(context: Context) {
        // Uses the same monitor as syncMeta.
        synchronized(this) {
            sdkInstance.logger.log { "$tag handleTestInAppSession() : " }
            val cachedTestInAppMetaData =
                InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).testInAppMetaData
            if (cachedTestInAppMetaData == null) {
                sdkInstance.logger.log { "$tag handleTestInAppSession() : no test in-app session found" }
                return
            }
            if (hasTestInAppSessionExpired(cachedTestInAppMetaData)) {
                sdkInstance.logger.log { "$tag handleTestInAppSession() : session expired" }
                onSessionExpired(context)
                return
            }
            // The stored meta is copied into the cache only when it has not expired, and the
            // periodic flush is then scheduled again.
            InAppInstanceProvider.getCacheForInstance(sdkInstance)
                .updateTestInAppSession(cachedTestInAppMetaData)

            schedulePeriodicFlushIfRequired(context)
            sdkInstance.logger.log { "$tag handleTestInAppSession() : session restored" }
        }
    }

    fun clearTestInAppSession(context: Context) {
        sdkInstance.logger.log { "$tag clearTestInAppSession() : " }
        val inAppCache = InAppInstanceProvider.getCacheForInstance(sdkInstance)
        // The cached session and campaign are cleared before the repository drops its stored copy.
        inAppCache.updateTestInAppSession(null)
        inAppCache.testInAppCampaign = null
        InAppInstanceProvider.getRepositoryForInstance(context, sdkInstance).clearTestInAppSession()
        sdkInstance.logger.log { "$tag clearTestInAppSession() : session cleared" }
    }

    fun updateInAppContext(inAppContext: Set<String>) {
        try {
            sdkInstance.logger.log { "$tag updateInAppContext() : context: $inAppContext" }
            // The whole context set is replaced rather than merged, and then visible in-apps are
            // checked against it.
            InAppInstanceProvider.getCacheForInstance(sdkInstance).inAppContext =
                inAppContext
            removeContextBasedInAppsIfRequired()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateInAppContext() : " }
        }
    }

    fun removeContextBasedInAppsIfRequired() {
        // Runs on the task handler; the exception handler below keeps any failure inside the
        // queued task.
        sdkInstance.taskHandler.submitRunnable {
            try {
                sdkInstance.logger.log { "$tag removeContextBasedInAppsIfRequired() : " }
                // Only the application context is taken here. The activity is read again on the
                // main thread when an in-app is removed.
                val activity = InAppModuleManager.activity?.applicationContext
                if (activity == null) {
                    sdkInstance.logger.log { "$tag removeContextBasedInAppsIfRequired() : context is null" }
                    return@submitRunnable
                }
                val visibleInAppsToRemove = mutableListOf<InAppCampaign>()
                // Visible in-apps are keyed by campaign id; ids the repository has no campaign for
                // are skipped.
                val visibleInApp = InAppGlobalCache.getAllVisibleInAppForInstance(sdkInstance)
                InAppInstanceProvider.getRepositoryForInstance(activity, sdkInstance).run {
                    visibleInApp.forEach {
                        getInAppCampaignById(it.key)?.let {
                            visibleInAppsToRemove.add(it)
                        }
                    }
                }
                // Campaigns without context rules are never removed because of a context change.
                visibleInAppsToRemove.filter {
                    !it.campaignMeta.displayControl.rules.context.isNullOrEmpty()
                }.forEach {
                    sdkInstance.logger.log {
                        "$tag removeContextBasedInAppsIfRequired() : checking campaign: ${it.campaignMeta.campaignId}"
                    }
                    // Each remaining campaign's rule context is compared with the cache's current
                    // inAppContext, not the set passed to updateInAppContext.
                    if (!isCampaignValidInContext(
                            sdkInstance,
                            InAppInstanceProvider.getCacheForInstance(sdkInstance).inAppContext,
                            it.campaignMeta.displayControl.rules.context,
                        )
                    ) {
                        // Removal is posted to the main thread with the config meta taken from the
                        // visible map.
                        visibleInApp[it.campaignMeta.campaignId]?.let { inAppConfigMeta ->
                            CoreUtils.postOnMainThread {
                                sdkInstance.logger.log {
                                    "$tag removeContextBasedInAppsIfRequired() : removing campaign: " +
                                        inAppConfigMeta.campaignId
                                }
                                // InAppModuleManager.activity is read again when the post runs,
                                // which may be later than the null check above.
                                InAppEngine(InAppModuleManager.activity!!, sdkInstance)
                                    .removeInApp(activity, inAppConfigMeta)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag removeContextBasedInAppsIfRequired() : " }
            }
        }
    }
}
