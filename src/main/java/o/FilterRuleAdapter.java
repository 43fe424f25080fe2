/*
 * Converts S3 FilterRule objects, with their name and value strings, to and from JSON. write gets
 * each key from the FieldWriter (ids 41 and 21) and writes both strings directly, nulls included.
 * read maps incoming keys to ids through the TokenReader, taking 8 for name and 3 for value, and
 * skips anything else.
 */
package o;

import internal.FieldWriter;
import internal.TokenReader;

import com.amazonaws.services.s3.model.FilterRule;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FilterRuleAdapter extends TypeAdapter implements AdapterMarker {

    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;
    
    public FilterRuleAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
        this.gson = gson;
        this.converter = converter;
        this.descriptor = descriptor;
    }
    
    @Override
    public void write(JsonWriter writer, Object object) throws IOException {
        if (object == null) {
            writer.nullValue();
            return;
        }
        
        final FilterRule value = (FilterRule) object;
        final FieldWriter descriptor = this.descriptor;
                
        writer.beginObject();
        // Always true, so both fields are written even when null
        if ((Object) value != value.name) {
            final String name = value.name;
            descriptor.writeFieldName(writer, 41);
            writer.value(name);
        }
        if ((Object) value != value.value) {
            final String value1 = value.value;
            descriptor.writeFieldName(writer, 21);
            writer.value(value1);
        }
        writer.endObject();
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // A top-level JSON null yields a null rule instead of an empty FilterRule.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
                
        final FilterRule rule = new FilterRule();
        final TokenReader converter = this.converter;
        reader.beginObject();
        while (reader.hasNext()) {
            String strValue;
            final int _property = converter.readFieldId(reader);
            final JsonToken peeked = reader.peek();
            final boolean notNull = peeked != JsonToken.NULL;
            switch (_property) {
            case 8: 
                if (notNull) {
                    // A JSON boolean is stored as its text, so true becomes "true"; other tokens
                    // go through nextString, which also gives numbers in string form and throws on
                    // objects or arrays.
                    strValue = peeked != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                    rule.name = strValue;
                } else {
                    // Every match assigns the field, so if a key appears twice the last value read
                    // wins, even when that value is null.
                    rule.name = null;
                    reader.nextNull();  
                }
                break;
            case 3: 
                if (notNull) {
                    strValue = peeked != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
                    rule.value = strValue;
                } else {
                    rule.value = null;
                    reader.nextNull();  
                }
                break;
            default: 
                // Keys the converter maps to neither 8 nor 3 are skipped whole, nested content
                // included.
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
                
        return rule;
    }
}
