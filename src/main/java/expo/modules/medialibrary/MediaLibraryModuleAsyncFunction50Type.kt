/*
 * Singleton function that returns the non-nullable Kotlin type String each time it is invoked.
 */
package expo.modules.medialibrary

import kotlin.jvm.functions.Function0
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MediaLibraryModuleAsyncFunction50Type : Function0<KType> {
  override fun invoke() = typeOf<String>()
}
