/*
 * Converts S3KeyFilter objects, whose content is a list of filter rules, to and from JSON. write
 * emits one key from the FieldWriter (id 1) and passes the list to an adapter that AdapterResolver
 * picks for FilterRuleListType. read accepts the key the TokenReader maps to 22 and reads the list
 * with Gson's adapter for that same type.
 */
package o;

import internal.AdapterResolver;
import internal.FilterRuleListType;
import internal.FieldWriter;
import internal.TokenReader;

import com.amazonaws.services.s3.model.S3KeyFilter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public final class S3KeyFilterAdapter extends TypeAdapter implements AdapterMarker {

    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;
    
    public S3KeyFilterAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
        this.gson = gson;
        this.converter = converter;
        this.descriptor = descriptor;
    }
    
    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        // A null S3KeyFilter is written as JSON null, and read turns that back into null.
        if (object == null) {
            writer.nullValue();
            return;
        }
                
        final S3KeyFilter value = (S3KeyFilter) object;
        final Gson gson = this.gson;
        final FieldWriter descriptor = this.descriptor;
        writer.beginObject();
        // Always true, so the field is written even when null
        if (value != value.filterRules) {
            descriptor.writeFieldName(writer, 1);
            // The same FilterRuleListType class is used for reading, so both directions agree
            // on the list type.
            final TypeAdapter temp_adapter = AdapterResolver.resolve(
                gson, new FilterRuleListType(), value.filterRules);
            temp_adapter.write(writer, value.filterRules);
        }
        writer.endObject();
    }

    @Override
    public Object read(JsonReader reader) throws IOException {        
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
                
        final S3KeyFilter filter = new S3KeyFilter();
        final Gson gson = this.gson;
        final TokenReader converter = this.converter;
        reader.beginObject();
        while (reader.hasNext()) {
            final int _property = converter.readFieldId(reader);
            final JsonToken peeked = reader.peek();
            final boolean notNull = peeked != JsonToken.NULL;
            switch (_property) {
            case 22: {
                if (notNull) {
                    // The list comes back as a raw List and is stored unchecked, so its element
                    // types depend only on the adapter Gson returns for FilterRuleListType.
                    final TypeAdapter temp_adapter = gson.getAdapter(new FilterRuleListType());
                    final List nested = (List) temp_adapter.read(reader);
                    filter.filterRules = nested;
                } else {
                    // A JSON null clears filterRules and is consumed with nextNull, so the loop
                    // can continue with the next property name.
                    filter.filterRules = null;
                    reader.nextNull();  
                }
                break;
            }
            default:
                // Any key not mapped to 22 is skipped along with its whole value, leaving
                // filterRules as the new S3KeyFilter set it.
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
                
        return filter;
    }
}
