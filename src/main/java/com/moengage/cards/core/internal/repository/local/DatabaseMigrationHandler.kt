/*
 * Copies every readable row of the `CARDS` table from the unencrypted database into the encrypted
 * one. Each row is read through a `MarshallingHelper` bound to the unencrypted `SdkInstance` and
 * written through one bound to the encrypted instance. This lets the value helpers decide, per
 * instance, whether to decrypt the payload on read and encrypt it on write. Rows are inserted one
 * at a time.
 */
package com.moengage.cards.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.PROJECTION_CARD

internal class DatabaseMigrationHandler(
    private val context: Context,
    private val unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {
    private val tag = "CardsCore_2.0.2_DatabaseMigrationHelper"

    internal fun migrate() {
        // Two helpers are needed because `MarshallingHelper` decrypts and encrypts according to
        // the `SdkInstance` it was built with.
        val unencryptedMarshallingHelper = MarshallingHelper(context, unencryptedSdkInstance)
        val encryptedMarshallingHelper = MarshallingHelper(context, encryptedSdkInstance)

        var cardCursor: Cursor? = null

        try {
            encryptedSdkInstance.logger.log { "$tag migrateCardTable() : will migrate data" }

            // `PROJECTION_CARD` must list columns in the positional order `cardModelFromCursor`
            // reads.
            cardCursor = unencryptedDbAdapter.query(
                "CARDS",
                QueryParams(PROJECTION_CARD, null)
            )

            if (cardCursor?.moveToFirst() == true) {
                do {
                    // Skips a row that cannot be read and goes on with the next one.
                    val cardEntity = unencryptedMarshallingHelper.cardModelFromCursor(cardCursor)
                        ?: continue

                    val contentValues = encryptedMarshallingHelper.cardModelToContentValues(cardEntity)

                    encryptedDbAdapter.insert(
                        "CARDS",
                        contentValues
                    )

                } while (cardCursor.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateCardTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(1, e) {
                "$tag migrateCardTable() : "
            }
        } finally {
            // This runs on every path, so the cursor is always closed.
            cardCursor?.close()
        }

    }
}
