/*
 * Carries the generic type List<AppWithInsight> for Gson, since erasure would otherwise hide it.
 */
package o;

import com.google.gson.reflect.TypeToken;
import com.norvirex.mtd.engine.api.AppWithInsight;

import java.util.List;

public final class AppWithInsightListTypeToken extends TypeToken<List<AppWithInsight>> {
}
