/*
 * Skips the offending JSON value before building the parse error, so the reader stays positioned
 * past it.
 */
package app.security;

import android.util.JsonReader;

import java.io.IOException;

public abstract class JsonErrors {
    public static IllegalArgumentException newParseError(
            final JsonReader reader,
            final String message) throws IOException {
        reader.skipValue();
        return new IllegalArgumentException(message);
    }
}
