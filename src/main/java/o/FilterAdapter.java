/*
 * Converts S3 Filter objects to and from JSON with Gson's streaming API, covering their one
 * s3KeyFilter field. write names that field through the injected FieldWriter (id 17) and writes
 * the nested value with an adapter from AdapterResolver. read maps each incoming key to an int id
 * through the TokenReader and fills a new Filter, reading the nested object with Gson's
 * S3KeyFilter adapter.
 */
package o;

import internal.AdapterResolver;
import internal.FieldWriter;
import internal.TokenReader;

import com.amazonaws.services.s3.model.Filter;
import com.amazonaws.services.s3.model.S3KeyFilter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FilterAdapter extends TypeAdapter implements AdapterMarker {

    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;
    
    public FilterAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
        this.gson = gson;
        this.converter = converter;
        this.descriptor = descriptor;
    }
    
    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        // A null Filter becomes a JSON null rather than an empty object, matching read, which
        // returns null for a JSON null.
        if (object == null) {
            writer.nullValue();
            return;
        }
        
        final Filter value = (Filter) object;
        final Gson gson = this.gson;
        final FieldWriter descriptor = this.descriptor;
                
        writer.beginObject();
        // Always true, so the field is written even when null
        if ((Object) value != value.s3KeyFilter) {
            descriptor.writeFieldName(writer, 17);
            final TypeAdapter adapter_s3_key_filter = AdapterResolver.resolve(
                gson, S3KeyFilter.class, value.s3KeyFilter);
            adapter_s3_key_filter.write(writer, value.s3KeyFilter);
        }
        writer.endObject();
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
                
        final Filter filter = new Filter();
        final Gson gson = this.gson;
        final TokenReader converter = this.converter;
        reader.beginObject();
        while (reader.hasNext()) {
            // The converter turns the next property name into an int id; only 9 is recognised, and
            // any other key has its value skipped so the reader stays aligned.
            final int _property = converter.readFieldId(reader);
            final JsonToken peeked = reader.peek();
            final boolean notNull = peeked != JsonToken.NULL;
            switch (_property) {
            case 9: {
                if (notNull) {
                    final TypeAdapter temp_adapter = gson.getAdapter(S3KeyFilter.class);
                    final S3KeyFilter nested = (S3KeyFilter) temp_adapter.read(reader);
                    filter.s3KeyFilter = nested;
                } else {
                    filter.s3KeyFilter = null;
                    reader.nextNull();  
                }
                break;
            }
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
                
        return filter;
    }
}
