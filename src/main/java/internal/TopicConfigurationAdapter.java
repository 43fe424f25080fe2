/*
 * Hands gson's calls on to TopicConfiguration's own methods. write passes gson, the writer and
 * fieldWriter to the object. read creates an empty TopicConfiguration and lets it fill itself from
 * the reader using tokenReader. Null is handled here in both directions, so those methods only
 * ever see a non-null value.
 */
package internal;

import o.AdapterMarker;
import com.amazonaws.services.s3.model.TopicConfiguration;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class TopicConfigurationAdapter extends TypeAdapter implements AdapterMarker {

    private com.google.gson.Gson gson;

    private TokenReader         tokenReader;

    private FieldWriter         fieldWriter;

    public TopicConfigurationAdapter(
            com.google.gson.Gson p1,
            TokenReader p2,
            FieldWriter p3) {
        gson        = p1;
        tokenReader = p2;
        fieldWriter = p3;
    }

    @Override
    public final void write(JsonWriter JsonWriter, Object o) throws IOException {
        if (o == null) {
            JsonWriter.nullValue();
            return;
        }
        ((TopicConfiguration)o).coroutineCreation(gson, JsonWriter, fieldWriter);
    }

    @Override
    public final Object read(JsonReader jr) throws IOException {
        if (jr.peek() == JsonToken.NULL) {
            jr.skipValue();
            return null;
        }
        TopicConfiguration result = new TopicConfiguration();
        // This adapter makes no beginObject or endObject calls itself, so consuming the whole JSON
        // value is left to the model method.
        result.ArtificialStackFrames(gson, jr, tokenReader);
        return result;
    }

}
