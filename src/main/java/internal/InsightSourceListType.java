/*
 * Carries the generic type List<InsightSource> so Gson can find its adapter.
 */
package internal;

import com.google.gson.reflect.TypeToken;
import com.norvirex.mtd.engine.api.InsightSource;

import java.util.List;

public final class InsightSourceListType extends TypeToken<List<InsightSource>> {
}
