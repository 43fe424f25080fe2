/*
 * Singleton function that returns the Kotlin type List<String>, with its generic argument, on each
 * call.
 */
package expo.modules.medialibrary

import kotlin.jvm.functions.Function0
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MediaLibraryModuleAsyncFunction44Type : Function0<KType> {
  override fun invoke() = typeOf<List<String>>()
}
