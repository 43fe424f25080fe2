package app.security;

/**
 * How a health check reports: in full, or only downloading what later checks need.
 */
public enum ReportType {
    DEFAULT,
    DOWNLOAD_ONLY
}
