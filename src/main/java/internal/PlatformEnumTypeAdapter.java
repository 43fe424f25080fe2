package internal;

import o.AdapterMarker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.AppWithInsight;

import java.io.IOException;

/**
 * Maps PlatformEnum to and from JSON strings identified by numeric indexes.
 */
public final class PlatformEnumTypeAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;
    private TokenReader nameReader;
    private FieldWriter nameWriter;

    public PlatformEnumTypeAdapter(Gson gson2, TokenReader jsonNameReader, FieldWriter jsonNameWriter) {
        this.gson = gson2;
        this.nameReader = jsonNameReader;
        this.nameWriter = jsonNameWriter;
    }

    /**
     * @param jsonWriter the writer to write to
     * @param obj        the PlatformEnum to write, may be null
     * @throws IOException if writing fails
     */

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // Stays -1 for any value other than ANDROID or IOS and is passed to writeString unchanged.
        int i = -1;
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        } else if (obj == AppWithInsight.PlatformEnum.ANDROID) {
            i = 27;
        } else if (obj == AppWithInsight.PlatformEnum.IOS) {
            i = 26;
        }
        // Write and read use different indexes for the same constant: 27 and 21 for ANDROID, 26
        // and 11 for IOS. Change both sides together.
        nameWriter.writeEnumValue(jsonWriter, i);
    }

    /**
     * @param jsonReader the reader to read from
     * @return the PlatformEnum read, or null if the value is not recognised
     * @throws IOException if reading fails
     */

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        int valueIndex = nameReader.readEnumId(jsonReader);
        // Any other index yields null instead of throwing, so unrecognised platform strings read
        // as null.
        if (valueIndex == 11) {
            return AppWithInsight.PlatformEnum.IOS;
        }
        if (valueIndex != 21) {
            return null;
        }
        return AppWithInsight.PlatformEnum.ANDROID;
    }
}
