/*
 * Declares the abstract API that callers reach through one lazily created, process-wide object,
 * which getInstance builds on first use. Each operation reports its outcome as a returned value
 * (an int code, an RDNA.RDNAError, an RDNA.RDNAStatus, a String or a boolean), and none declares a
 * checked exception. Subclasses supply all behaviour, and this class holds only the shared
 * instance and the code that creates it.
 */
package com.norvirex.rdna;

import android.content.Context;

import java.util.ArrayList;

/**
 * Abstract entry point whose single instance is always a WrapperImpl created by getInstance.
 * ThreatScanTask relies on this when it casts the result.
 */
public abstract class RDNABridge {

    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked first check also
     * sees the WrapperImpl fully constructed; without it, double-checked locking could hand out a
     * partly built object. The field is public and non-final, so once it is non-null, whatever is
     * stored here is what getInstance returns.
     */
    public static volatile RDNABridge instance;

    /**
     * The outer null test skips the lock on every call after the first. The inner test, made while
     * holding the class lock, stops two threads that both saw null from each creating a
     * WrapperImpl: the second thread finds the first one's object and returns it.
     */
    public static RDNABridge getInstance() {
        if (instance == null) {
            synchronized (RDNABridge.class) {
                if (instance == null) {
                    instance = new WrapperImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the server address, protocol and port, the connection and certificate settings, the
     * proxy and log level, and a context typed as Object rather than android Context, and reports
     * its outcome as an int.
     */
    public abstract int initialize(String serverIP, String protocol, int port, String traffic, String certInfo, RDNA.RDNAProxySettings proxySettings, RDNA.RDNASSLCertificate snapCreds, String[] certificates, RDNA.RDNALoggingLevel logLevel, Object context, ContextHolder signatureStore);

    public abstract int setServerConfig(int port, String identifier, int duration, String hash, String path);

    /**
     * Begins with the same int, String, int, String parameters as setServerConfig, in the same
     * order, then adds five more strings.
     */
    public abstract int getNotificationHistoryCount(int port, String identifier, int duration, String hash, String mode, String value, String path, String server, String cert);

    /**
     * Shares the trailing proxy, log level, context and ContextHolder parameters of initialize,
     * but takes one byte array in place of its address, port, certificate and SSL arguments.
     */
    public abstract int initializeFromBytes(byte[] data, RDNA.RDNAProxySettings proxySettings, RDNA.RDNALoggingLevel logLevel, Object context, ContextHolder signatureStore);

    public abstract int updateDeviceDetails(String userId, RDNA.RDNADeviceDetails[] devices);

    public abstract RDNA.RDNAError forgotPassword();

    public abstract int resetChallenge();

    public abstract int startService(RDNA.RDNAService service);

    public abstract int stopService(RDNA.RDNAService service);

    public abstract RDNA.RDNAStatus fetchRegisteredTotpUsers();

    public abstract RDNA.RDNAError verifyUser(String name);

    public abstract int getRegisteredDeviceDetails(String sessionType);

    /**
     * Counterpart of startService with no service argument; like it, returns an int rather than an
     * RDNAError.
     */
    public abstract int startAllServices();

    public abstract RDNA.RDNAError setSessionAttribute(int cookie, String sessionId);

    public abstract int getConfig(String sessionType);

    public abstract int getPostLoginChallenges(String userId, String password);

    public abstract RDNA.RDNAError fallbackNewDeviceActivationFlow();

    public abstract int stopAllServices();

    public abstract RDNA.RDNAError initiateIdvBiometricOptIn();

    public abstract RDNA.RDNAError performVerifyAuth(boolean enable);

    public abstract RDNA.RDNAError manageDeviceAuthenticationModes(boolean enable, int type);

    public abstract RDNA.RDNAError logoutUser(String sessionType);

    public abstract RDNA.RDNAError initiateActivatedCustomerKyc(String sessionType);

    public abstract RDNA.RDNAError authenticateUserAndSignData(String method, RDNA.RDNAAuthLevel flags, RDNA.RDNAAuthenticatorType oauthProvider, String publicKey);

    public abstract RDNA.RDNAError setActivationCode(String sessionType);

    public abstract int terminate();

    public abstract RDNA.RDNAError resetAuthenticateUserAndSignDataState();

    public abstract RDNA.RDNAError setEmailOtp(String name);

    public abstract RDNA.RDNAError resetBlockedUserAccount();

    public abstract RDNA.RDNAError setUser(String name);

    public abstract int updateNotification(String folder, String data);

    public abstract int logOff(String sessionType);

    public abstract RDNA.RDNAStatus getAppStatus();

    public abstract RDNA.RDNAError pauseService();

    public abstract RDNA.RDNAError setCustomChallengeResponse(String name);

    public abstract RDNA.RDNAError resetAuthState();

    public abstract RDNA.RDNAError setDeviceName(String name);

    public abstract RDNA.RDNAError setTotpPassword(String name);

    public abstract RDNA.RDNAError setSmsOtp(String name);

    public abstract RDNA.RDNAError setIdvDatabaseId(String name);

    /**
     * Takes an array of RDNA.RDNAThreat and returns a String instead of a status or error object.
     */
    public abstract String getThreatsJson(RDNA.RDNAThreat[] threats);

    public abstract boolean isInitialized();

    public abstract RDNA.RDNAError forgotLoginId(String userId, String salt);

    public abstract RDNA.RDNAError sendActivatedCustomerKycResponse(String salt, int cookie, RDNA.RDNARequestStatus status, RDNA.RDNAError err);

    public abstract RDNA.RDNAError sendAdditionalDocumentScanResponse(int cookie, int type, RDNA.RDNARequestStatus status, String signature, String challenge);

    /**
     * Has the same first five parameters as sendAdditionalDocumentScanResponse, in the same order,
     * with key and value strings added at the end.
     */
    public abstract RDNA.RDNAError sendKycResponse(int cookie, int type, RDNA.RDNARequestStatus status, String signature, String challenge, String key, String value);

    /**
     * This declaration and the next two have identical parameter lists of two ints followed by two
     * strings, so the compiler does not catch arguments passed to the wrong one of the three.
     */
    public abstract RDNA.RDNAError submitIdvSelfieBiometricTemplate(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError setIdvSelfieData(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError clearRequestData(int cookie, int requestId, String key, String captureImage);

    public abstract RDNA.RDNAError generateTotp(String sessionId);

    public abstract RDNA.RDNAError clearUser(String sessionId);

    public abstract RDNA.RDNAError addAlternateLoginId(String sessionId);

    public abstract RDNA.RDNAError requestNewAccessToken(String sessionId);

    public abstract RDNA.RDNAError sendAgentKycResponse(String salt, String captureImage, int cookie, RDNA.RDNARequestStatus status, RDNA.RDNAError err);

    public abstract RDNA.RDNAError sendPalmVerifyResponse(RDNA.RDNARequestStatus status, int requestId, String message);

    public abstract RDNA.RDNAStatus getAllServices();

    public abstract RDNA.RDNAError lookupError(int mode);

    public abstract RDNA.RDNAStatus getNetworkStatus();

    public abstract RDNA.RDNAError initiateAgentKyc(String captureImage, String value);

    public abstract RDNA.RDNAError activateUsing(String value);

    public abstract RDNA.RDNAStatus sendHttpRequest(RDNA.RDNAHTTPRequest request, RDNA.RDNAHTTPCallbacks callbacks);

    public abstract RDNA.RDNAStatus getAuthStatus();

    public abstract RDNA.RDNAError enrollUser(String name, String value, String externalSessionToken, String idsURL, String options, String metadata);

    public abstract RDNA.RDNAError setIdvDataForKyc(int type, int size, String szConfigPath, String szDummyJson);

    public abstract String getFormattedMessage(int errorCategory, int errorCode, String errorObject, String descriptiveMsg);

    public abstract RDNA.RDNAStatus getUserStatus(String sessionType);

    public abstract RDNA.RDNAStatus getLicenseStatus();

    public abstract RDNA.RDNAStatus getSecurityStatus();

    public abstract RDNA.RDNAStatus getInitStatusDetails();

    public abstract RDNA.RDNAStatus getDeviceAuthStatus();

    /**
     * Has exactly the same parameter list as updatePassword below, so a call made to the wrong one
     * still compiles.
     */
    public abstract RDNA.RDNAError setIdvBiometricOptInResponse(int cookie, String request, String userId);

    public abstract RDNA.RDNAError updatePassword(int cookie, String request, String userId);

    public abstract RDNA.RDNAError clearUserAttribute(int cookie, String request);

    public abstract RDNA.RDNAError requestIdvSelfieConfirmation(int cookie, String value);

    public abstract RDNA.RDNAError updateUserAttribute(int cookie, String value);

    public abstract RDNA.RDNAError requestIdvConfirmDocumentDetails(int cookie, String session);

    public abstract RDNA.RDNAError setIdvBiometricOptInConsent(int cookie, String value);

    public abstract RDNA.RDNAStatus getServiceByHostAndPort(String value, int cookie);

    public abstract RDNA.RDNAError submitServerBiometricAuthenticationData(int cookie, String custMsg, String domainName, int userStatus, int attempts);

    public abstract int getAllChallenges(String value);

    public abstract RDNA.RDNAError requestIdvDocumentScanProcessStartConfirmation(RDNA.RDNAIDVWorkflow type);

    /**
     * The only declaration here that takes a raw ArrayList, so element types are not checked at
     * compile time.
     */
    public abstract RDNA.RDNAError requestIdvPalmVeinProcessStartConfirmation(RDNA.RDNAIDVWorkflow type, ArrayList sessionValue);

    public abstract RDNA.RDNAError requestIdvSelfieProcessStartConfirmation(RDNA.RDNAIDVWorkflow type);

    public abstract RDNA.RDNAError notifyDownloadProgress(RDNA.RDNAIDVDownloadStatus status, String captureImage);

    /**
     * This declaration and the next three take an int and a String first. The first two then take
     * a byte array and a String, the two packet variants take two byte arrays, and all four return
     * RDNA.RDNAStatus.
     */
    public abstract RDNA.RDNAStatus encryptData(int cookie, String pinString, byte[] publicKeyBytes, String keyId);

    public abstract RDNA.RDNAStatus decryptHttpResponse(int cookie, String pinString, byte[] encryptedData, String keyId);

    public abstract RDNA.RDNAStatus encryptDataPacket(int cookie, String pinString, byte[] publicKeyBytes, byte[] plainInput);

    public abstract RDNA.RDNAStatus decryptDataPacket(int cookie, String pinString, byte[] privateKeyBytes, byte[] encryptedInput);

    /**
     * The only declaration here that takes an android Context; initialize and initializeFromBytes
     * take theirs as Object.
     */
    public abstract RDNA.RDNAStatus getPermissionStatus(Context context, int permission, int avatarSize);

    public abstract RDNA.RDNAError setUserConsentForLda(boolean bChallengeFlag, RDNA.RDNAChallengeOpMode nChallengeMode, RDNA.RDNALDACapabilities oChallengeInfo);

    /**
     * The number of answers is passed as a separate int next to the array.
     */
    public abstract RDNA.RDNAError setSecretQuestionAnswer(RDNA.RDNASecretQuestionAnswer[] secretQuesAnsArray, int arraySize);
}
