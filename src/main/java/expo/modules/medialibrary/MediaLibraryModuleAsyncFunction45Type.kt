/*
 * Singleton function that returns the non-nullable Kotlin type of expo.modules.kotlin.Promise,
 * built by typeOf, on each call.
 */
package expo.modules.medialibrary

import expo.modules.kotlin.Promise
import kotlin.jvm.functions.Function0
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MediaLibraryModuleAsyncFunction45Type : Function0<KType> {
  override fun invoke() = typeOf<Promise>()
}
