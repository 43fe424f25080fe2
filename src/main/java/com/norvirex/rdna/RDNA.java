package com.norvirex.rdna;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's public API. Results are JSON strings (an RDNAError or a status), or an RDNAStatus
 * whose result the caller reads; the session's events reach the caller's RDNACallbacks.
 */
public abstract class RDNA {

    // 6 is the IDV flows' "cancelled by the user" (IdvCallbackHandler)
    public enum RDNAErrorID {
        RDNA_ERR_NONE, RDNA_ERR_GENERIC_ERROR, RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED, RDNA_ERR_CIPHERTEXT_EMPTY, RDNA_ERR_DEVICE_DETAILS_EMPTY, RDNA_ERR_IDV_CORE_LIB_NOT_FOUND, RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER, RDNA_ERR_IDV_INVALID_DATABASE_CONFIG, RDNA_ERR_IDV_PROCESS_FAILED, RDNA_ERR_IDV_UNKNOWN, RDNA_ERR_INITIALIZE_ALREADY_IN_PROGRESS, RDNA_ERR_INVALID_AGENT_INFO, RDNA_ERR_INVALID_ARGS, RDNA_ERR_INVALID_CHALLENGE_CONFIG, RDNA_ERR_INVALID_CONTEXT, RDNA_ERR_INVALID_DEVICE_CONTEXT, RDNA_ERR_INVALID_HOST, RDNA_ERR_INVALID_HTTP_REQUEST, RDNA_ERR_INVALID_HTTP_RESPONSE, RDNA_ERR_INVALID_PORTNUM, RDNA_ERR_INVALID_SAVED_CONTEXT, RDNA_ERR_INVALID_SERVICE_NAME, RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM, RDNA_ERR_IDV_INVALID_APP_CONFIG, RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT, RDNA_ERR_LDA_PATTERN_CANCELLED_BY_USER, RDNA_ERR_NOT_INITIALIZED, RDNA_ERR_NULL_CALLBACKS, RDNA_ERR_RDNA_ALREADY_INITIALIZED, RDNA_ERR_SERVICE_NOT_SUPPORTED, RDNA_ERR_USECASE_EMPTY, RDNA_ERR_USERID_EMPTY;

        public final int intValue = ordinal();
    }

    public enum RDNAMethodID {
        RDNA_METH_NONE, RDNA_METH_INITIALIZE, RDNA_METH_TERMINATE, RDNA_METH_RESUME, RDNA_METH_PAUSE, RDNA_METH_GET_CONFIG, RDNA_METH_GET_ALL_CHALLENGES, RDNA_METH_UPDATE_CHALLENGE, RDNA_METH_GET_POST_LOGIN_CHALLENGES, RDNA_METH_CHECK_CHALLENGE, RDNA_METH_LOGOFF, RDNA_METH_GET_DEVICE_DETAILS, RDNA_METH_UPDATE_DEVICE_DETAILS, RDNA_METH_GET_NOTIFICATIONS, RDNA_METH_UPDATE_NOTIFICATION, RDNA_METH_GET_NOTIFICATION_HISTORY;

        public final int intValue = ordinal();
    }

    public enum RDNALoggingLevel {
        RDNA_NO_LOGS, RDNA_LOG_VERBOSE;

        public final int intValue = ordinal();
    }

    public enum RDNAChallengeOpMode {
        RDNA_CHALLENGE_OP_VERIFY, RDNA_CHALLENGE_OP_SET, RDNA_OP_AUTHORIZE_NOTIFICATION, RDNA_OP_UPDATE_CREDENTIALS, RDNA_OP_STEP_UP_AUTH_AND_SIGN_DATA, RDNA_OP_MODE_NONE, RDNA_IDV_BIO_OPT_IN, RDNA_IDV_BIO_OPT_OUT, RDNA_IDV_API_DOCUMENT_SCAN, RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN, RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN;

        public final int intValue = ordinal();
    }

    public enum RDNALDACapabilities {
        RDNA_LDA_NONE, RDNA_LDA_FINGERPRINT, RDNA_LDA_FACE, RDNA_LDA_PATTERN, RDNA_DEVICE_LDA, RDNA_LDA_BIOMETRIC;

        public final int intValue = ordinal();
    }

    public enum RDNAChallengeAuthType implements Parcelable {
        RDNA_PASS_AUTH_TYPE_NONE, RDNA_REL_ID_PASSWORDLESS;


