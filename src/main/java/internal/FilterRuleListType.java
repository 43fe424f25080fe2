package internal;

import com.amazonaws.services.s3.model.FilterRule;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for a list of {@link FilterRule}, so gson can keep the generic type.
 */
public final class FilterRuleListType extends TypeToken<List<FilterRule>> {

}
