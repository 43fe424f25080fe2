/*
 * Maps InsightSource.StatusEnum constants to and from enum ids. write passes each constant's id to
 * fieldWriter.writeEnumValue, and read turns the id from tokenReader.readEnumId back into a
 * constant. A null status writes JSON null.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.InsightSource;

import java.io.IOException;

public final class InsightStatusAdapter extends TypeAdapter implements AdapterMarker {

    private com.google.gson.Gson gson;

    private TokenReader         tokenReader;

    private FieldWriter         fieldWriter;

    public InsightStatusAdapter(
            com.google.gson.Gson p1,
            TokenReader p2,
            FieldWriter p3) {
        gson        = p1;
        tokenReader = p2;
        fieldWriter = p3;
    }

    @Override
    public final void write(JsonWriter JsonWriter, Object p2) throws IOException {
        if (p2 == null) {
            JsonWriter.nullValue();
            return;
        }
        // Any constant other than the three listed is passed on as -1.
        fieldWriter.writeEnumValue(JsonWriter, (p2) == InsightSource.StatusEnum.SUCCESS ? 38 : (p2) == InsightSource.StatusEnum.PENDING ? 31 : (p2) == InsightSource.StatusEnum.FAIL ? 29 : -1);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Unlike the object adapters, read makes no NULL check of its own; the id that readEnumId
        // returns alone decides the result.
        int next = tokenReader.readEnumId(jsonReader);
        switch (next) {
            case 14:
                return InsightSource.StatusEnum.SUCCESS;
            case 36:
                return InsightSource.StatusEnum.PENDING;
            case 27:
                return InsightSource.StatusEnum.FAIL;
            // Any id without a case reads as null instead of throwing.
            default:
                return null;
        }
    }

}
