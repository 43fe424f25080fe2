// Stand-in for the marketing SDK core's MESSAGES table contract (not served): the push messages the
// SDK stored, in the column order that the inbox reads. Times are in milliseconds.
package com.moengage.core.internal.storage.database.contract

const val TABLE_NAME_MESSAGES = "MESSAGES"

val PROJECTION_MESSAGES = arrayOf("_id", "campaign_id", "payload", "is_clicked", "tag", "received_time", "expiry")

internal const val DDL_MESSAGES = "CREATE TABLE IF NOT EXISTS MESSAGES (_id INTEGER PRIMARY KEY " +
    "AUTOINCREMENT, campaign_id TEXT, payload TEXT, is_clicked INTEGER DEFAULT 0, tag TEXT DEFAULT 'general', " +
    "received_time INTEGER, expiry INTEGER)"
