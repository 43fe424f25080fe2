/*
 * Pairs a count with the account it belongs to; accountMeta is handed to BaseData.
 */
package com.moengage.cards.core.model

import com.moengage.core.model.AccountMeta
import com.moengage.core.model.BaseData

class NewCardCountData(accountMeta: AccountMeta, val count: Long) : BaseData(accountMeta) {

    override fun toString(): String {
        return "NewCardCountData(accountMeta=$accountMeta, count=$count)"
    }
}
