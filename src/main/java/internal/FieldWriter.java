package internal;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * This interfaces is used to write down json field names and enum values.
 */
public interface FieldWriter {
    /**
     * Fields and enum values are given as numeric ids, not as strings.
     */
    void writeFieldName(JsonWriter p1, int p2) throws IOException;

    void writeEnumValue(JsonWriter p1, int p2) throws IOException;
}
