/*
 * Converts InsightSource objects to and from JSON objects whose property names are handled as
 * numeric ids. On write, fieldWriter emits the name for an id; on read, tokenReader gives the id
 * for each name. Strings and booleans go straight to the JsonWriter. Date, the two enums and the
 * long cacheable field are delegated to other gson adapters, chosen by AdapterResolver on write
 * and by gson.getAdapter on read. ModelTypeAdapterFactory creates a new instance for each
 * InsightSource request.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norvirex.mtd.engine.api.InsightSource;

import java.io.IOException;
import java.util.Date;

public final class InsightSourceAdapter extends TypeAdapter implements AdapterMarker {

    /**
     * Supplies the nested adapters for Date, Long, Boolean and the enum types, in both write and
     * read.
     */
    private com.google.gson.Gson gson;

    private TokenReader         tokenReader;

    private FieldWriter         fieldWriter;

    public InsightSourceAdapter(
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
        InsightSource o = (InsightSource) element;
        com.google.gson.Gson gWriter = gson;
        FieldWriter fWriter = fieldWriter;
        JsonWriter.beginObject();
        // cacheable is a primitive, so it is always written with no null check. Passing long.class
        // with the boxed value makes AdapterResolver settle on gson's Long adapter.
        fWriter.writeFieldName(JsonWriter, 7);
        AdapterResolver.resolve(gWriter, long.class, o.cacheable).write(JsonWriter, o.cacheable);
        // Each remaining field is written whenever it is not the same reference as the object
        // itself, so null fields are written too. Their null handling is left to JsonWriter.value
        // or to the resolved adapter.
        if ((Object) o != o.engineVersion) {
            fWriter.writeFieldName(JsonWriter, 40);
            JsonWriter.value(o.engineVersion);
        }
        if ((Object) o != o.lastFailDatetime) {
            fWriter.writeFieldName(JsonWriter, 28);
            AdapterResolver.resolve(gWriter, Date.class, o.lastFailDatetime).write(JsonWriter, o.lastFailDatetime);
        }
        if ((Object) o != o.lastFailReason) {
            fWriter.writeFieldName(JsonWriter, 0);
            JsonWriter.value(o.lastFailReason);
        }
        if ((Object) o != o.name) {
            fWriter.writeFieldName(JsonWriter, 41);
            // Resolution uses the constant's runtime class. A constant with its own body would
            // still get the generated adapter, because the factory matches NameEnum with
            // isAssignableFrom.
            AdapterResolver.resolve(gWriter, InsightSource.NameEnum.class, o.name).write(JsonWriter, o.name);
        }
        if ((Object) o != o.readOnly) {
            fWriter.writeFieldName(JsonWriter, 12);
            JsonWriter.value(o.readOnly);
        }
        if ((Object) o != o.result) {
            fWriter.writeFieldName(JsonWriter, 25);
            JsonWriter.value(o.result);
        }
        if ((Object) o != o.resultDatetime) {
            fWriter.writeFieldName(JsonWriter, 15);
            AdapterResolver.resolve(gWriter, Date.class, o.resultDatetime).write(JsonWriter, o.resultDatetime);
        }
        if ((Object) o != o.status) {
            fWriter.writeFieldName(JsonWriter, 32);
            AdapterResolver.resolve(gWriter, InsightSource.StatusEnum.class, o.status).write(JsonWriter, o.status);
        }
        JsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // Starts from a new InsightSource, so any property missing from the JSON keeps its
        // constructor value.
        InsightSource element = new InsightSource();
        com.google.gson.Gson gReader = gson;
        TokenReader fReader = tokenReader;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int _token = fReader.readFieldId(jsonReader);
            // Null is detected once per property, before dispatch, so every case either reads the
            // value or consumes the null with nextNull. This keeps the reader in step.
            boolean isNotNull = jsonReader.peek() != JsonToken.NULL;
            // Read ids come from tokenReader and are matched on their own, separately from the ids
            // passed to fieldWriter in write.
            switch (_token) {
                case 17:
                    if(isNotNull) {
                        element.status = (InsightSource.StatusEnum)gReader.getAdapter(InsightSource.StatusEnum.class).read(jsonReader);
                    } else {
                        element.status = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 23:
                    if(isNotNull) {
                        element.resultDatetime = (Date)gReader.getAdapter(Date.class).read(jsonReader);
                    } else {
                        element.resultDatetime = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 24:
                    if(isNotNull) {
                        element.readOnly = (Boolean)gReader.getAdapter(Boolean.class).read(jsonReader);
                    } else {
                        element.readOnly = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 34:
                    if(isNotNull) {
                        // The Long result is unboxed. A JSON null for this property is consumed
                        // without assignment, so the primitive keeps its current value.
                        element.cacheable = ((Long)gReader.getAdapter(Long.class).read(jsonReader)).longValue();
                    } else {
                        jsonReader.nextNull();
                    }
                    break;
                case 30:
                    if(isNotNull) {
                        // A boolean token is stored as its text, so true becomes "true"; a number
                        // is kept as its literal text by nextString.
                        element.result = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString(): Boolean.toString(jsonReader.nextBoolean()) ;
                    } else {
                        element.result = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 31:
                    if(isNotNull) {
                        element.engineVersion = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString(): Boolean.toString(jsonReader.nextBoolean()) ;
                    } else {
                        element.engineVersion = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 6:
                    if(isNotNull) {
                        element.lastFailDatetime = (Date)gReader.getAdapter(Date.class).read(jsonReader);
                    } else {
                        element.lastFailDatetime = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 2:
                    if(isNotNull) {
                        element.lastFailReason = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString(): Boolean.toString(jsonReader.nextBoolean()) ;
                    } else {
                        element.lastFailReason = null;
                        jsonReader.nextNull();
                    }
                    break;
                case 8:
                    if(isNotNull) {
                        element.name = (InsightSource.NameEnum)gReader.getAdapter(InsightSource.NameEnum.class).read(jsonReader);
                    } else {
                        element.name = null;
                        jsonReader.nextNull();
                    }
                    break;
                // Ids with no case skip their whole value, nested objects and arrays included.
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return element;
    }

}
