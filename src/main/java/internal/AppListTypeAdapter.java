/*
 * Converts AppList objects to and from JSON for Gson. Each AppList becomes an object whose
 * applications list goes through the Gson adapter for the AppWithInsight list type token. Field
 * names are exchanged as numeric ids through the injected TokenReader and FieldWriter. A null
 * AppList and a JSON null map to each other.
 */
package internal;

import o.AdapterMarker;
import o.AppWithInsightListTypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.AppList;
import com.norvirex.mtd.engine.api.AppWithInsight;

import java.io.IOException;
import java.util.List;

public final class AppListTypeAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;
    private TokenReader nameReader;
    private FieldWriter nameWriter;

    public AppListTypeAdapter(Gson gson, TokenReader nameReader, FieldWriter nameWriter) {
        this.gson = gson;
        this.nameReader = nameReader;
        this.nameWriter = nameWriter;
    }

    /**
     * @param JsonWriter the writer to write to
     * @param obj        the AppList to write, may be null
     * @throws IOException if writing fails
     */
    @Override
    public final void write(JsonWriter JsonWriter, Object obj) throws IOException {
        if (obj == null) {
            JsonWriter.nullValue();
            return;
        }
        AppList challengeAppList = (AppList) obj;
        Gson gson2 = gson;
        FieldWriter jsonNameWriter = nameWriter;
        JsonWriter.beginObject();
        List<AppWithInsight> list = challengeAppList.applications;
        if (challengeAppList != list) {
            jsonNameWriter.writeFieldName(JsonWriter, 14);
            AdapterResolver.resolve(gson2, new AppWithInsightListTypeToken(), list).write(JsonWriter, list);
        }
        JsonWriter.endObject();
    }

    /**
     * @param jsonReader the reader to read from
     * @return the AppList read, or null for a JSON null
     * @throws IOException if reading fails
     */
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        boolean z;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // The result starts from a fresh AppList, so if the applications field is absent it keeps
        // whatever default AppList gives it.
        AppList challengeAppList = new AppList();
        Gson gson2 = gson;
        TokenReader jsonNameReader = nameReader;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Only field id 0 is read into applications; any other id has its value skipped, so
            // unrecognised fields are ignored rather than failing.
            int nameIndex = jsonNameReader.readFieldId(jsonReader);
            // Peeking first lets an explicit JSON null set applications to null and be consumed
            // with nextNull, instead of passing the null to the list adapter.
            if (jsonReader.peek() != JsonToken.NULL) {
                z = true;
            } else {
                z = false;
            }
            if (nameIndex != 0) {
                jsonReader.skipValue();
            } else if (z) {
                List list = (List) gson2.getAdapter(new AppWithInsightListTypeToken()).read(jsonReader);
                challengeAppList.applications = list;
            } else {
                challengeAppList.applications = null;
                jsonReader.nextNull();
            }
        }
        // Each loop branch consumes exactly one value, so the reader is positioned at the object's
        // end here.
        jsonReader.endObject();
        return challengeAppList;
    }
}
