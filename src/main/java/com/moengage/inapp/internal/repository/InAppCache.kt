package com.moengage.inapp.internal.repository

import com.moengage.inapp.internal.DelayedInAppData
import com.moengage.inapp.internal.ScreenData
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.testinapp.TestInAppMeta
import com.moengage.inapp.listeners.InAppLifeCycleListener
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.model.enums.InAppPosition
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * One instance's in-app state for this process: the synced campaigns, the screen last asked for,
 * pending and scheduled requests, the test in-app session and its events, and the listeners.
 */
internal class InAppCache {
    @Volatile
    var campaigns: List<InAppCampaign> = emptyList()

    @Volatile
    var lastScreenData: ScreenData? = null
        private set

    fun updateLastScreenData(screenData: ScreenData) {
        lastScreenData = screenData
    }

    var selfHandledListener: SelfHandledAvailableListener? = null

    var pendingSelfHandledListener = WeakReference<SelfHandledAvailableListener>(null)

    val scheduledCampaigns: MutableMap<String, DelayedInAppData> = ConcurrentHashMap()

    var hasHtmlCampaignSetupFailed = false

    val pendingNudgeCalls: MutableList<InAppPosition> = Collections.synchronizedList(mutableListOf())

    fun addToPendingNudgeCall(campaignPosition: InAppPosition) {
        pendingNudgeCalls.add(campaignPosition)
    }

    fun clearPendingNudgesCalls() {
        pendingNudgeCalls.clear()
    }

    var testInAppCampaign: InAppCampaign? = null

    @Volatile
    var testInAppMeta: TestInAppMeta? = null
        private set

    fun updateTestInAppSession(testInAppMeta: TestInAppMeta?) {
        this.testInAppMeta = testInAppMeta
    }

    /** The running test session's events, waiting for the next sync. */
    val testInAppEvents = mutableListOf<JSONObject>()

    val lifeCycleListeners: MutableSet<InAppLifeCycleListener> = CopyOnWriteArraySet()

    @Volatile
    var inAppContext: Set<String> = emptySet()
}
