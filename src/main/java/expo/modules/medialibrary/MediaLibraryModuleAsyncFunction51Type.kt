/*
 * Singleton function returning the nullable type Map<String, Any?>?, keeping nullability of both
 * map and values.
 */
package expo.modules.medialibrary

import kotlin.jvm.functions.Function0
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MediaLibraryModuleAsyncFunction51Type : Function0<KType> {
  override fun invoke() = typeOf<Map<String, Any?>?>()
}
