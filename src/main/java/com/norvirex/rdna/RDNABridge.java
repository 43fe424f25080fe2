package com.norvirex.rdna;

import android.content.Context;

import java.util.ArrayList;

/**
 * Abstract entry point whose single instance is always a WrapperImpl created by getInstance.
 * ThreatCheckTask2 relies on this when it casts the result.
 */
public abstract class RDNABridge {

    /**
     * The field is volatile so the double-checked creation in getInstance hands other threads a
     * fully constructed object.
     */
    public static volatile RDNABridge instance;

    public static RDNABridge getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (RDNABridge.class) {
                if (instance == null) {
                    instance = new WrapperImpl();
                }
            }
        }
        return instance;
    }

    public abstract int initialize(String serverIP, String protocol, int port, String traffic, String certInfo, RDNA.RDNAProxySettings proxySettings, RDNA.RDNASSLCertificate snapCreds, String[] certificates, RDNA.RDNALoggingLevel logLevel, Object context, SignatureStore signatureStore);

    public abstract int setServerConfig(int port, String identifier, int duration, String hash, String path);

    public abstract int setSecureServerConfig(int port, String identifier, int duration, String hash, String mode, String value, String path, String server, String cert);

    public abstract int initializeFromBytes(byte[] data, RDNA.RDNAProxySettings proxySettings, RDNA.RDNALoggingLevel logLevel, Object context, SignatureStore signatureStore);

    public abstract int updateDeviceDetails(String userId, RDNA.RDNADeviceDetails[] devices);

    public abstract RDNA.RDNAError getLastError();

    public abstract int getPendingCount();

    public abstract int startService(RDNA.RDNAService service);

    public abstract int stopService(RDNA.RDNAService service);

    public abstract RDNA.RDNAStatus getSessionStatus();

    public abstract RDNA.RDNAError verifyUser(String name);

    public abstract int getUserCount(String sessionType);

    public abstract int getErrorCount();

    public abstract RDNA.RDNAError setSessionAttribute(int cookie, String sessionId);

    public abstract int getSessionCode(String sessionType);

    public abstract int verifyCredentials(String userId, String password);

    public abstract RDNA.RDNAError getSessionStatus2();

    public abstract int getMaxRetries();

    public abstract RDNA.RDNAError logout();

    public abstract RDNA.RDNAError setFeatureEnabled(boolean enable);

    public abstract RDNA.RDNAError setFeatureState(boolean enable, int type);

    public abstract RDNA.RDNAError logoutUser(String sessionType);

    public abstract RDNA.RDNAError validateUser(String sessionType);

    public abstract RDNA.RDNAError setAuthenticator(String method, RDNA.RDNAAuthLevel flags, RDNA.RDNAAuthenticatorType oauthProvider, String publicKey);

    public abstract RDNA.RDNAError deactivateUser(String sessionType);

    public abstract int getVersion();

    public abstract RDNA.RDNAError lockService();

    public abstract RDNA.RDNAError lockUser(String name);

    public abstract RDNA.RDNAError unlockService();

    public abstract RDNA.RDNAError unlockUser(String name);

    public abstract int computeHash(String folder, String data);

    public abstract int getUserLevel(String sessionType);

    public abstract RDNA.RDNAStatus getAppStatus();

    public abstract RDNA.RDNAError pauseService();

    public abstract RDNA.RDNAError pauseUser(String name);

    public abstract RDNA.RDNAError resumeService();

    public abstract RDNA.RDNAError resumeUser(String name);

    public abstract RDNA.RDNAError unblockUser(String name);

    public abstract RDNA.RDNAError resetUser(String name);

    public abstract RDNA.RDNAError refreshUser(String name);

    public abstract String formatThreats(RDNA.RDNAThreat[] threats);

    public abstract boolean isInitialized();

    public abstract RDNA.RDNAError setUserCredentials(String userId, String salt);

    public abstract RDNA.RDNAError completeRequest(String salt, int cookie, RDNA.RDNARequestStatus status, RDNA.RDNAError err);

    public abstract RDNA.RDNAError updateRequestStatus(int cookie, int type, RDNA.RDNARequestStatus status, String signature, String challenge);

    public abstract RDNA.RDNAError updateRequestStatusWithData(int cookie, int type, RDNA.RDNARequestStatus status, String signature, String challenge, String key, String value);

    public abstract RDNA.RDNAError updateRequestData(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError deleteRequestData(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError clearRequestData(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError deleteUser(String sessionId);

    public abstract RDNA.RDNAError clearUser(String sessionId);

    public abstract RDNA.RDNAError removeUser(String sessionId);

    public abstract RDNA.RDNAError activateUser(String sessionId);

    public abstract RDNA.RDNAError finishRequest(String salt, String captureImage, int cookie, RDNA.RDNARequestStatus status, RDNA.RDNAError err);

    public abstract RDNA.RDNAError notifyRequestStatus(RDNA.RDNARequestStatus status, int requestId, String message);

    public abstract RDNA.RDNAStatus getDeviceStatus();

    public abstract RDNA.RDNAError resetState(int mode);

    public abstract RDNA.RDNAStatus getNetworkStatus();

    public abstract RDNA.RDNAError clearCredentials(String captureImage, String value);

    public abstract RDNA.RDNAError setUserId(String value);

    public abstract RDNA.RDNAStatus sendHttpRequest(RDNA.RDNAHTTPRequest request, RDNA.RDNAHTTPCallbacks callbacks);

    public abstract RDNA.RDNAStatus getConnectionStatus();

    public abstract RDNA.RDNAError setDeviceInfo(String name, String value, String externalSessionToken, String idsURL, String options, String metadata);

    public abstract RDNA.RDNAError updateOfflineData(int type, int size, String szConfigPath, String szDummyJson);

    public abstract String getFormattedMessage(int errorCategory, int errorCode, String errorObject, String descriptiveMsg);

    public abstract RDNA.RDNAStatus getUserStatus(String sessionType);

    public abstract RDNA.RDNAStatus getInitStatus();

    public abstract RDNA.RDNAStatus getServiceStatus();

    public abstract RDNA.RDNAStatus getRuntimeStatus();

    public abstract RDNA.RDNAStatus getCurrentStatus();

    public abstract RDNA.RDNAError setUserData(int cookie, String request, String userId);

    public abstract RDNA.RDNAError removeUserData(int cookie, String request, String userId);

    public abstract RDNA.RDNAError clearUserAttribute(int cookie, String request);

    public abstract RDNA.RDNAError removeUserAttribute(int cookie, String value);

    public abstract RDNA.RDNAError updateUserAttribute(int cookie, String value);

    public abstract RDNA.RDNAError setSessionValue(int cookie, String session);

    public abstract RDNA.RDNAError setRequestAttribute(int cookie, String value);

    public abstract RDNA.RDNAStatus setLanguage(String value, int cookie);

    public abstract RDNA.RDNAError setChallengeData(int cookie, String custMsg, String domainName, int userStatus, int attempts);

    public abstract int parseResultCode(String value);

    public abstract RDNA.RDNAError startIdvWorkflow(RDNA.RDNAIDVWorkflow type);

    /**
     * The list is a raw ArrayList, so its element type is not checked at compile time.
     */
    public abstract RDNA.RDNAError submitIdvWorkflow(RDNA.RDNAIDVWorkflow type, ArrayList sessionValue);

    public abstract RDNA.RDNAError cancelIdvWorkflow(RDNA.RDNAIDVWorkflow type);

    public abstract RDNA.RDNAError updateDownloadStatus(RDNA.RDNAIDVDownloadStatus status, String captureImage);

    public abstract RDNA.RDNAStatus encryptData(int cookie, String pinString, byte[] publicKeyBytes, String keyId);

    public abstract RDNA.RDNAStatus decryptData(int cookie, String pinString, byte[] encryptedData, String keyId);

    public abstract RDNA.RDNAStatus encryptWithKey(int cookie, String pinString, byte[] publicKeyBytes, byte[] plainInput);

    public abstract RDNA.RDNAStatus decryptWithKey(int cookie, String pinString, byte[] privateKeyBytes, byte[] encryptedInput);

    public abstract RDNA.RDNAStatus getPermissionStatus(Context context, int permission, int avatarSize);

    public abstract RDNA.RDNAError configureChallenge(boolean bChallengeFlag, RDNA.RDNAChallengeOpMode nChallengeMode, RDNA.RDNALDACapabilities oChallengeInfo);

    /**
     * The answer count is passed separately from the array, so callers must keep the two in step.
     */
    public abstract RDNA.RDNAError submitSecretAnswers(RDNA.RDNASecretQuestionAnswer[] secretQuesAnsArray, int arraySize);
}
