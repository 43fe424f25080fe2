package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.cards.core.internal.repository.local.DatabaseMigrationHandler
import com.moengage.core.internal.cards.CardHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

/**
 * The cards module's hook: the core finds this class by name and calls it on its own events.
 */
internal class CardHandlerImpl : CardHandler {

    override fun initialiseModule(context: Context) {
        CardModuleManager.initialiseModule()
    }

    override fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        CardInstanceProvider.getControllerForInstance(sdkInstance).onAppOpen(context)
    }

    override fun onLogout(context: Context, sdkInstance: SdkInstance) {
        CardInstanceProvider.getControllerForInstance(sdkInstance).onLogout(context)
    }

    override fun syncAndResetData(context: Context, sdkInstance: SdkInstance) {
        CardInstanceProvider.getControllerForInstance(sdkInstance).syncAndResetData(context)
    }

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        DatabaseMigrationHandler(
            context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        ).migrate()
    }
}
