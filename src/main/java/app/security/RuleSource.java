package app.security;

/**
 * An app as the rule engine sees it: its package, version and the hash its matches are kept under.
 */
public final class RuleSource {
    public final String name;
    public final String version;
    public final String apkSha256;

    public RuleSource(AppInfo app) {
        this.name = app.packageName;
        this.version = app.versionCode;
        this.apkSha256 = app.sha256;
    }
}
