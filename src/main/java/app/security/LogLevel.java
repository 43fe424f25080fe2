package app.security;

/**
 * Level of a log line the SDK writes.
 */
public enum LogLevel {
    LOG_I
}
