// Stand-in for the marketing SDK core's cards hook (not served): the core finds the cards module by
// name and calls it at init, app open and logout.
package com.moengage.core.internal.cards

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

interface CardHandler {
    fun initialiseModule(context: Context)
    fun onAppOpen(context: Context, sdkInstance: SdkInstance)
    fun onLogout(context: Context, sdkInstance: SdkInstance)
    fun syncAndResetData(context: Context, sdkInstance: SdkInstance)
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}

object CardManager {
    private val handler: CardHandler? by lazy {
        try {
            Class.forName("com.moengage.cards.core.internal.CardHandlerImpl")
                .getDeclaredConstructor().newInstance() as CardHandler
        } catch (t: Throwable) {
            null
        }
    }

    fun initialiseModule(context: Context) {
        handler?.initialiseModule(context)
    }

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        handler?.onAppOpen(context, sdkInstance)
    }

    fun onLogout(context: Context, sdkInstance: SdkInstance) {
        handler?.onLogout(context, sdkInstance)
    }
}
