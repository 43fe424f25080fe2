/*
 * Converts AppWithInsight to and from JSON, using numeric ids for member names: FieldWriter writes
 * each name from an id and TokenReader maps each incoming name back to one. write emits the binary
 * URL, bundle id, metadata, platform, SHA-256, sources and version. The string fields are written
 * directly, and the nested values go through adapters obtained from AdapterResolver. read loops
 * over the members and picks a field from each id. It parses strings itself and hands metadata,
 * platform and the source list to Gson's adapters. The AppMetadata and list types rely on the
 * companion AppMetadataAdapter and InsightSourceListType. As with the other adapters, a JSON null
 * at the top level maps to a Java null.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.AppWithInsight;
import com.norvirex.mtd.engine.api.metadata.AppMetadata;

import java.io.IOException;
import java.util.List;

public final class AppWithInsightAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;
    private TokenReader converter;
    private FieldWriter descriptor;

    public AppWithInsightAdapter(Gson gson, TokenReader converter, FieldWriter descriptor) {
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
        AppWithInsight typedO = (AppWithInsight) o;
        Gson gson = this.gson;
        FieldWriter descriptor = this.descriptor;
        jsonWriter.beginObject();
        if (typedO != (Object) typedO.binaryUrl) {
            // String fields go straight to jsonWriter.value, which Gson writes as a JSON null when
            // the string is null.
            descriptor.writeFieldName(jsonWriter, 6);
            jsonWriter.value(typedO.binaryUrl);
        }
        if (typedO != (Object) typedO.bundleId) {
            descriptor.writeFieldName(jsonWriter, 35);
            jsonWriter.value(typedO.bundleId);
        }
        if (typedO != (Object) typedO.metaData) {
            descriptor.writeFieldName(jsonWriter, 30);
            AdapterResolver.resolve(gson, AppMetadata.class, typedO.metaData).write(jsonWriter, typedO.metaData);
        }
        if (typedO != (Object) typedO.platform) {
            descriptor.writeFieldName(jsonWriter, 33);
            AdapterResolver.resolve(gson, AppWithInsight.PlatformEnum.class, typedO.platform).write(jsonWriter, typedO.platform);
        }
        if (typedO != (Object) typedO.sha256) {
            descriptor.writeFieldName(jsonWriter, 11);
            jsonWriter.value(typedO.sha256);
        }
        if (typedO != (Object) typedO.sources) {
            descriptor.writeFieldName(jsonWriter, 37);
            // A fresh InsightSourceListType supplies the element type List<InsightSource>, which
            // the raw List class cannot carry, so the adapter chosen handles each InsightSource
            // properly.
            AdapterResolver.resolve(gson, new InsightSourceListType(), typedO.sources).write(jsonWriter, typedO.sources);
        }
        if (typedO != (Object) typedO.version) {
            descriptor.writeFieldName(jsonWriter, 34);
            jsonWriter.value(typedO.version);
        }
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        AppWithInsight insight = new AppWithInsight();
        Gson gson = this.gson;
        TokenReader converter = this.converter;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Member ids here differ from the ids write uses for the same fields (for example
            // bundleId is written as 35 but read as 44), so both sides must change together.
            int readType = converter.readFieldId(jsonReader);
            boolean hasValue = jsonReader.peek() != JsonToken.NULL;
            switch (readType) {
                case 7:
                    if (hasValue) {
                        // Boolean tokens are accepted for a string field and stored as their text,
                        // so true becomes "true". Any other token goes to nextString, which also
                        // accepts numbers and fails on objects or arrays.
                        if (jsonReader.peek() != JsonToken.BOOLEAN) {
                            insight.binaryUrl = jsonReader.nextString();
                        } else {
                            insight.binaryUrl = Boolean.toString(jsonReader.nextBoolean());
                        }
                        continue;
                    } else {
                        insight.binaryUrl = null;
                        break;
                    }
                case 16:
                    if (hasValue) {
                        insight.metaData = (AppMetadata) gson.getAdapter(AppMetadata.class).read(jsonReader);
                        continue;
                    } else {
                        insight.metaData = null;
                        break;
                    }
                case 28:
                    if (hasValue) {
                        // Uses the same list type token as write, so the elements are parsed as
                        // InsightSource rather than left as generic maps.
                        insight.sources = (List) gson.getAdapter(new InsightSourceListType()).read(jsonReader);
                        continue;
                    } else {
                        insight.sources = null;
                        break;
                    }
                case 32:
                    if (hasValue) {
                        if (jsonReader.peek() != JsonToken.BOOLEAN) {
                            insight.version = jsonReader.nextString();
                        } else {
                            insight.version = Boolean.toString(jsonReader.nextBoolean());
                        }
                        continue;
                    } else {
                        insight.version = null;
                        break;
                    }
                case 40:
                    if (hasValue) {
                        if (jsonReader.peek() != JsonToken.BOOLEAN) {
                            insight.sha256 = jsonReader.nextString();
                        } else {
                            insight.sha256 = Boolean.toString(jsonReader.nextBoolean());
                        }
                        continue;
                    } else {
                        insight.sha256 = null;
                        break;
                    }
                case 41:
                    if (hasValue) {
                        insight.platform = (AppWithInsight.PlatformEnum) gson.getAdapter(AppWithInsight.PlatformEnum.class).read(jsonReader);
                        continue;
                    } else {
                        insight.platform = null;
                        break;
                    }
                case 44:
                    if (hasValue) {
                        if (jsonReader.peek() != JsonToken.BOOLEAN) {
                            insight.bundleId = jsonReader.nextString();
                        } else {
                            insight.bundleId = Boolean.toString(jsonReader.nextBoolean());
                        }
                        continue;
                    } else {
                        insight.bundleId = null;
                        break;
                    }
                default:
                    // Unknown member ids are skipped together with their whole value, nested
                    // objects included.
                    jsonReader.skipValue();
                    continue;
            }
            // Only the null branches reach this call; it consumes the null token they left so that
            // the next hasNext sees the following member name.
            jsonReader.nextNull();
        }
        jsonReader.endObject();
        // Fields whose members were absent keep the values the AppWithInsight constructor gave
        // them.
        return insight;
    }
}
