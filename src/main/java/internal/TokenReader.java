package internal;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * This interface is used by the generated adapter to read from a given json reader.
 * It will read the field identifiers or enum values and return a number for each of those elements.
 */
public interface TokenReader {

    /**
     * Callers switch on the returned id and skip values whose id they do not know.
     */
    int readFieldId(JsonReader jsonReader) throws IOException;

    int readEnumId(JsonReader jsonReader) throws IOException;
}
