/*
 * Converts card campaign state and per-trigger sync intervals to and from JSON, and supplies
 * default intervals. Each to/from pair shares the same key constants, so JSON written by a ToJson
 * function reads back through its matching FromJson function.
 */
package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.internal.model.SyncInterval
import com.moengage.cards.core.model.CampaignState
import com.moengage.core.internal.logger.Logger
import org.json.JSONObject

private const val TAG = "CardsCore_2.0.2_ParsingUtils"

private const val LOCAL_SHOW_COUNT = "localShowCount"

private const val IS_CLICKED = "isClicked"

private const val FIRST_RECEIVED = "firstReceived"

private const val FIRST_SEEN = "firstSeen"

private const val TOTAL_SHOW_COUNT = "totalShowCount"

internal fun campaignStateFromJson(stateJson: JSONObject?): CampaignState {

    // A null state gives a fresh card: zero counts, not clicked, and -1 for firstReceived and
    // firstSeen, the never-happened marker that onCardShown checks.
    if (stateJson == null) {
        return CampaignState(
            localShowCount = 0,
            isClicked = false,
            firstReceived = -1,
            firstSeen = -1,
            totalShowCount = 0
        )
    }
    // getLong and getBoolean throw JSONException for a missing or wrongly typed key. The exception
    // is not caught here, so a partial state object fails in the caller instead of falling back to
    // defaults.
    val localShowCount = stateJson.getLong(LOCAL_SHOW_COUNT)
    val isClicked = stateJson.getBoolean(IS_CLICKED)
    val firstReceived = stateJson.getLong(FIRST_RECEIVED)
    val firstSeen = stateJson.getLong(FIRST_SEEN)
    val totalShowCount = stateJson.getLong(TOTAL_SHOW_COUNT)
    return CampaignState(localShowCount, isClicked, firstReceived, firstSeen, totalShowCount)
}

internal fun campaignStateToJson(campaignState: CampaignState): JSONObject {
    return JSONObject().put(LOCAL_SHOW_COUNT, campaignState.localShowCount)
        .put(IS_CLICKED, campaignState.isClicked)
        .put(FIRST_RECEIVED, campaignState.firstReceived)
        .put(FIRST_SEEN, campaignState.firstSeen)
        .put(TOTAL_SHOW_COUNT, campaignState.totalShowCount)
}

private const val APP_OPEN_SYNC = "app_open"

private const val APP_INBOX_SYNC = "app_inbox"

private const val PULL_TO_REFRESH_SYNC = "pull_to_refresh"

private const val USER_ACTIVITY_SYNC = "user_activity"

/**
 * In seconds, the defaults are 2700 for app open, 300 for inbox, 5 for pull to refresh and 0 for
 * user activity.
 */
private const val APP_OPEN_SYNC_INTERVAL = 45 * 60L  //45 minutes

private const val APP_INBOX_SYNC_INTERVAL = 5 * 60L  //5 minutes

private const val PULL_TO_REFRESH_INTERVAL = 5L      //5 seconds

private const val USER_ACTIVITY_SYNC_INTERVAL = 0L   //Always sync

internal fun syncIntervalToJson(syncInterval: SyncInterval): JSONObject {

    return JSONObject()
        .put(APP_OPEN_SYNC, syncInterval.appOpen)
        .put(APP_INBOX_SYNC, syncInterval.appInbox)
        .put(PULL_TO_REFRESH_SYNC, syncInterval.pullToRefresh)
        .put(USER_ACTIVITY_SYNC, syncInterval.userActivity)
}

internal fun syncIntervalFromJson(syncJson: JSONObject): SyncInterval? {
    try {
        // All four keys are required. If any is missing or not a number, the error is logged at
        // level 1 and the result is null rather than partly filled.
        val appOpen = syncJson.getLong(APP_OPEN_SYNC)
        val appInbox = syncJson.getLong(APP_INBOX_SYNC)
        val pullToRefresh = syncJson.getLong(PULL_TO_REFRESH_SYNC)
        val userActivity = syncJson.getLong(USER_ACTIVITY_SYNC)
        return SyncInterval(appOpen, appInbox, pullToRefresh, userActivity)
    } catch (e: Exception) {
        Logger.print(1, e) {
            "$TAG syncIntervalFromJson() : "
        }
    }
    return null
}

internal fun defaultSyncInterval(): SyncInterval {
    return SyncInterval(
        appOpen = APP_OPEN_SYNC_INTERVAL,
        appInbox = APP_INBOX_SYNC_INTERVAL,
        pullToRefresh = PULL_TO_REFRESH_INTERVAL,
        userActivity = USER_ACTIVITY_SYNC_INTERVAL
    )
}
