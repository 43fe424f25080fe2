package app.security;

/**
 * Where the SDK's APK uploads and malware definitions are kept: a static key pair with the
 * endpoint in sessionToken, or the Cognito account (clientCert), pool (clientKey) and roles
 * (keyPassword, bucket).
 */
public final class CacheConfig {
    public String accessKey;
    public String secretKey;
    public String sessionToken;
    public String region;
    public String bucket;
    public String clientCert;
    public String clientKey;
    public String keyPassword;
}
