/*
 * Pairs a hasUpdates flag with account metadata, which the constructor passes to BaseData rather
 * than storing itself.
 */
package com.moengage.cards.core.model

import com.moengage.core.model.AccountMeta
import com.moengage.core.model.BaseData

class RefreshData(accountMeta: AccountMeta, val hasUpdates: Boolean) : BaseData(accountMeta) {

    override fun toString(): String {
        return "RefreshData(accountMeta=$accountMeta, hasUpdates=$hasUpdates)"
    }
}
