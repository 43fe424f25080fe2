/*
 * Connects Gson to BucketNotificationConfiguration.TopicConfiguration by handing the field-level
 * work to the object itself. write passes the Gson instance, the writer and the FieldWriter to the
 * object's coroutineBoundary method. read creates an empty configuration and lets its
 * CoroutineDebuggingKt method fill it from the reader using the TokenReader.
 */
package o;

import internal.FieldWriter;
import internal.TokenReader;

import com.amazonaws.services.s3.model.BucketNotificationConfiguration;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class TopicConfigurationAdapter 
extends TypeAdapter 
implements AdapterMarker {

    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;
    
    public TopicConfigurationAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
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
                
        ((BucketNotificationConfiguration.TopicConfiguration) value)
                .coroutineBoundary(this.gson, writer, this.descriptor);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
                
        // A fresh instance is created on each read, so results share no state; only a top-level
        // null returns early, before construction.
        final BucketNotificationConfiguration.TopicConfiguration configuration = new BucketNotificationConfiguration.TopicConfiguration();
        configuration.CoroutineDebuggingKt(this.gson, reader, this.converter);
                
        return configuration;
    }
}
