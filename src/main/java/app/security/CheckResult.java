package app.security;

import java.util.HashMap;
import java.util.Map;

/**
 * What one raw HTTP request gave: the whole response text, the status code (-1 until one is
 * parsed), the headers, whether the code was an error (4xx or 5xx) and whether a redirect chain
 * was given up.
 */
public final class CheckResult {
    public String message;
    public int code = -1;
    public final Map<String, String> values = new HashMap<>();
    public boolean active;
    public boolean failed;
}
