/*
 * Converts AppMetadata to and from JSON using Gson's streaming API. Member names are not written
 * as literal strings: FieldWriter writes each name from a numeric id, and TokenReader turns each
 * incoming name back into an id. write emits an object holding the certificate array and the
 * compiler string array, each through an adapter obtained from AdapterResolver. read walks the
 * object's members, picks the field from the id each name maps to, and hands array values to
 * Gson's own adapters. In both directions a JSON null becomes a Java null and the reverse.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.metadata.AppMetadata;
import com.norvirex.mtd.engine.api.metadata.Certificate;

import java.io.IOException;

public final class AppMetadataAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;
    /**
     * Maps each incoming member name to the id that read's switch tests.
     */
    private TokenReader converter;
    private FieldWriter descriptor;

    public AppMetadataAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
        this.gson = gson;
        this.converter = converter;
        this.descriptor = descriptor;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object o) throws IOException {
        if (o == null) {
            jsonWriter.nullValue();
            return;
        }
        AppMetadata typedO = (AppMetadata) o;
        Gson gson = this.gson;
        FieldWriter descriptor = this.descriptor;
        jsonWriter.beginObject();
        if (typedO != (Object) typedO.certificate) {
            // The id passed to writeFieldName differs from the id read's switch tests for the same
            // field (36 here, 18 there), so renumbering one side means changing the other as well.
            descriptor.writeFieldName(jsonWriter, 36);
            AdapterResolver.resolve(gson, Certificate[].class, typedO.certificate).write(jsonWriter, typedO.certificate);
        }
        if (typedO != (Object) typedO.compiler) {
            descriptor.writeFieldName(jsonWriter, 10);
            AdapterResolver.resolve(gson, String[].class, typedO.compiler).write(jsonWriter, typedO.compiler);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        AppMetadata metadata = new AppMetadata();
        Gson gson = this.gson;
        TokenReader converter = this.converter;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int readType = converter.readFieldId(jsonReader);
            // hasValue is taken before dispatch because a null member still has to be consumed:
            // null cases break out to nextNull below, while parsed values continue past it.
            boolean hasValue = jsonReader.peek() != JsonToken.NULL;
            switch (readType) {
                case 18:
                    if (hasValue) {
                        metadata.certificate = (Certificate[]) gson.getAdapter(Certificate[].class).read(jsonReader);
                        continue;
                    } else {
                        metadata.certificate = null;
                        break;
                    }
                case 39:
                    if (hasValue) {
                        metadata.compiler = (String[]) gson.getAdapter(String[].class).read(jsonReader);
                        continue;
                    } else {
                        metadata.compiler = null;
                        break;
                    }
                default:
                    // Unrecognized ids have their value skipped, so extra members in the input are
                    // ignored rather than causing a failure.
                    jsonReader.skipValue();
                    continue;
            }
            // Reached only from the null branches, which leave the null token unread; consuming it
            // here keeps the reader positioned on the next member name.
            jsonReader.nextNull();
        }
        jsonReader.endObject();
        return metadata;
    }
}
