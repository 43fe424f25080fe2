/*
 * Converts InsightSource.NameEnum to and from numeric enum ids. Writing goes through
 * FieldWriter.writeEnumValue, and reading maps ids from TokenReader.readEnumId back to the three
 * constants, with null for a JSON null on write.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.InsightSource;

import java.io.IOException;

public final class InsightSourceNameAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;

    public InsightSourceNameAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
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
        // Any constant other than the three listed is written as id -1. The ids written here (16,
        // 3, 2) differ from those read back (35, 29, 25) for the same constants, so both mappings
        // must change together.
        this.descriptor.writeEnumValue(jsonWriter, o == InsightSource.NameEnum.GOOGLEPLAYPROCESSOR ? 16 : o == InsightSource.NameEnum.DEEPTHINKER ? 3 : o == InsightSource.NameEnum.VIRUSTOTAL ? 2 : -1);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        switch (this.converter.readEnumId(jsonReader)) {
            case 25:
                return InsightSource.NameEnum.VIRUSTOTAL;
            case 29:
                return InsightSource.NameEnum.DEEPTHINKER;
            case 35:
                return InsightSource.NameEnum.GOOGLEPLAYPROCESSOR;
            default:
                // An unrecognized id yields null rather than an exception, so the enclosing field
                // is simply left unset.
                return null;
        }
    }
}
