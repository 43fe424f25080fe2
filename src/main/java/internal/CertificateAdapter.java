/*
 * Converts a Certificate to and from a JSON object holding its public key hash. Property names
 * travel as numeric ids: fieldWriter turns an id into a name on write, and tokenReader turns a
 * name into an id on read. A null Certificate writes JSON null, and JSON null reads back as null.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.metadata.Certificate;

import java.io.IOException;

public final class CertificateAdapter extends TypeAdapter implements AdapterMarker {

    private com.google.gson.Gson gson;

    private TokenReader         tokenReader;

    private FieldWriter         fieldWriter;

    public CertificateAdapter(
            com.google.gson.Gson p1,
            TokenReader p2,
            FieldWriter p3) {
        gson        = p1;
        tokenReader = p2;
        fieldWriter = p3;
    }

    @Override
    public final void write(JsonWriter JsonWriter, Object element) throws IOException {
        if (element == null) {
            JsonWriter.nullValue();
            return;
        }
        Certificate certificate = (Certificate) element;
        FieldWriter w = fieldWriter;
        JsonWriter.beginObject();
        // The hash is written whenever it is not the object itself, so a null hash is written too,
        // and value(String) emits it as JSON null.
        if ((Object) certificate != certificate.publicKeySHA1Hash) {
            w.writeFieldName(JsonWriter, 9);
            JsonWriter.value(certificate.publicKeySHA1Hash);
        }
        JsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        Certificate result = new Certificate();
        TokenReader reader = tokenReader;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int _token = reader.readFieldId(jsonReader);
            // Null is checked once, before dispatch, so each case consumes either the value or the
            // null token and the reader stays in step.
            boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
            switch (_token) {
                case 43:
                    if (isNotNull) {
                        // A boolean token is stored as its text, so true becomes "true"; a number
                        // is kept as its literal text by nextString.
                        result.publicKeySHA1Hash = (jsonReader.peek() != JsonToken.BOOLEAN) ? jsonReader.nextString(): Boolean.toString(jsonReader.nextBoolean()) ;
                    } else {
                        result.publicKeySHA1Hash = null;
                        jsonReader.nextNull();
                    }
                    break;
                default:
                    // Unknown ids skip the whole value, nested objects and arrays included.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return result;
    }

}
