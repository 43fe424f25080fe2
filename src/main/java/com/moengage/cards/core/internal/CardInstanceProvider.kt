/*
 * Keeps one CardCache, one CardController and one CardRepository for each SDK instance id, built
 * on first request and reused afterwards. Each getter first reads its map without a lock and, on a
 * miss, locks on the class object, checks again and stores the result, so racing first calls end
 * up sharing one stored object per id. A repository is wired from an ApiManager using the
 * instance's authorization handler, a remote repository over that manager, and a local repository
 * over the application context. controllerCache exposes the controllers map so other code can
 * reach every controller created so far.
 */
package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.cards.core.internal.repository.CardCache
import com.moengage.cards.core.internal.repository.CardRepository
import com.moengage.cards.core.internal.repository.local.LocalRepositoryImpl
import com.moengage.cards.core.internal.repository.remote.ApiManager
import com.moengage.cards.core.internal.repository.remote.RemoteRepositoryImpl
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils

internal object CardInstanceProvider {
    private val repositoryCache = mutableMapOf<String, CardRepository>()
    private val controllers = mutableMapOf<String, CardController>()
    private val caches = mutableMapOf<String, CardCache>()

    /**
     * Returns the same map object typed as read-only, so it also shows controllers added later.
     */
    val controllerCache: Map<String, CardController>
        get() = controllers

    internal fun getCacheForInstance(sdkInstance: SdkInstance): CardCache {
        return caches[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            CardInstanceProvider::class.java
        ) {
            // Second lookup inside the lock returns an entry another thread stored while this one
            // waited, instead of replacing it with a new CardCache.
            val cache = caches[sdkInstance.instanceMeta.instanceId] ?: CardCache()
            caches[sdkInstance.instanceMeta.instanceId] = cache
            cache
        }
    }

    internal fun getControllerForInstance(sdkInstance: SdkInstance): CardController {
        return controllers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            CardInstanceProvider::class.java
        ) {
            val controller = controllers[sdkInstance.instanceMeta.instanceId] ?: CardController(
                sdkInstance
            )
            controllers[sdkInstance.instanceMeta.instanceId] = controller
            controller
        }
    }

    private fun getRepository(context: Context, sdkInstance: SdkInstance): CardRepository {
        // Swaps in the application context so the repositories built below keep it rather than the
        // caller's context.
        val context = CoreUtils.getApplicationContext(context)
        val apiManager = ApiManager(
            sdkInstance = sdkInstance,
            authorizationHandler = CoreInternalHelper.getAuthorizationHandlerInstance(
                context,
                sdkInstance
            )
        )
        val remoteRepository = RemoteRepositoryImpl(apiManager, sdkInstance)
        val localRepository = LocalRepositoryImpl(context, sdkInstance)
        return CardRepository(remoteRepository, localRepository, sdkInstance)
    }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): CardRepository {
        return repositoryCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            CardInstanceProvider::class.java
        ) {
            // getRepository runs inside the lock, so two racing callers for the same id never both
            // build and store a repository.
            val repository = repositoryCache[sdkInstance.instanceMeta.instanceId] ?: getRepository(
                context,
                sdkInstance
            )
            repositoryCache[sdkInstance.instanceMeta.instanceId] = repository
            repository
        }
    }
}
