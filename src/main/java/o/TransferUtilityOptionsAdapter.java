/*
 * Serialises TransferUtilityOptions with Gson by handing the real work to the options object.
 * coroutineBoundary writes it using the shared Gson and FieldWriter, and accessartificialFrame
 * fills a newly built instance from the reader with the TokenReader. Only JSON null is handled
 * here, mapped to and from a null reference.
 */
package o;

import internal.FieldWriter;
import internal.TokenReader;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class TransferUtilityOptionsAdapter extends TypeAdapter implements AdapterMarker {

    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;
    
    public TransferUtilityOptionsAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
        this.gson = gson;
        this.converter = converter;
        this.descriptor = descriptor;
    }
    
    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
                
        ((TransferUtilityOptions) value).coroutineBoundary(this.gson, writer, this.descriptor);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
                
        final TransferUtilityOptions options = new TransferUtilityOptions();
        // Property parsing, including unknown or null properties, happens inside
        // accessartificialFrame; this adapter only supplies the empty object and returns it once
        // that call completes.
        options.accessartificialFrame(this.gson, reader, this.converter);
                
        return options;
    }
}
