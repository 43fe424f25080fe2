/*
 * Singleton function that returns the non-nullable Kotlin type Boolean each time it is invoked.
 */
package expo.modules.medialibrary

import kotlin.jvm.functions.Function0
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MediaLibraryModuleAsyncFunction66Type : Function0<KType> {
  override fun invoke() = typeOf<Boolean>()
}
