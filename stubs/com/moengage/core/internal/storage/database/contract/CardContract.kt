// Stand-in for the marketing SDK core's CARDS table contract (not served), in the column order
// that the cards module reads.
package com.moengage.core.internal.storage.database.contract

val PROJECTION_CARD = arrayOf(
    "_id", "card_id", "category", "campaign_state", "visibility_status", "last_updated_time",
    "campaign_payload", "is_pinned", "deletion_time", "is_new_card", "is_deleted", "priority"
)

internal const val DDL_CARDS = "CREATE TABLE IF NOT EXISTS CARDS (_id INTEGER PRIMARY KEY " +
    "AUTOINCREMENT, card_id TEXT, category TEXT, campaign_state TEXT, visibility_status TEXT, " +
    "last_updated_time INTEGER, campaign_payload TEXT, is_pinned INTEGER, deletion_time INTEGER, " +
    "is_new_card INTEGER, is_deleted INTEGER, priority INTEGER)"

internal const val DDL_DATAPOINTS =
    "CREATE TABLE IF NOT EXISTS DATAPOINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT)"