        public static final Parcelable.Creator<RDNAChallengeAuthType> CREATOR = new Parcelable.Creator<RDNAChallengeAuthType>() {
            @Override
            public RDNAChallengeAuthType createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public RDNAChallengeAuthType[] newArray(int size) {
                return new RDNAChallengeAuthType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public enum RDNAChallengeLDAPolicy implements Parcelable {
        RDNA_LDA_BIOMETRIC_AND_DEVICE_PASSCODE, RDNA_LDA_BIOMETRIC_ONLY;


        public static final Parcelable.Creator<RDNAChallengeLDAPolicy> CREATOR = new Parcelable.Creator<RDNAChallengeLDAPolicy>() {
            @Override
            public RDNAChallengeLDAPolicy createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public RDNAChallengeLDAPolicy[] newArray(int size) {
                return new RDNAChallengeLDAPolicy[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public enum RDNADeviceStatus { RDNA_DEVSTATUS_ACTIVE, RDNA_DEVSTATUS_BLOCKED, RDNA_DEVSTATUS_DELETE, RDNA_DEVSTATUS_SUSPEND, RDNA_DEVSTATUS_UPDATE }

    public enum RDNADeviceBinding { RDNA_PERMENANT, RDNA_TEMPORARY }

    public enum RDNAInitState { NOT_STARTED, STARTED, COMPLETED, NOT_APPLICABLE, INIT_FAILED }

    public enum RDNAPortType { RDNA_PORT_TYPE_PROXY, RDNA_PORT_TYPE_PORTF }

    public enum RDNASessionType { RDNA_SESSION_APP, RDNA_SESSION_USER }

    public enum RDNAAuthLevel {
        RDNA_AUTH_LEVEL_NONE, RDNA_AUTH_LEVEL_1, RDNA_AUTH_LEVEL_2, RDNA_AUTH_LEVEL_3, RDNA_AUTH_LEVEL_4;

        public final int intValue = ordinal();
    }

    public enum RDNAAuthenticatorType {
        RDNA_AUTH_TYPE_NONE, RDNA_IDV_SERVER_BIOMETRIC, RDNA_AUTH_PASS, RDNA_AUTH_LDA;

        public final int intValue = ordinal();
    }

    public enum RDNAResponseStatusCode {
        RDNA_RESP_STATUS_SUCCESS,
        RDNA_RESP_STATUS_NO_USER_ID,
        RDNA_RESP_STATUS_AUTH_FAILED,
        RDNA_RESP_STATUS_SEC_QA_MATCH_FAILED,
        RDNA_RESP_STATUS_NO_SEC_QA_PRESENT,
        RDNA_RESP_STATUS_PWD_UPDATE_FAILED,
        RDNA_RESP_STATUS_OTP_MATCH_FAILED,
        RDNA_RESP_STATUS_SECONDARY_SEC_QA_MATCH_FAILED,
        RDNA_RESP_STATUS_ACT_CODE_MATCH_FAILED,
        RDNA_RESP_STATUS_ACT_CODE_EXPIRED,
        RDNA_RESP_STATUS_PASSWORD_EXPIRED,
        RDNA_RESP_STATUS_OTP_EXPIRED,
        RDNA_RESP_STATUS_OTP_ALREADY_USED,
        RDNA_RESP_STATUS_INTERNAL_SERVER_ERROR,
        RDNA_RESP_STATUS_POST_LOGIN_VERIFY_CREDS_FAILURE,
        RDNA_RESP_STATUS_DEVICE_UPDATE_FAILED,
        RDNA_RESP_STATUS_USER_UNENROLLED,
        RDNA_RESP_STATUS_INVALID_USE_CASE,
        RDNA_RESP_STATUS_AUTO_RESET_USER,
        RDNA_RESP_STATUS_USER_LOCKED,
        RDNA_RESP_STATUS_PERMANENT_DEVICE_LIMIT_EXCEEDED,
        RDNA_RESP_STATUS_CHALLENGE_NOT_FOUND,
        RDNA_RESP_STATUS_TOKEN_BASED_AUTH_FAILED,
        RDNA_RESP_STATUS_TOKEN_BASED_AUTH_UPDATED,
        RDNA_RESP_STATUS_AD_USER_DISABLE,
        RDNA_RESP_STATUS_AD_USER_DELETED,
        RDNA_RESP_STATUS_USER_DEVICE_NOT_REGISTERED,
        RDNA_RESP_STATUS_USER_BLOCKED,
        RDNA_RESP_STATUS_USER_SUSPENDED,
        RDNA_RESP_STATUS_INVALID_CHALLENGE_JSON,
        RDNA_RESP_STATUS_AD_PASSWORD_MISMATCH,
        RDNA_RESP_STATUS_DEVICE_VALIDATION_FAILED,
        RDNA_RESP_STATUS_USER_ALREADY_ACTIVE,
        RDNA_SECONDARY_USER_DEVICE_ACTIVATION_FLOW_REJECTED,
        RDNA_SECONDARY_USER_DEVICE_FRAUD_DETECTED,
        RDNA_SECONDARY_USER_DEVICE_ACTIVATION_NOTIFICATION_EXPIRED,
        RDNA_INTERNAL_VERIFY_SERVER_ERROR,
        RDNA_RESP_STATUS_UNKNOWN_ERROR
    }

    public enum RDNAChallengePromptType { RDNA_PROMPT_BOOLEAN, RDNA_PROMPT_ONE_WAY, RDNA_PROMPT_TWO_WAY_READONLY, RDNA_PROMPT_TWO_WAY_READWRITE }

    public enum RDNAIDVWorkflow {
        RDNA_IDV_WORKFLOW_ACTIVATION, RDNA_IDV_WORKFLOW_KYC, RDNA_IDV_WORKFLOW_AGENT_KYC, RDNA_IDV_WORKFLOW_ADDITIONAL_DOC_SCAN, RDNA_IDV_WORKFLOW_OPT_IN, RDNA_IDV_WORKFLOW_STEP_UP;

        public final int intValue = ordinal();
    }

    public enum RDNAIDVPalmTypes {
        RDNA_IDV_PALM_LEFT, RDNA_IDV_PALM_RIGHT;

        public final int intVal = ordinal();
    }

    public enum RDNAIDVDownloadStatus {
        DOWNLOAD_STARTED, DOWNLOAD_IN_PROGRESS, DOWNLOAD_COMPLETED, DOWNLOAD_FAILED;

        public final int intVal = ordinal();
    }

    public enum RDNAIDVStatus {
        RDNA_IDV_STATUS_REJECTED, RDNA_IDV_STATUS_ACCEPTED;

        public final int intValue = ordinal();
    }

    public enum RDNAHTTPMethods {
        RDNA_HTTP_GET, RDNA_HTTP_POST;

        public final int intValue = ordinal();
    }

    public enum RDNAStreamType { RDNA_STREAM_TYPE_ENCRYPT, RDNA_STREAM_TYPE_DECRYPT }

    public enum RDNAPrivacyScope { RDNA_PRIVACY_SCOPE_SESSION, RDNA_PRIVACY_SCOPE_DEVICE }

    public static class RDNAStatus<T> {
        private final int errorCode;
        private final T result;
        private RDNAError errorObj;

        public RDNAStatus(int errorCode, T result) {
            this.errorCode = errorCode;
            this.result = result;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public T getResult() {
            return result;
        }

        public RDNAError getErrorObj() {
            return errorObj;
        }

        public void setErrorObj(RDNAError errorObj) {
            this.errorObj = errorObj;
        }
    }

    public static class RDNAError {
        private final int longErrorCode;
        private final int shortErrorCode;
        private final String errorString;

        public RDNAError(int longErrorCode, int shortErrorCode, String errorString) {
            this.longErrorCode = longErrorCode;
            this.shortErrorCode = shortErrorCode;
            this.errorString = errorString;
        }

        public int getLongErrorCode() {
            return longErrorCode;
        }

        public int getShortErrorCode() {
            return shortErrorCode;
        }

        public String getErrorString() {
            return errorString;
        }
    }

    public static class RDNAPort {
        private final int port;
        private final boolean isStarted;
        private final boolean isLocalhostOnly;
        private final boolean isAutoStarted;
        private final boolean isPrivacyEnabled;
        private final RDNAPortType portType;

        public RDNAPort(int port, boolean isStarted, boolean isLocalhostOnly, boolean isAutoStarted,
                        boolean isPrivacyEnabled, RDNAPortType portType) {
            this.port = port;
            this.isStarted = isStarted;
            this.isLocalhostOnly = isLocalhostOnly;
            this.isAutoStarted = isAutoStarted;
            this.isPrivacyEnabled = isPrivacyEnabled;
            this.portType = portType;
        }

        public int getPort() {
            return port;
        }

        public boolean isStarted() {
            return isStarted;
        }

        public boolean isLocalhostOnly() {
            return isLocalhostOnly;
        }

        public boolean isAutoStarted() {
            return isAutoStarted;
        }

        public boolean isPrivacyEnabled() {
            return isPrivacyEnabled;
        }

        public RDNAPortType getPortType() {
            return portType;
        }
    }

    public static class RDNAService {
        private final String serviceName;
        private final String targetHNIP;
        private final int targetPort;
        private final RDNAPort portInfo;

        public RDNAService(String serviceName, String targetHNIP, int targetPort, RDNAPort portInfo) {
            this.serviceName = serviceName;
            this.targetHNIP = targetHNIP;
            this.targetPort = targetPort;
            this.portInfo = portInfo;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getTargetHNIP() {
            return targetHNIP;
        }

        public int getTargetPort() {
            return targetPort;
        }

        public RDNAPort getPortInfo() {
            return portInfo;
        }
    }

    public static class RDNAProxySettings {
        public String proxyHNIP;
        public int proxyPort;
        public String userName;
        public String password;

        public RDNAProxySettings(String proxyHNIP, int proxyPort, String userName, String password) {
            this.proxyHNIP = proxyHNIP;
            this.proxyPort = proxyPort;
            this.userName = userName;
            this.password = password;
        }
    }

    public static class RDNASSLCertificate {
    }

    public abstract static class RDNADeviceDetails {
        protected String deviceUUID;
        protected String deviceName;
        protected String deviceRegistrationTime;
        protected RDNADeviceBinding deviceBinding;
        protected RDNADeviceStatus deviceStatus;
        protected String lastAccessTime;
        protected String appUUID;
        protected boolean isCurrentDevice;
        protected Long deviceRegistrationEpochTime;
        protected Long lastAccessEpochTime;

        public RDNADeviceDetails(String deviceUUID, String deviceName, String deviceRegistrationTime,
                                 RDNADeviceBinding deviceBinding, RDNADeviceStatus deviceStatus,
                                 String lastAccessTime, String appUUID, boolean isCurrentDevice,
                                 Long deviceRegistrationEpochTime, Long lastAccessEpochTime) {
            this.deviceUUID = deviceUUID;
            this.deviceName = deviceName;
            this.deviceRegistrationTime = deviceRegistrationTime;
            this.deviceBinding = deviceBinding;
            this.deviceStatus = deviceStatus;
            this.lastAccessTime = lastAccessTime;
            this.appUUID = appUUID;
            this.isCurrentDevice = isCurrentDevice;
            this.deviceRegistrationEpochTime = deviceRegistrationEpochTime;
            this.lastAccessEpochTime = lastAccessEpochTime;
        }

        public abstract void deleteDevice();

        public abstract void setNewDeviceName(String newDeviceName);

        public abstract String getAppUUID();

        public abstract boolean getCurrentDevice();

        public abstract RDNADeviceBinding getDeviceBinding();

        public abstract String getDeviceName();

        public abstract Long getDeviceRegistrationEpochTime();

        public abstract String getDeviceRegistrationTime();

        public abstract RDNADeviceStatus getDeviceStatus();

        public abstract String getDeviceUUID();

        public abstract Long getLastAccessEpochTime();

        public abstract String getLastAccessTime();

        public void setDeviceStatus(RDNADeviceStatus deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    public static class RDNAAppInfo {
        private String appName;
        private String appSha256;
        private String packageName;

        public RDNAAppInfo() {
        }

        public RDNAAppInfo(String appName, String appSha256, String packageName) {
            this.appName = appName;
            this.appSha256 = appSha256;
            this.packageName = packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppSha256() {
            return appSha256;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static class RDNANetworkInfo {
        private String ssid;
        private String bssid;
        private String maliciousAddress;
        private String maliciousMacAddress;

        public RDNANetworkInfo() {
        }

        public RDNANetworkInfo(String ssid, String bssid, String maliciousAddress, String maliciousMacAddress) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.maliciousAddress = maliciousAddress;
            this.maliciousMacAddress = maliciousMacAddress;
        }

        public String getSSID() {
            return ssid;
        }

        public String getBSSID() {
            return bssid;
        }

        public String getMaliciousAddress() {
            return maliciousAddress;
        }

        public String getMaliciousMacAddress() {
            return maliciousMacAddress;
        }
    }

    public static class RDNAThreat {
        private final String threatName;
        private final String threatMsg;
        private final String threatCategory;
        private final String threatSeverity;
        private final String configuredAction;
        private final String threatReason;
        private final RDNAAppInfo appInfo;
        private final RDNANetworkInfo networkInfo;
        private int threatId;
        private boolean shouldProceedWithThreats;
        private boolean rememberActionForSession;

        public RDNAThreat(String threatName, String threatMsg, String threatCategory, String threatSeverity,
                          String configuredAction, String threatReason, RDNAAppInfo appInfo,
                          RDNANetworkInfo networkInfo) {
            this.threatName = threatName;
            this.threatMsg = threatMsg;
            this.threatCategory = threatCategory;
            this.threatSeverity = threatSeverity;
            this.configuredAction = configuredAction;
            this.threatReason = threatReason;
            this.appInfo = appInfo;
            this.networkInfo = networkInfo;
        }

        public String getThreatName() {
            return threatName;
        }

        public String getThreatMsg() {
            return threatMsg;
        }

        public String getThreatCategory() {
            return threatCategory;
        }

        public String getThreatSeverity() {
            return threatSeverity;
        }

        public String getThreatReason() {
            return threatReason;
        }

        public RDNAAppInfo getAppInfo() {
            return appInfo;
        }

        public RDNANetworkInfo getNetworkInfo() {
            return networkInfo;
        }

        public int getThreatId() {
            return threatId;
        }

        public void setThreatId(int threatId) {
            this.threatId = threatId;
        }

        public boolean isShouldProceedWithThreats() {
            return shouldProceedWithThreats;
        }

        public void setShouldProceedWithThreats(boolean shouldProceedWithThreats) {
            this.shouldProceedWithThreats = shouldProceedWithThreats;
        }

        public boolean isRememberActionForSession() {
            return rememberActionForSession;
        }

        public void setRememberActionForSession(boolean rememberActionForSession) {
            this.rememberActionForSession = rememberActionForSession;
        }
    }

    public static class RDNAThreatLog {
        private int threatId;
        private String threatName;
        private String threatMsg;
        private String threatReason;
        private String threatSeverity;
        private String threatCategory;
        private String configuredAction;
        private String actionTaken;
        private RDNAAppInfo appInfo;
        private RDNANetworkInfo networkInfo;
        private String reportedTime;
        private String actionTakenTime;

        public int getThreatId() {
            return threatId;
        }

        public void setThreatId(int threatId) {
            this.threatId = threatId;
        }

        public void setThreatName(String threatName) {
            this.threatName = threatName;
        }

        public void setThreatMsg(String threatMsg) {
            this.threatMsg = threatMsg;
        }

        public void setThreatReason(String threatReason) {
            this.threatReason = threatReason;
        }

        public void setThreatSeverity(String threatSeverity) {
            this.threatSeverity = threatSeverity;
        }

        public void setThreatCategory(String threatCategory) {
            this.threatCategory = threatCategory;
        }

        public void setConfiguredAction(String configuredAction) {
            this.configuredAction = configuredAction;
        }

        public void setActionTaken(String actionTaken) {
            this.actionTaken = actionTaken;
        }

        public void setAppInfo(RDNAAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        public void setNetworkInfo(RDNANetworkInfo networkInfo) {
            this.networkInfo = networkInfo;
        }

        public void setReportedTime(String reportedTime) {
            this.reportedTime = reportedTime;
        }

        public void setActionTakenTime(String actionTakenTime) {
            this.actionTakenTime = actionTakenTime;
        }
    }

    public static class RDNAThreatLogDetails {
        private final int totalLogsCount;
        private final int startIndex;
        private final RDNAThreatLog[] threatLogs;

        public RDNAThreatLogDetails(int totalLogsCount, int startIndex, RDNAThreatLog[] threatLogs) {
            this.totalLogsCount = totalLogsCount;
            this.startIndex = startIndex;
            this.threatLogs = threatLogs;
        }

        public int getTotalLogsCount() {
            return totalLogsCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public RDNAThreatLog[] getThreatLogs() {
            return threatLogs;
        }
    }

    public static class RDNAHTTPRequest {
        public String url;
        public RDNAHTTPMethods method;
        public HashMap<String, String> headers;
        public byte[] body;

        public String getUrl() {
            return url;
        }

        public RDNAHTTPMethods getMethod() {
            return method;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
        }

        public byte[] getBody() {
            return body;
        }
    }

    public static class RDNAHTTPResponse {
        private final String httpVersion;
        private final int statusCode;
        private final String statusMessage;
        private final HashMap headers;
        private final byte[] body;

        public RDNAHTTPResponse(String httpVersion, int statusCode, String statusMessage, HashMap headers, byte[] body) {
            this.httpVersion = httpVersion;
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.headers = headers;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public HashMap getHeaders() {
            return headers;
        }

        public byte[] getBody() {
            return body;
        }
    }

    public static class RDNAHTTPStatus {
        private final int errorCode;
        private final RDNAError error;
        private final int requestId;
        private final RDNAHTTPRequest request;
        private final RDNAHTTPResponse response;

        public RDNAHTTPStatus(int errorCode, RDNAError error, int requestId, RDNAHTTPRequest request,
                              RDNAHTTPResponse response) {
            this.errorCode = errorCode;
            this.error = error;
            this.requestId = requestId;
            this.request = request;
            this.response = response;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getRequestID() {
            return requestId;
        }

        public RDNAHTTPRequest getRequest() {
            return request;
        }

        public RDNAHTTPResponse getResponse() {
            return response;
        }
    }

    public static class RDNAChallenge {
        public int subChallengeIndex;
        private String name;
        private RDNAChallengePromptType type;
        private int index;
        private int attemptsLeft;
        private RDNAChallengeInfo[] info;
        private boolean shouldValidateResponse;
        private RDNAChallengeOpMode challengeOperation;
        private String[] prompts;
        private String[] responsePolicies;
        private String responseKey;
        private Object responseValue;

        public void setName(String name) {
            this.name = name;
        }

        public void setType(RDNAChallengePromptType type) {
            this.type = type;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setAttemptsLeft(int attemptsLeft) {
            this.attemptsLeft = attemptsLeft;
        }

        public void setInfo(RDNAChallengeInfo[] info) {
            this.info = info;
        }

        public void setShouldValidateResponse(boolean shouldValidateResponse) {
            this.shouldValidateResponse = shouldValidateResponse;
        }

        public void setChallengeOperation(RDNAChallengeOpMode challengeOperation) {
            this.challengeOperation = challengeOperation;
        }

        public void setPrompts(String[] prompts) {
            this.prompts = prompts;
        }

        public void setResponsePolicies(String[] responsePolicies) {
            this.responsePolicies = responsePolicies;
        }

        public void setResponseKey(String responseKey) {
            this.responseKey = responseKey;
        }

        public void setResponseValue(Object responseValue) {
            this.responseValue = responseValue;
        }
    }

    public static class RDNAChallengeInfo {
        public final String key;
        public final String value;

        public RDNAChallengeInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class RDNARequestStatus {
        private final int statusCode;
        private final String statusMessage;

        public RDNARequestStatus(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    public static class RDNASession {
        public final String sessionId;
        public final RDNASessionType sessionType;

        public RDNASession(String sessionId, RDNASessionType sessionType) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
        }
    }

    public static class RDNAAdditionalInfo {
        public final Object[] values;

        public RDNAAdditionalInfo(int retry, boolean finalRetry, boolean resetRetryTimer, String errMsg,
                                  String stepupCode, String displayerName, String userId, String phoneNumber,
                                  String[] opModes, String option, String timeStamp, String extraInfo,
                                  HashMap currentContext, boolean additional) {
            this.values = new Object[] {retry, finalRetry, resetRetryTimer, errMsg, stepupCode, displayerName,
                userId, phoneNumber, opModes, option, timeStamp, extraInfo, currentContext, additional};
        }
    }

    public static class RDNAChallengeResponse {
        private final RDNARequestStatus status;
        public final HashMap params;
        public final RDNASession session;
        public final RDNAAdditionalInfo additionalInfo;

        public RDNAChallengeResponse(RDNARequestStatus status, HashMap params, RDNASession session,
                                     RDNAAdditionalInfo additionalInfo) {
            this.status = status;
            this.params = params;
            this.session = session;
            this.additionalInfo = additionalInfo;
        }

        public RDNARequestStatus getStatus() {
            return status;
        }
    }

    public static class RDNAIWACreds {
    }

    public static class RDNASecretQuestionAnswer {
        public final String question;
        public final String answer;

        public RDNASecretQuestionAnswer(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    public static class RDNADeviceAuthenticationDetails {
        public final RDNALDACapabilities capability;
        public final boolean enabled;

        public RDNADeviceAuthenticationDetails(RDNALDACapabilities capability, boolean enabled) {
            this.capability = capability;
            this.enabled = enabled;
        }
    }

    public static class RDNAInitProgressStatus {
        private RDNAInitState appThreatCheckStatus;
        private RDNAInitState systemThreatCheckStatus;
        private RDNAInitState networkThreatCheckStatus;
        private RDNAInitState initializeStatus;

        public RDNAInitState getAppThreatCheckStatus() {
            return appThreatCheckStatus;
        }

        public void setAppThreatCheckStatus(RDNAInitState appThreatCheckStatus) {
            this.appThreatCheckStatus = appThreatCheckStatus;
        }

        public RDNAInitState getSystemThreatCheckStatus() {
            return systemThreatCheckStatus;
        }

        public void setSystemThreatCheckStatus(RDNAInitState systemThreatCheckStatus) {
            this.systemThreatCheckStatus = systemThreatCheckStatus;
        }

        public RDNAInitState getNetworkThreatCheckStatus() {
            return networkThreatCheckStatus;
        }

        public void setNetworkThreatCheckStatus(RDNAInitState networkThreatCheckStatus) {
            this.networkThreatCheckStatus = networkThreatCheckStatus;
        }

        public RDNAInitState getInitializeStatus() {
            return initializeStatus;
        }

        public void setInitializeStatus(RDNAInitState initializeStatus) {
            this.initializeStatus = initializeStatus;
        }
    }

    public static class RDNAResponseStatus {
        public final String message;
        public final RDNAResponseStatusCode statusCode;

        public RDNAResponseStatus(String message, RDNAResponseStatusCode statusCode) {
            this.message = message;
            this.statusCode = statusCode;
        }
    }

    public static class RDNADataSigningDetails {
        public final Object[] values;

        public RDNADataSigningDetails(String refId, int stepUpFlow, String workflowJson, String payload,
                                      String reason, RDNAAuthLevel authLevel, RDNAAuthenticatorType authenticatorType) {
            this.values = new Object[] {refId, stepUpFlow, workflowJson, payload, reason, authLevel, authenticatorType};
        }
    }

    public static class RDNANotification {
        public final Object[] values;

        public RDNANotification(String uuid, String message, int numLanguages, String expiryTimestamp,
                                long createEpoch, long expiryEpoch, String enterpriseID,
                                RDNAExpectedResponse[] expectedResponses, RDNANotfBody[] body) {
            this.values = new Object[] {uuid, message, numLanguages, expiryTimestamp, createEpoch, expiryEpoch,
                enterpriseID, expectedResponses, body};
        }
    }

    public static class RDNAExpectedResponse {
        public final Object[] values;

        public RDNAExpectedResponse(String label, String action, int authLevel, String authenticator) {
            this.values = new Object[] {label, action, authLevel, authenticator};
        }
    }

    public static class RDNANotfBody {
        public final Object[] values;

        public RDNANotfBody(String lng, String subject, String message, RDNAResponseLabel[] labels) {
            this.values = new Object[] {lng, subject, message, labels};
        }
    }

    public static class RDNAResponseLabel {
        public final String key;
        public final String value;

        public RDNAResponseLabel(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class RDNANotfHistBody {
        public final String lng;
        public final String subject;
        public final String message;

        public RDNANotfHistBody(String lng, String subject, String message) {
            this.lng = lng;
            this.subject = subject;
            this.message = message;
        }
    }

    public static class RDNANotificationHistory {
        public final HashMap<String, Object> values = new HashMap<>();
        private RDNANotfHistBody[] notfBody;

        public void setNotificationID(String v) { values.put("notificationID", v); }
        public void setDeliveryStatus(String v) { values.put("deliveryStatus", v); }
        public void setStatus(String v) { values.put("status", v); }
        public void setActionPerformed(String v) { values.put("actionPerformed", v); }
        public void setDeviceUUID(String v) { values.put("deviceUUID", v); }
        public void setDeviceName(String v) { values.put("deviceName", v); }
        public void setCreatedTime(String v) { values.put("createdTime", v); }
        public void setUpdatedTime(String v) { values.put("updatedTime", v); }
        public void setExpiredTime(String v) { values.put("expiredTime", v); }
        public void setCreatedEpochTime(long v) { values.put("createdEpochTime", v); }
        public void setUpdatedEpochTime(long v) { values.put("updatedEpochTime", v); }
        public void setExpiredEpochTime(long v) { values.put("expiredEpochTime", v); }
        public void setEnterpriseID(String v) { values.put("enterpriseID", v); }
        public void setSigningStatus(String v) { values.put("signingStatus", v); }
        public void setnNumLanguages(int v) { values.put("numLanguages", v); }

        public RDNANotfHistBody[] getNotfBody() {
            return notfBody;
        }

        public void setNotfBody(RDNANotfHistBody[] notfBody) {
            this.notfBody = notfBody;
        }
    }

    /**
     * Object-mode status reports: built only when the SDK runs without JSON mode.
     */
    public static class RDNAStatusBase {
        public final Object[] values;

        RDNAStatusBase(Object... values) {
            this.values = values;
        }
    }

    public static class RDNAStatusInit extends RDNAStatusBase {
        public RDNAStatusInit(Object bridge, Object context, int errorCode, RDNAMethodID methodId, RDNAService[] services,
                              RDNAPort port, RDNAChallenge[] challenges, RDNAError error) {
            super(bridge, context, errorCode, methodId, services, port, challenges, error);
        }
    }

    public static class RDNAStatusTerminate extends RDNAStatusBase {
        public RDNAStatusTerminate(Object bridge, Object context, int errorCode, RDNAMethodID methodId, RDNAError error) {
            super(bridge, context, errorCode, methodId, error);
        }
    }

    public static class RDNAStatusPause extends RDNAStatusBase {
        public RDNAStatusPause(Object bridge, Object context, int errorCode, RDNAMethodID methodId, RDNAError error) {
            super(bridge, context, errorCode, methodId, error);
        }
    }

    public static class RDNAStatusResume extends RDNAStatusBase {
        public RDNAStatusResume(Object bridge, Object context, int errorCode, RDNAMethodID methodId, RDNAService[] services,
                                RDNAPort port, RDNAChallenge[] challenges, RDNAResponseStatus status, RDNAError error) {
            super(bridge, context, errorCode, methodId, services, port, challenges, status, error);
        }
    }

    public static class RDNAStatusLogOff extends RDNAStatusBase {
        public RDNAStatusLogOff(Object bridge, Object context, int errorCode, RDNAMethodID methodId, RDNAService[] services,
                                RDNAPort port, RDNAChallenge[] challenges, RDNAResponseStatus status, RDNAError error) {
            super(bridge, context, errorCode, methodId, services, port, challenges, status, error);
        }
    }

    public static class RDNAStatusGetConfig extends RDNAStatusBase {
        public RDNAStatusGetConfig(Object bridge, Object context, int errorCode, RDNAMethodID methodId, String config,
                                   RDNAError error) {
            super(bridge, context, errorCode, methodId, config, error);
        }
    }

    public static class RDNAStatusGetAllChallenges extends RDNAStatusBase {
        public RDNAStatusGetAllChallenges(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                          RDNAResponseStatus status, RDNAChallenge[] challenges, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, challenges, error);
        }
    }

    public static class RDNAStatusUpdateChallenges extends RDNAStatusBase {
        public RDNAStatusUpdateChallenges(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                          RDNAResponseStatus status, RDNAChallenge[] challenges, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, challenges, error);
        }
    }

    public static class RDNAStatusGetPostLoginChallenges extends RDNAStatusBase {
        public RDNAStatusGetPostLoginChallenges(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                                RDNAResponseStatus status, RDNAChallenge[] challenges, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, challenges, error);
        }
    }

    public static class RDNAStatusCheckChallengeResponse extends RDNAStatusBase {
        public RDNAStatusCheckChallengeResponse(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                                RDNAResponseStatus status, RDNAChallenge[] challenges,
                                                RDNAService[] services, RDNAPort port, String response, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, challenges, services, port, response, error);
        }
    }

    public static class RDNAStatusGetRegisteredDeviceDetails extends RDNAStatusBase {
        public RDNAStatusGetRegisteredDeviceDetails(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                                    RDNADeviceDetails[] devices, RDNAResponseStatus status,
                                                    RDNAError error) {
            super(bridge, context, errorCode, methodId, devices, status, error);
        }
    }

    public static class RDNAStatusUpdateDeviceDetails extends RDNAStatusBase {
        public RDNAStatusUpdateDeviceDetails(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                             RDNAResponseStatus status, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, error);
        }
    }

    public static class RDNAStatusUpdateNotification extends RDNAStatusBase {
        public RDNAStatusUpdateNotification(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                            RDNAResponseStatus status, String notificationId, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, notificationId, error);
        }
    }

    public static class RDNAStatusGetNotifications extends RDNAStatusBase {
        public RDNAStatusGetNotifications(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                          RDNAResponseStatus status, int total, int start, int count,
                                          RDNANotification[] notifications, RDNAError error) {
            super(bridge, context, errorCode, methodId, status, total, start, count, notifications, error);
        }
    }

    public static class RDNAStatusGetNotificationHistory extends RDNAStatusBase {
        public RDNAStatusGetNotificationHistory(Object bridge, Object context, int errorCode, RDNAMethodID methodId,
                                                int historyCount, RDNAResponseStatus status,
                                                RDNANotificationHistory[] history, RDNAError error) {
            super(bridge, context, errorCode, methodId, historyCount, status, history, error);
        }
    }

    public interface RDNACallbacks {
        Context getDeviceContext();

        Activity getCurrentActivity();

        RDNAIWACreds getCredentials(String domain);

        String getDeviceToken();

        String getLoginId();

        int onTerminate(String status);

        int onResumeRuntime(String status);

        int onPauseRuntime(String status);

        int onConfigReceived(String status);

        int onGetAllChallengeStatus(String status);

        int onGetPostLoginChallenges(String status);

        int onLogOff(String status);

        int onGetRegistredDeviceDetails(String status);

        int onUpdateDeviceDetails(String status);

        int onGetNotifications(String status);

        int onUpdateNotification(String status);

        int onGetNotificationsHistory(String status);

        void onInitialized(String status);

        void onInitializeError(String status);

        void onInitializeProgress(String status);

        void onSessionTimeout(String message);

        void onUserConsentThreats(String threats);

        void onTerminateWithThreats(String threats);

        void getUser(String status);

        void onHandleCustomChallenge(String status);

        void getActivationCode(String status);

        void getDeviceName(String status);

        void getEmailOTP(String status);

        void getSMSOTP(String status);

        void getPassword(String status);

        void getSecretAnswer(String status);

        void getTOTPPassword(String status);

        void getUserConsentForLDA(String status);

        void onUserLoggedIn(String status);

        void onUserLoggedOff(String status);

        void onLoginIdUpdateStatus(String status);

        void onSelectSecretQuestionAnswer(String status);

        void onTOTPGenerated(String status);

        void onTOTPRegistrationStatus(String status);

        void onUpdateCredentialResponse(String status);

        void onUserEnrollmentResponse(String status);

        void onAccessTokenRefreshed(String status);

        void onAuthenticateUserAndSignData(String status);

        void onCredentialsAvailableForUpdate(String status);

        void onDeviceAuthManagementStatus(String status);

        void onForgotLoginIDStatus(String status);

        void activateUserOptions(String status);

        void addNewDeviceOptions(String status);

        void permissionRequired(String status);

        void onSdkLogPrintRequest(RDNALoggingLevel level, String message);
    }

    public interface RDNAIDVCallbacks {
        void getIDVDocumentScanProcessStartConfirmation(String status);

        void getIDVPalmVeinBiometricProcessStartConfirmation(String status);

        void getIDVSelfieProcessStartConfirmation(String status);

        void getIDVConfirmDocumentDetails(String status);

        void getIDVSelfieConfirmation(String status);

        void getIDVBiometricOptInConsent(String status);

        void onIDVAgentKYCResponse(String status);

        void onIDVActivatedCustomerKYCResponse(String status);

        void onIDVAdditionalDocumentScan(String status);

        void onIDVCheckUserBiometricTemplateStatus(String status);

        void onIDVServerBiometricAuthenticationResult(String status);

        void onIDVBiometricOptOutStatus(String status);

        void onIDVBiometricOptInStatus(String status);

        void onIDVOptInCapturedFrameConfirmation(String status);

        void onIDVKYCProgress(String status);

        void onDatabaseDownloadProgress(String status);

        void onIDVPalmVeinBiometricVerifyResponse(String status);
    }

    public interface RDNAHTTPCallbacks {
        int onHttpResponse(RDNAHTTPStatus status);
    }

    public interface RDNAPrivacyStreamCallBacks {
    }

    public abstract String terminate();

    public abstract String Initialize(String baseUrl, RDNACallbacks callbacks, String accessKey, int timeoutDuration, String appId, String authHeader, String proxyConfig, RDNASSLCertificate certificate, String[] logPaths, RDNALoggingLevel loggingLevel, Object parentActivity);

    public abstract RDNAStatus encryptDataPacket(int ivOff, String cipherSpec, byte[] input, byte[] salt);

    public abstract RDNAStatus decryptDataPacket(int ivOff, String cipherSpec, byte[] input, byte[] salt);

    public abstract RDNAStatus encryptHttpRequest(int ivOff, String cipherSpec, byte[] input, String salt);

    public abstract RDNAStatus decryptHttpResponse(int ivOff, String cipherSpec, byte[] input, String salt);

    public abstract RDNAStatus getDefaultCipherSalt();

    public abstract RDNAStatus getDefaultCipherSpec();

    public abstract RDNAStatus getSecurityThreatLogs(Context context, int port, int flags);

    public abstract RDNAStatus openHttpConnection(RDNAHTTPRequest request, RDNAHTTPCallbacks callbacks);

    public abstract RDNAStatus createPrivacyStream(RDNAStreamType streamType, RDNAPrivacyScope scope, String accessKey, String proxyAddress, int proxyPort, RDNAPrivacyStreamCallBacks callbacks, Object content);

    public abstract RDNAStatus getAllServices();

    public abstract RDNAStatus getServiceByServiceName(String serviceName);

    public abstract RDNAStatus getServiceByTargetCoordinate(String targetHost, int targetPort);

    public abstract String serviceAccessStart(String serviceJson);

    public abstract String serviceAccessStartAll();

    public abstract String serviceAccessStop(String serviceJson);

    public abstract String serviceAccessStopAll();

    public abstract RDNAStatus getDeviceID();

    public abstract RDNAStatus getDeviceAuthenticationDetails();

    public abstract String manageDeviceAuthenticationModes(boolean isEnabled, int authType);

    public abstract RDNAStatus getAgentID();

    public abstract RDNAStatus getSessionID();

    public abstract String updateDeviceDetails(String username, String deviceDetailsJson);

    public abstract String activateUsing(String username);

    public abstract String setUser(String username);

    public abstract String fallbackNewDeviceActivationFlow();

    public abstract String getRegisteredDeviceDetails(String username);

    public abstract String updateNotification(String keyName, String keyValue);

    public abstract String addAlternateLoginId(String username);

    public abstract String enrollUser(String username, String password, String firstName, String lastName, String emailID, String phoneNumber);

    public abstract String authenticateUserAndSignData(String username, int authValue, int mode, String data);

    public abstract String resetAuthenticateUserAndSignDataState();

    public abstract String getPostLoginChallenges(String username, String secretHash);

    public abstract String resetAuthState();

    public abstract String initiateUpdateFlowForCredential(String username);

    public abstract String resetChallenge();

    public abstract String getAllChallenges(String username);

    public abstract String getConfig(String username);

    public abstract String setSecretQuestionAnswer(RDNASecretQuestionAnswer[] answers, int attestType);

    public abstract String forgotLoginID(String oldLoginId, String newLoginId);

    public abstract String generateTOTP(String username);

    public abstract String setTOTPPassword(String password);

    public abstract String setEmailOTP(String otp);

    public abstract String setSMSOTP(String otp);

    public abstract String setPassword(String password, int attestType);

    public abstract String setCustomChallengeResponse(String customChallenges);

    public abstract String performVerifyAuth(boolean authResult);

    public abstract String setDeviceName(String name);

    public abstract String setUserConsentForLDA(boolean isConsented, int opMode, int capability);

    public abstract String resendActivationCode();

    public abstract String setActivationCode(String accessKey);

    public abstract String requestNewAccessToken(String accessToken);

    public abstract String forgotPassword();

    public abstract String forgotPassword(String data);

    public abstract String updatePassword(String oldPwd, String newPwd, int attestType);

    public abstract String resetBlockedUserAccount();

    public abstract String logOff(String username);

    public abstract String takeActionOnThreats(String decisionsJson);

    public abstract String getNotifications(int port, String host, int size, String certificate, String deviceData);

    public abstract String getNotificationHistory(int port, String host, int size, String certificate, String historyData, String authToken, String sessionId, String requestId, String timestamp);

    public abstract RDNAStatus pauseRuntime();

    public abstract String resumeRuntime(String context, RDNACallbacks callbacks, String proxyConfig, RDNALoggingLevel loggingLevel, Object parentActivity);

    public abstract RDNAStatus fetchRegisteredTOTPUsers();

    public abstract String setIDVCallback(RDNAIDVCallbacks idvCallback);

    public abstract String checkIDVUserBiometricTemplateStatus();

    public abstract String setIDVConfig(String configJson);

    public abstract String getIDVConfig();

    public abstract String getIDVDatabaseID();

    public abstract String setIDVDatabaseID(String databaseId);

    public abstract String initiatePalmVeinBiometricVerification();

    public abstract String initiateIDVBiometricOptIn();

    public abstract String initiateIDVBiometricOptOut();

    public abstract String setIDVBiometricOptInConfirmation(RDNAIDVStatus idvStatus);

    public abstract String setIDVBiometricOptInConsent(boolean isOptIn, int context);

    public abstract String setIDVDocumentScanProcessStartConfirmation(boolean confirmed, RDNAIDVWorkflow workflow);

    public abstract String setIDVSelfieProcessStartConfirmation(boolean confirmed, boolean allow, RDNAIDVWorkflow workflow);

    public abstract String setIDVPalmVeinBiometricProcessStartConfirmation(boolean confirmed, RDNAIDVWorkflow workflow, RDNAIDVPalmTypes palmType);

    public abstract String setIDVConfirmDocumentDetails(boolean confirmed, int version);

    public abstract String setIDVSelfieConfirmation(String selfieData, int opMode);

    public abstract String initiateIDVAdditionalDocumentScan(String context);

    public abstract String initiateAgentKYCforUser(String userId, String context);

    public abstract String initiateActivatedCustomerKYC(String context);

    public abstract String initiateIDVServerBiometricAuthentication(String context, int opMode);

}
