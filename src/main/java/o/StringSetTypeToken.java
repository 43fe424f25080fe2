/*
 * Carries the generic type Set<String> for Gson lookups despite erasure.
 */
package o;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public final class StringSetTypeToken extends TypeToken<Set<String>> {
}
