/*
 * Converts card rows to and from `CardEntity`, and builds `ContentValues` for card inserts and
 * campaign-state updates. Reading goes by column position, so cursors must follow the order 0
 * `_id`, 1 `card_id`, 2 `category`, 3 `campaign_state`, 4 `visibility_status`, 5
 * `last_updated_time`, 6 `campaign_payload`, 7 `is_pinned`, 8 `deletion_time`, 9 `is_new_card`, 10
 * `is_deleted`, 11 `priority`. The campaign payload goes through `encryptValueIfRequired` on write
 * and `decryptValueIfRequired` on read, using this helper's `SdkInstance`.
 */
package com.moengage.cards.core.internal.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.cards.core.internal.model.CardEntity
import com.moengage.cards.core.internal.repository.campaignStateFromJson
import com.moengage.cards.core.internal.repository.campaignStateToJson
import com.moengage.cards.core.model.CampaignState
import com.moengage.cards.core.model.VisibilityStatus
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.decryptValueIfRequired
import com.moengage.core.internal.storage.encryptValueIfRequired
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

internal class MarshallingHelper(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "CardsCore_2.0.2_MarshallingHelper"

    /**
     * A null or empty cursor gives an empty list. Rows that fail to convert are left out, so the
     * list can be shorter than the cursor.
     */
    fun cardListFromCursor(cursor: Cursor?): List<CardEntity> {
        val list = ArrayList<CardEntity>()
        if (cursor?.moveToFirst() == true) {
            do {
                cardModelFromCursor(cursor)?.let { cardEntity -> list.add(cardEntity) }
            } while (cursor.moveToNext())
        }
        return list
    }

    /**
     * Reads only column 0, so the query must project the card id first. It does not close the
     * cursor.
     */
    fun cardIdListFromCursor(cursor: Cursor?): List<String> {
        val list = ArrayList<String>()
        if (cursor?.moveToFirst() == true) {
            do {
                val cardId = cursor.getString(0)
                list.add(cardId)
            } while (cursor.moveToNext())
        }
        return list
    }

    @Throws(
        CryptographyFailedException::class,
        SecurityModuleMissingException::class,
        JSONException::class
    )
    fun cardModelToContentValues(cardEntity: CardEntity): ContentValues {
        val contentValues = ContentValues()
        // An id of -1 leaves `_id` out of the values entirely, rather than writing -1.
        if (cardEntity.id != -1L) {
            contentValues.put("_id", cardEntity.id)
        }
        contentValues.put("card_id", cardEntity.cardId)
        contentValues.put("category", cardEntity.category)
        contentValues.put(
            "campaign_state",
            campaignStateToJson(cardEntity.campaignState).toString()
        )
        contentValues.put("visibility_status", cardEntity.visibilityStatus.name)
        contentValues.put("last_updated_time", cardEntity.lastUpdatedTime)

        // Only the payload column goes through `encryptValueIfRequired`. `campaign_state` and the
        // other columns are written as given.
        val rawCampaignPayload = cardEntity.campaignPayload.toString()
        contentValues.put(
            "campaign_payload",
            encryptValueIfRequired(context, sdkInstance, rawCampaignPayload)
        )

        // Booleans are stored as 1 or 0. On read, only exactly 1 counts as true.
        contentValues.put("is_pinned", if (cardEntity.isPinned) 1 else 0)
        contentValues.put("deletion_time", cardEntity.deletionTime)
        contentValues.put("is_new_card", if (cardEntity.isNewCard) 1 else 0)
        contentValues.put("is_deleted", if (cardEntity.isDeleted) 1 else 0)
        contentValues.put("priority", cardEntity.priority)
        return contentValues
    }

    /**
     * Returns null, after logging, when any column fails. Causes include an unknown visibility
     * name, invalid JSON in column 3 or 6, or a failed decryption. The callers use that null to
     * skip the row.
     */
    fun cardModelFromCursor(cursor: Cursor): CardEntity? {
        return try {
            CardEntity(
                id = cursor.getLong(0),
                cardId = cursor.getString(1),
                visibilityStatus = VisibilityStatus.valueOf(
                    cursor.getString(
                        4
                    )
                ),
                category = cursor.getString(2),
                lastUpdatedTime = cursor.getLong(5),
                campaignPayload = JSONObject(
                    decryptValueIfRequired(
                        context,
                        sdkInstance,
                        cursor.getString(6)
                    )
                ),
                isPinned = cursor.getInt(7) == 1,
                campaignState = campaignStateFromJson(
                    JSONObject(
                        cursor.getString(
                            3
                        )
                    )
                ),
                deletionTime = cursor.getLong(8),
                isNewCard = cursor.getInt(9) == 1,
                isDeleted = cursor.getInt(10) == 1,
                priority = cursor.getInt(11)
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag cardModelFromCursor() : "
            }
            null
        }
    }

    /**
     * Keyed by `cardId`. If two rows share a card id, the later row's entity replaces the earlier
     * one. The key keeps its first position, because `LinkedHashMap` keeps insertion order on
     * replacement.
     */
    fun cardMapFromCursor(cursor: Cursor?): Map<String, CardEntity> {
        val map = LinkedHashMap<String, CardEntity>()
        if (cursor?.moveToFirst() == true) {
            do {
                cardModelFromCursor(cursor)?.let { cardEntity ->
                    map[cardEntity.cardId] = cardEntity
                }
            } while (cursor.moveToNext())
        }
        return map
    }

    /**
     * Holds only the `campaign_state` column, so an update with these values leaves all other
     * columns unchanged.
     */
    @Throws(JSONException::class)
    fun campaignStateToContentValues(campaignState: CampaignState): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(
            "campaign_state",
            campaignStateToJson(campaignState).toString()
        )
        return contentValues
    }
}
