package com.moengage.cards.core.internal.model

/**
 * Class to store the sync intervals
 *
 * [appOpen] : App open sync interval
 * [appInbox] : App Inbox sync interval
 * [pullToRefresh] : Pull to refresh sync interval
 * [userActivity] : User activity sync interval
 */
internal class SyncInterval(
    val appOpen: Long,
    val appInbox: Long,
    val pullToRefresh: Long,
    val userActivity: Long
) {
    /**
     * Prints each interval by name so that a printed value shows which sync trigger it belongs to.
     */
    override fun toString(): String {
        return "SyncInterval(appOpen=$appOpen, appInbox=$appInbox, pullToRefresh=$pullToRefresh, userActivity=$userActivity)"
    }
}
