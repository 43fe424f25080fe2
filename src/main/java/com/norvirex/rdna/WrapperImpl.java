/*
 * Connects the app-facing RDNA API to native code loaded as apisdk and carries results back to the
 * app. Public methods check the session, validate arguments, call a jni method, and turn its
 * integer result into an RDNAError through lookupError or into an RDNAStatus. Handler methods
 * named on... and notify... pass their positional argument arrays to ResponseDispatcher,
 * IdvCallDispatcher or the app callbacks in sdkState.owner, and return 0 or the code from
 * toErrorId. sdkState is the shared session: initialize and initializeFromBytes create it, and the
 * status handlers for initialize, resume, pause and terminate set its initialized flag or drop it
 * to null. Key and data storage goes through SecureStore, threat logs are read and shipped through
 * SecurityThreatLogDb, and a few device checks inspect the running process.
 */
package com.norvirex.rdna;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import app.security.ConfigKey;
import app.security.CrossPlatformDetector;
import app.security.CryptoUtil;
import app.security.FrameworkRule;
import app.security.KeystoreKeyDigest;
import app.security.LogLevel;
import app.security.RdnaInfoType;
import app.security.RootDetector;
import app.security.SecureStore;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WrapperImpl extends RDNABridge {
    /**
     * Filled once in the static initializer, with each RDNAErrorID keyed by its intValue. It is a
     * raw HashMap, so lookups box the int key, and a code with no matching constant gives null.
     */
    public static final HashMap errorsByCode = new HashMap<>();
    /**
     * Keyed by RDNAMethodID.intValue. methodIdOf reads it and turns a miss into RDNA_METH_NONE, so
     * unknown method codes reach the default branch of both status switches.
     */
    public static final HashMap methodIdsByCode = new HashMap<>();
    /**
     * Keyed by RDNALoggingLevel.intValue. forwardSDKLogPrintRequest looks native level codes up
     * here, and an unmapped code reaches the app's log callback as a null level.
     */
    public static final HashMap logLevelsByCode = new HashMap<>();
    public static RDNA.RDNAProxySettings cachedProxySettings = null;
    /**
     * Starts true and is cleared only when System.loadLibrary fails. initialize,
     * initializeFromBytes, getSdkVersionStatus and getPermissionStatus then answer
     * RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED instead of calling a jni method that cannot link.
     */
    public static boolean nativeLibLoaded;
    /**
     * Class-wide mode flag, separate from the session flag that isInitialized reads through
     * sdkState. When it is set, onBiometricOptInOptOutStatus parses args[0] as JSON, the framework
     * string starts with "String | ", updateInitProgress reports to the app, and the IDV
     * confirmation methods call native code and the idvCallbacks. The static initializer and every
     * initialize or initializeFromBytes call set it to true.
     */
    public static boolean initialized;
    /**
     * The current session; null means there is none. initialize and initializeFromBytes create it.
     * It goes back to null on a failed initialize or resume, on pause, terminate and session
     * timeout, and on initialize failure when the TOTP context is also gone. Most public calls
     * refuse to work while it is null or its initialized flag is false.
     */
    public SdkInitState sdkState;
    private final int rdnaImplObjIndex;
    /**
     * Monitor held by onGetThreatLogs and onThreatLogsShippingStatus, so reading cached threat
     * logs and deleting shipped ones never interleave on this instance.
     */
    public final Object lock;
    /**
     * Bound to the main looper when the wrapper is built, so anything posted through it runs on
     * the UI thread, whatever thread created the wrapper.
     */
    public final Handler mainHandler;

    static {
        // nativeLibLoaded is set optimistically and cleared only in the catch below. The lookup
        // maps are filled before the load, so they hold values even when the library is missing.
        nativeLibLoaded = true;
        initialized = false;
        for (RDNA.RDNAErrorID id : RDNA.RDNAErrorID.values()) {
            errorsByCode.put(id.intValue, id);
        }
        for (RDNA.RDNAMethodID id : RDNA.RDNAMethodID.values()) {
            methodIdsByCode.put(id.intValue, id);
        }
        for (RDNA.RDNALoggingLevel level : RDNA.RDNALoggingLevel.values()) {
            logLevelsByCode.put(level.intValue, level);
        }
        initialized = true;
        // UnsatisfiedLinkError is an Error, not an Exception, so it must be caught by name.
        // Without this catch the class would fail to initialise on devices whose ABI the library
        // lacks, and callers would get a class-loading failure instead of
        // RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED.
        try {
            System.loadLibrary("apisdk");
        } catch (UnsatisfiedLinkError error) {
            LogLevel logLevel = LogLevel.LOG_I;
            nativeLibLoaded = false;
        }
    }

    public WrapperImpl() {
        rdnaImplObjIndex = 0;
        lock = new Object();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Treats capabilityIndex as an ordinal into RDNALDACapabilities.values(). An index outside the
     * enum throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private RDNA.RDNADeviceAuthenticationDetails createNewDeviceAuthenticationDetails(int capabilityIndex,
            boolean enabled) {
        LogLevel logLevel = LogLevel.LOG_I;
        RDNA.RDNALDACapabilities capabilities = RDNA.RDNALDACapabilities.values()[capabilityIndex];
        return new RDNA.RDNADeviceAuthenticationDetails(capabilities, enabled);
    }

    /**
     * Port type code 0 gives RDNA_PORT_TYPE_PROXY, 1 gives RDNA_PORT_TYPE_PORTF, and any other
     * code leaves the type null. The RDNAPort constructor takes isStarted second, so the flags are
     * passed in a different order from the one they arrive in.
     */
    private RDNA.RDNAPort createNewRdnaPort(int port, boolean isLocalhostOnly, boolean isAutoStart,
            boolean isPrivacyEnabled, boolean isStarted, int portTypeCode) {
        RDNA.RDNAPortType type = portTypeCode == 0 ? RDNA.RDNAPortType.RDNA_PORT_TYPE_PROXY
                : portTypeCode == 1 ? RDNA.RDNAPortType.RDNA_PORT_TYPE_PORTF : null;
        return new RDNA.RDNAPort(port, isStarted, isLocalhostOnly, isAutoStart, isPrivacyEnabled, type);
    }

    private RDNA.RDNAService createNewRdnaService(String serviceName, String targetHost, int targetPort,
            RDNA.RDNAPort port) {
        return new RDNA.RDNAService(serviceName, targetHost, targetPort, port);
    }

    /**
     * Asks the app's callbacks for credentials for the domain by walking from the dispatcher's
     * session to its owner and then to engine.callbacks. A null session or owner gives null. Any
     * exception, including one thrown by the app's callback, is swallowed and also gives null.
     * objectIndex is not read.
     */
    private RDNA.RDNAIWACreds getCredential(int objectIndex, String domain) {
        RDNA.RDNAIWACreds creds = null;
        try {
            SdkInitState state = ResponseDispatcher.getInstance(sdkState).session;
            if (state != null) {
                ContextHolder owner = state.owner;
                if (owner != null) {
                    creds = owner.engine.callbacks.getCredentials(domain);
                }
            }
            return creds;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return null;
        }
    }

    /**
     * Delegates to the dispatcher's buildAppInfo for the requested type. Any failure returns null
     * rather than an error code.
     */
    private String getDeviceFingerPrint(int objectIndex, int type) {
        try {
            return ResponseDispatcher.getInstance(sdkState).buildAppInfo(type);
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return null;
        }
    }

    /**
     * Uses the same session, owner, callbacks walk as getCredential and returns the app's device
     * token. It returns null when a link is missing or anything throws.
     */
    private String getDeviceToken(int objectIndex) {
        String token = null;
        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
            LogLevel logLevel = LogLevel.LOG_I;
            SdkInitState state = dispatcher.session;
            if (state != null) {
                ContextHolder owner = state.owner;
                if (owner != null) {
                    token = owner.engine.callbacks.getDeviceToken();
                }
            }
            return token;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return null;
        }
    }

    /**
     * Returns the DNS server addresses of the first connected network, in getAllNetworks order, as
     * host-address strings. The result is null when the holder has no Context, when no network is
     * connected, or when anything throws, for example a network whose NetworkInfo is null. A
     * connected network with no DNS servers gives an empty array.
     */
    private static String[] getDnsServerList(ContextHolder holder) {
        AbstractCollection servers = new ArrayList<>();
        try {
            // The instanceof test also rejects a null context, so a holder without one goes
            // straight to the null result.
            if (holder.getContext() instanceof Context) {
                ConnectivityManager manager = (ConnectivityManager) holder.getContext()
                        .getSystemService("connectivity");
                Network[] networks = manager.getAllNetworks();
                int networkCount = networks.length;
                int index = 0;
                for (int networkIndex = 0; networkIndex < networkCount; networkIndex++) {
                    Network network = networks[networkIndex];
                    if (manager.getNetworkInfo(network).isConnected()) {
                        LinkProperties linkProperties = manager.getLinkProperties(network);
                        // The counter starts at 0 and is never reused across networks, because the
                        // method returns right after the first connected one. For example, servers
                        // [a, b] give ["a", "b"].
                        for (; index < linkProperties.getDnsServers().size(); index++) {
                            servers.add(((InetAddress) linkProperties.getDnsServers().get(index)).getHostAddress());
                        }
                        return (String[]) servers.toArray(new String[servers.size()]);
                    }
                }
            }
        } catch (Exception ex) {}
        // Reached when no network is connected or an exception was swallowed. initialize then has
        // no system DNS servers to add to its list.
        return null;
    }

    /**
     * Replaces the placeholder tokens in native error messages with readable words; a null message
     * is returned unchanged. __DEVICELDA__ does not contain __LDA__, because its LDA follows an E
     * rather than underscores, so the earlier replacement leaves it intact.
     */
    private String getErrorStructMessage(String message) {
        if (message != null) {
            if (message.contains("__FINGERPRINT__")) {
                message = message.replaceAll("__FINGERPRINT__", "Biometric");
            }
            if (message.contains("__FACERECOGNITION__")) {
                message = message.replaceAll("__FACERECOGNITION__", "Face recognition");
            }
            if (message.contains("__LDA__")) {
                message = message.replaceAll("__LDA__", "Fingerprint/Face recognition/Pattern");
            }
            if (message.contains("__DEVICELDA__")) {
                // Capitalised only when the placeholder starts the message
                boolean atStart = message.indexOf("__DEVICELDA__") == 0;
                // All occurrences get the same casing, decided by where the first one sits.
                // "__DEVICELDA__ is off" becomes "Local device is off", and "Enable __DEVICELDA__"
                // becomes "Enable local device".
                message = message.replaceAll("__DEVICELDA__",
                        atStart ? "Local device" : "Local device".toLowerCase(Locale.ROOT));
            }
        }
        return message;
    }

    /**
     * Hands the opt-in consent request to the dispatcher and returns 0 on success. On failure it
     * returns the toErrorId code, which is always RDNA_ERR_GENERIC_ERROR.
     */
    private int getIDVBiometricOptInConsent(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleOptInConsentRequest(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The inner try swallows any failure in the IDV dispatcher, so the method still returns 0.
     * Only a failure while getting the ResponseDispatcher returns the generic error code.
     */
    private int getIdvSelfieTemplate(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
            try {
                ResponseDispatcher.logArguments(args);
                IdvCallDispatcher.getInstance(dispatcher.session).requestSelfieBiometricTemplate(args);
            } catch (Exception ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
            }
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The login id returned by the app is discarded. The result is 0 whether the callback succeeds
     * or throws, including when sdkState or its owner is null.
     */
    private int getLoginId(int objectIndex) {
        try {
            sdkState.owner.engine.callbacks.getLoginId();
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            toErrorId(ex);
        }
        return 0;
    }

    /**
     * Wraps a code and a value in WrapperImpl$RDNACoreResult, the type the jni getters return, so
     * callers read errorCode and value the same way. Returns null if construction fails.
     */
    private Object getObjRDNACoreResult(int errorCode, Object value) {
        try {
            return new WrapperImpl$RDNACoreResult(errorCode, value);
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return null;
        }
    }

    private static RDNA.RDNAProxySettings getProxySettings(RDNA.RDNAProxySettings settings) {
        LogLevel logLevel = LogLevel.LOG_I;
        if (settings != null) {
            return settings;
        }
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("https.proxyPort");
            if (proxyHost != null && proxyPort != null && !proxyHost.isEmpty() && !proxyPort.equals("0")) {
                // A loopback host with nothing cached matches neither branch and returns null.
                if (cachedProxySettings != null && (proxyHost.contains("127.0.0.1") || proxyHost.contains("::1"))) {
                    return cachedProxySettings;
                }
                if (!proxyHost.contains("127.0.0.1") && !proxyHost.contains("::1")) {
                    return cachedProxySettings = new RDNA.RDNAProxySettings(proxyHost, Integer.parseInt(proxyPort),
                            null, null);
                }
            }
            return null;
        } catch (Exception ex) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            ex.getMessage();
            return null;
        }
    }

    /**
     * Expects args[0] and args[1] as Strings, in the order the constructor takes them. A value of
     * another type throws ClassCastException to the caller.
     */
    private Object getQuestionAnswerObject(Object... args) {
        return new RDNA.RDNASecretQuestionAnswer((String) args[0], (String) args[1]);
    }

    /**
     * Decodes a positional array of at least 20 entries. 0 is the status code, 1 the status
     * message, 2 the parameters map, 3 the session id, 4 the session type ordinal, and 5 the retry
     * count. 6 and 7 are flags where 1 means true. 8 to 12, 14 and 15 are strings, 13 is a
     * String[] of op modes, 16 is any object stored through toString, 17 is the current-context
     * map, and 19 is a flag. Index 18 is not read here.
     */
    private Object getRDNAChallengeResponseObject(Object... args) {
        RDNA.RDNARequestStatus requestStatus = new RDNA.RDNARequestStatus(((Integer) args[0]).intValue(),
                (String) args[1]);
        HashMap parameters = (HashMap) args[2];
        HashMap currentContext = (HashMap) args[17];
        RDNA.RDNASession session = new RDNA.RDNASession((String) args[3],
                RDNA.RDNASessionType.values()[((Integer) args[4]).intValue()]);
        int retry = ((Integer) args[5]).intValue();
        boolean finalRetry = ((Integer) args[6]).intValue() == 1;
        boolean resetRetryTimer = ((Integer) args[7]).intValue() == 1;
        Object errMsgValue = args[8];
        // Missing optional strings become "" and a missing op-mode array becomes an empty array,
        // so RDNAAdditionalInfo never receives null for them. The numeric entries at 5, 6, 7 and
        // 19 have no default, and a null there throws.
        String errMsg = errMsgValue != null ? (String) errMsgValue : "";
        Object stepupCodeValue = args[9];
        String stepupCode = stepupCodeValue != null ? (String) stepupCodeValue : "";
        Object displayerNameValue = args[10];
        String displayerName = displayerNameValue != null ? (String) displayerNameValue : "";
        Object userIdValue = args[11];
        String userId = userIdValue != null ? (String) userIdValue : "";
        Object phoneNumberValue = args[12];
        String phoneNumber = phoneNumberValue != null ? (String) phoneNumberValue : "";
        Object opModesValue = args[13];
        String[] opModes = opModesValue != null ? (String[]) opModesValue : new String[0];
        Object optionValue = args[14];
        String option = optionValue != null ? (String) optionValue : "";
        Object timeStampValue = args[15];
        String timeStamp = timeStampValue != null ? (String) timeStampValue : "";
        Object extraInfoValue = args[16];
        String extraInfo = extraInfoValue != null ? extraInfoValue.toString() : "";
        boolean additional = ((Integer) args[19]).intValue() == 1;
        RDNA.RDNAAdditionalInfo additionalInfo = new RDNA.RDNAAdditionalInfo(retry, finalRetry, resetRetryTimer,
                errMsg, stepupCode, displayerName, userId, phoneNumber, opModes, option, timeStamp, extraInfo,
                currentContext, additional);
        return new RDNA.RDNAChallengeResponse(requestStatus, parameters, session, additionalInfo);
    }

    /**
     * args[0] is the long code and args[1] the short code. args[2] is the message, whose
     * placeholders getErrorStructMessage replaces.
     */
    private Object getRDNAError(Object... args) {
        int longErrorCode = ((Integer) args[0]).intValue();
        int shortErrorCode = ((Integer) args[1]).intValue();
        String errorStructMessage = getErrorStructMessage((String) args[2]);
        return new RDNA.RDNAError(longErrorCode, shortErrorCode, errorStructMessage);
    }

    /**
     * Stores args[18] as the session's appId and args[10] as its sessionId, and returns args[18].
     * Failures are swallowed. With a null sdkState the value is still returned but nothing is
     * stored. A bad cast on args[10] leaves appId set and sessionId unchanged.
     */
    private Object getRDNASDKSettingsResponseObject(Object... args) {
        String resultValue = null;
        try {
            resultValue = (String) args[18];
            SdkInitState state = this.sdkState;
            state.appId = resultValue;
            state.sessionId = (String) args[10];
        } catch (Exception ex) {}
        return resultValue;
    }

    /**
     * Native code reports 1 for a usable TOTP context; any other value, or an exception, means
     * false. The TOTP entry points gate on this instead of isInitialized, so they do not need a
     * full session.
     */
    private boolean isTOTPContextValid() {
        try {
            int contextValid = jniIsTOTContextValid();
            boolean valid = true;
            if (contextValid != 1) {
                valid = false;
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return valid;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return false;
        }
    }

    /**
     * Every handler of this shape passes the argument array to one dispatcher method. It returns
     * 0, or RDNA_ERR_GENERIC_ERROR's code when anything throws, including a missing session inside
     * the dispatcher.
     */
    private int onAccessTokenRefreshed(Object... args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleAccessTokenRefreshed(args);
            result = 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * New-device activation options go to handleAddNewDeviceOptions; the dispatcher method name
     * differs from this handler's name.
     */
    private int onActivateNewDeviceOptions(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleAddNewDeviceOptions(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * User activation options go to handleActivateUserOptions with the usual 0 or generic-error
     * return.
     */
    private int onActivateUserOptions(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleActivateUserOptions(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The activated-customer KYC result goes to handleActivatedCustomerKycResponse; failures
     * become the generic code.
     */
    private int onActivatedCustomerKYCResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleActivatedCustomerKycResponse(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Takes an Object[] rather than varargs. It passes the array as-is to
     * handleAuthenticateUserAndSignData.
     */
    private int onAuthenticateUserAndSignData(Object[] args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleAuthenticateUserAndSignData(args);
            result = 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * When the static initialized flag is set, the challenge mode is read from args[0] parsed as
     * JSON; otherwise it is args[2] as an Integer. The mode routes the call to the opt-in or the
     * opt-out handler. A JSON object without challengeMode reads as 0 through optInt. A mode that
     * matches neither constant does nothing and still returns 0.
     */
    private int onBiometricOptInOptOutStatus(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            boolean stringMode = WrapperImpl.initialized;
            result = 0;
            int challengeMode;
            if (stringMode) {
                String response = (String) args[0];
                challengeMode = new JSONObject(response).optInt("challengeMode");
            } else {
                challengeMode = ((Integer) args[2]).intValue();
            }
            if (challengeMode == RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_IN.intValue) {
                ResponseDispatcher.getInstance(sdkState).handleBiometricOptInStatus(args);
            } else if (challengeMode == RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_OUT.intValue) {
                ResponseDispatcher.getInstance(sdkState).handleBiometricOptOutStatus(args);
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * There is no try here, so an exception from invokeSdkCall reaches the caller instead of
     * becoming an error code.
     */
    private Object onCheckLDACapabilities(Object... args) {
        return ResponseDispatcher.getInstance(sdkState).invokeSdkCall(args);
    }

    /**
     * Returns 0 only when SecureStore.remove reports success. A false result, a null dispatcher
     * session or any other failure inside the try gives 1. A non-String args[0] fails before the
     * try and propagates.
     */
    private int onClearData(Object... args) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        int removed = 0;
        String key = (String) args[0];
        try {
            Context context = dispatcher.session.context;
            LogLevel logLevel = LogLevel.LOG_I;
            if (new SecureStore(context).remove(key)) {
                return removed;
            }
        } catch (Exception ex) {
            toErrorId(ex);
        }
        return 1;
    }

    /**
     * Only checks that args[0] is a String[], letting a ClassCastException propagate otherwise,
     * and returns 0.
     */
    private int onCredsAvailableForUpdation(Object... args) {
        String[] creds = (String[]) args[0];
        return 0;
    }

    /**
     * Device authentication management status goes to handleDeviceAuthManagementStatus; failures
     * become the generic code.
     */
    private int onDeviceAuthManagementStatus(Object... args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleDeviceAuthManagementStatus(args);
            result = 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Reads the stored private key for loginId and keyId through the dispatcher.
     * onCheckIsPrivateKeyAvailable turns whether it is null into 1 or 0.
     */
    private String onFectchPrivateKey(int objectIndex, String loginId, String keyId) {
        return ResponseDispatcher.getInstance(sdkState).getPkValue(loginId, keyId);
    }

    /**
     * dataOptions picks the source. 1 reads only the encrypted entry, 2 tries the encrypted entry
     * and then the plain one, and any other value reads only the plain entry. Both reads use the
     * same preferences file and key, so with option 2 the stored string itself comes back whenever
     * decryption yields nothing. There is no session check, and a null dispatcher session throws
     * before any read. The result is null when nothing non-empty is found.
     */
    private String onFetchData(Object... args) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
        String key = (String) args[0];
        int dataOptions = ((Integer) args[1]).intValue();
        LogLevel logLevel = LogLevel.LOG_I;
        SecureStore secureStore = new SecureStore(dispatcher.session.context);
        String result = null;
        if (dataOptions == 1 || dataOptions == 2) {
            String secureValue;
            // Without secure hardware the encrypted path is skipped entirely, so option 1 then
            // returns null.
            if (secureStore.secureHardware) {
                try {
                    SharedPreferences prefs = secureStore.context.getSharedPreferences(secureStore.prefsName, 0);
                    prefs.getString(key, null);
                    String stored = prefs.getString(key, null);
                    try {
                        // The stored value is a list of RSA-encrypted chunks joined by the
                        // separator from SecretBytes.readString(ConfigKey.VALUE2). Each chunk is
                        // trimmed and decrypted, and the plaintexts are joined in order, so
                        // "c1<sep>c2" gives decrypt(c1) + decrypt(c2). A missing entry makes
                        // StringTokenizer throw, which ends as null.
                        StringTokenizer tokenizer = new StringTokenizer(stored, SecretBytes.readString(ConfigKey.VALUE2));
                        StringBuilder builder = new StringBuilder();
                        while (tokenizer.hasMoreTokens()) {
                            String part = tokenizer.nextToken();
                            if (part != null) {
                                part = part.trim();
                            }
                            builder.append(secureStore.decryptRsa(part));
                        }
                        secureValue = builder.toString();
                    } catch (Exception ex) {
                        LogLevel logLevel2 = LogLevel.LOG_I;
                        ex.getMessage();
                        // Any chunk failure is rethrown and caught by the outer handler, so one
                        // bad chunk discards the whole value rather than returning part of it.
                        throw new RuntimeException("Error", ex);
                    }
                } catch (Exception ex) {
                    secureValue = null;
                }
            } else {
                secureValue = null;
            }
            if (ResponseDispatcher.isNonEmpty(secureValue)) {
                return secureValue;
            }
            // Option 1 never falls back to plain storage, so the result is still null here.
            if (dataOptions == 1) {
                return result;
            }
        }
        // Plain path: returns the raw preference string, but only if ResponseDispatcher.isNonEmpty
        // accepts it.
        String plainValue = null;
        try {
            SharedPreferences prefs = secureStore.context.getSharedPreferences(secureStore.prefsName, 0);
            LogLevel logLevel2 = LogLevel.LOG_I;
            prefs.getString(key, null);
            plainValue = prefs.getString(key, null);
        } catch (Exception ex) {}
        if (ResponseDispatcher.isNonEmpty(plainValue)) {
            result = plainValue;
        }
        return result;
    }

    /**
     * IDV workflow results go to handleIdvWorkflowResult.
     */
    private int onFetchTransactionIDResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleIdvWorkflowResult(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Builds the key loginId + ":" + keyId + ":mr", the same layout onStore_crdata writes and
     * removeCRData deletes; for "u1" and "k1" the key is "u1:k1:mr". Returns the second element of
     * checkStoredValue's pair, or null when either id is null or anything fails. Unlike its
     * siblings, it reads the Context from sdkState directly.
     */
    private String onFetch_crdata(int objectIndex, String loginId, String keyId) {
        try {
            ResponseDispatcher.getInstance(sdkState);
            ResponseDispatcher.getInstance(sdkState);
            String key = loginId.concat(":").concat(keyId).concat(":").concat("mr");
            return (String) ResponseDispatcher.checkStoredValue(sdkState.context, key).second;
        } catch (Exception ex) {
            toErrorId(ex);
            return null;
        }
    }

    /**
     * The activation-code request goes to handleGetActivationCode.
     */
    private int onGetActivationCode(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetActivationCode(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The device-name request goes to handleGetDeviceName.
     */
    private int onGetDeviceName(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetDeviceName(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The email OTP request goes to handleGetEmailOTP.
     */
    private int onGetEmailOTP(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetEmailOTP(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * args[0] and args[1] are Strings and args[2] is the challenge mode. Failures inside the IDV
     * dispatcher are swallowed, so the result stays 0.
     */
    private int onGetIDVDataForKYC(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
            result = 0;
            try {
                IdvCallDispatcher idvDispatcher = IdvCallDispatcher.getInstance(dispatcher.session);
                String first = (String) args[0];
                String second = (String) args[1];
                idvDispatcher.requestKycData(((Integer) args[2]).intValue(), first, second);
            } catch (Exception ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Resumes the IDV workflow through handleIdvWorkflowResume.
     */
    private int onGetIDVDocumentScan(Object... args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleIdvWorkflowResume(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Starts the IDV workflow through handleIdvWorkflowStart.
     */
    private int onGetIDVSelfie(Object... args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleIdvWorkflowStart(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Passes the mode first, then args[0] and args[1] in their original order, to
     * requestBiometricVerification. IDV failures are swallowed and 0 is returned.
     */
    private int onGetIDVSelfieConfirmation(Object... args) {
        int result;
        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
            result = 0;
            try {
                String first = (String) args[0];
                String second = (String) args[1];
                int challengeMode = ((Integer) args[2]).intValue();
                IdvCallDispatcher.getInstance(dispatcher.session).requestBiometricVerification(challengeMode, first,
                        second);
            } catch (Exception ex) {
                LogLevel logLevel = LogLevel.LOG_I;
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * LDA verification goes to handleLdaVerification.
     */
    private int onGetLDAAuth(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleLdaVerification(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The password request goes to handleGetPassword.
     */
    private int onGetPassword(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetPassword(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The SMS OTP request goes to handleGetSMSOTP.
     */
    private int onGetSMSOTP(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetSMSOTP(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Unlike onGetIDVSelfieConfirmation, args[1] is passed before args[0] to
     * requestBiometricVerificationForKyc, so the two strings reach the dispatcher swapped. Keep
     * this order when editing.
     */
    private int onGetSelfieConfirmationForKYC(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
            result = 0;
            try {
                String first = (String) args[0];
                String second = (String) args[1];
                int challengeMode = ((Integer) args[2]).intValue();
                IdvCallDispatcher.getInstance(dispatcher.session).requestBiometricVerificationForKyc(challengeMode,
                        second, first);
            } catch (Exception ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Goes to handleLdaSetup, while onGetLDAAuth goes to handleLdaVerification.
     */
    private int onGetTOTLDAPAuth(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleLdaSetup(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The TOTP password request goes to handleGetTOTPPassword.
     */
    private int onGetTOTPPassword(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetTOTPPassword(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Returns the dispatcher's cached value for args while holding lock, or null when there is no
     * initialized session. The lock stops this from running alongside onThreatLogsShippingStatus.
     */
    private Object onGetThreatLogs(Object[] args) {
        synchronized (lock) {
            if (isInitialized()) {
                Object cachedValue = ResponseDispatcher.getInstance(sdkState).getCachedValue(args);
                LogLevel logLevel = LogLevel.LOG_I;
                Objects.toString(cachedValue);
                return cachedValue;
            }
            LogLevel logLevel = LogLevel.LOG_I;
        }
        return null;
    }

    /**
     * The user request goes to handleGetUser.
     */
    private int onGetUser(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetUser(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The agent's consent request for KYC biometric opt-in goes to handleAgentOptInConsentRequest.
     */
    private int onGetUserConsentForKYCIDVBiometricOptIn(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleAgentOptInConsentRequest(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The LDA consent request goes to handleGetUserConsentForLDA, with Object[] passed as-is.
     */
    private int onGetUserConsentForLDA(Object[] args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetUserConsentForLDA(args);
            result = 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Answers a wrapper-side query whose code is args[0], an ordinal of RdnaInfoType. A null code
     * returns null. An out-of-range ordinal falls back to RDNA_WRAPPER_INFO_TYPE_NONE and the
     * default branch, which also gives null. For example, the ordinal of
     * RDNA_IS_BIO_LOCKOUT_FOR_FACE returns "false".
     */
    private String onGetWrapperSpecificValues(Object... args) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        Number dataKey = (Integer) args[0];
        String resultValue = null;
        if (dataKey != null) {
            RdnaInfoType infoType = RdnaInfoType.RDNA_WRAPPER_INFO_TYPE_NONE;
            try {
                infoType = RdnaInfoType.values()[dataKey.intValue()];
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogLevel logLevel = LogLevel.LOG_I;
            }
            switch (infoType) {
                // Both biometric domain states return the same value: a hash of a keystore key's
                // public key. The key pair is created first when its alias is absent.
                case RDNA_BIO_DOMAIN_STATE_FOR_FACE:
                case RDNA_BIO_DOMAIN_STATE_FOR_FINGERPRINT:
                    {
                        KeystoreKeyDigest keyDigest = new KeystoreKeyDigest(dispatcher.session.context);
                        try {
                            // Breaking out of keyCheck skips key generation when the alias already
                            // exists. An exception while opening the keystore falls through and
                            // generates the key, just as a missing alias does.
                            keyCheck: {
                                String alias = keyDigest.keyAlias;
                                try {
                                    KeyStore keyStore = KeyStore.getInstance(SecretBytes.readString(ConfigKey.VALUE1));
                                    keyStore.load(null);
                                    LogLevel logLevel = LogLevel.LOG_I;
                                    keyStore.containsAlias(alias);
                                    if (keyStore.containsAlias(alias)) {
                                        break keyCheck;
                                    }
                                } catch (Exception ex) {}
                                // The key is missing, so it is created before hashing
                                try {
                                    LogLevel logLevel = LogLevel.LOG_I;
                                    keyDigest.generateKeyPair(keyDigest.keyAlias, true);
                                } catch (Exception ex) {
                                    // The three algorithm and provider exceptions are swallowed so
                                    // that hashing is still attempted. Anything else is rethrown
                                    // and caught by the outer handler, leaving the result null.
                                    if (!(ex instanceof NoSuchAlgorithmException
                                            || ex instanceof NoSuchProviderException
                                            || ex instanceof InvalidAlgorithmParameterException)) {
                                        throw ex;
                                    }
                                    LogLevel logLevel = LogLevel.LOG_I;
                                    ex.getMessage();
                                }
                            }
                            // Runs whether the key already existed, was just made, or failed to
                            // generate with one of the swallowed exceptions. A failure here leaves
                            // the result null.
                            resultValue = keyDigest.computePublicKeyHash();
                        } catch (Exception ex) {}
                        break;
                    }
                case RDNA_IS_BIO_LOCKOUT_FOR_FACE:
                case RDNA_IS_BIO_LOCKOUT_FOR_FINGERPRINT:
                    // Lockout is never reported from this wrapper; both biometric kinds answer the
                    // string "false".
                    resultValue = "false";
                    break;
                case RDNA_IDV_SDK_VERSION:
                    {
                        LogLevel logLevel = LogLevel.LOG_I;
                        // The IDV SDK version is answered with an empty string, not null.
                        resultValue = "";
                        break;
                    }
                case RDNA_MTD_SDK_VERSION:
                    {
                        LogLevel logLevel = LogLevel.LOG_I;
                        // The MTD version comes from a fixed string constant, not from native
                        // code.
                        resultValue = "7.1.35";
                        break;
                    }
                case RDNA_SDK_FRAMEWORK:
                    {
                        // Detection runs only while the CrossPlatformDetector singleton's
                        // lastDetected is null; once it is set, later calls return it unchanged.
                        // With a null session Context nothing is cached and the result is null, so
                        // the next call tries again.
                        if (CrossPlatformDetector.getInstance().lastDetected == null) {
                            CrossPlatformDetector detector = CrossPlatformDetector.getInstance();
                            Context context = dispatcher.session.context;
                            if (context != null) {
                                StringBuilder builder = new StringBuilder();
                                // The prefix shows which mode the static initialized flag selects:
                                // "String | " when set, otherwise "Native | ". A framework name or
                                // "NA" follows it.
                                if (initialized) {
                                    builder.append("String | ");
                                } else {
                                    builder.append("Native | ");
                                }
                                // Scores each known framework by its classes, assets and packages; a full
                                // match wins at once, otherwise the best score counts from 20 upwards
                                Iterator iterator = detector.frameworks.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        // When no rule scored 100, Collections.max picks a rule by
                                        // FrameworkRule's natural ordering. Its name is used only
                                        // if that rule's priority is at least 20; otherwise the
                                        // result is "NA".
                                        FrameworkRule best = (FrameworkRule) Collections.max(detector.frameworks);
                                        if (best.priority >= 20) {
                                            detector.lastDetected = builder.append(best.name).toString();
                                            break;
                                        }
                                        detector.lastDetected = builder.append("NA").toString();
                                        break;
                                    }
                                    FrameworkRule rule = (FrameworkRule) iterator.next();
                                    // versionCodes supplies three weights in order: one for class
                                    // matches, one for asset matches and one for native-library
                                    // matches.
                                    int[] weights = detector.versionCodes;
                                    int classWeight = weights[0];
                                    int assetWeight = weights[1];
                                    int packageWeight = weights[2];
                                    String[] classNames = rule.classNames;
                                    int classCount = classNames.length;
                                    int assetCount = rule.fileNames.length;
                                    int packageCount = rule.libraryNames.length;
                                    int matched = 0;
                                    for (String className : classNames) {
                                        try {
                                            Class.forName(className);
                                            matched += classWeight;
                                        } catch (ClassNotFoundException ex) {}
                                    }
                                    // Each asset path is split at its last '/' into a folder and a
                                    // file name, and the folder's listing is searched.
                                    // "www/index.html" looks for "index.html" in "www", while
                                    // "app.bundle" looks in the asset root "". An IOException
                                    // counts as no match.
                                    for (String assetPath : rule.fileNames) {
                                        int slash = assetPath.lastIndexOf('/');
                                        String folder;
                                        if (slash != -1) {
                                            folder = assetPath.substring(0, slash);
                                        } else {
                                            folder = "";
                                        }
                                        String fileName = assetPath;
                                        try {
                                            if (slash != -1) {
                                                fileName = assetPath.substring(slash + 1);
                                            }
                                            String[] files = context.getAssets().list(folder);
                                            if (files != null && Arrays.asList(files).contains(fileName)) {
                                                matched += assetWeight;
                                            }
                                        } catch (IOException ex) {}
                                    }
                                    for (String packageName : rule.libraryNames) {
                                        if (CrossPlatformDetector.hasNativeLibrary(context, packageName)) {
                                            matched += packageWeight;
                                        }
                                    }
                                    // The score is the matched weight as a whole percentage of the
                                    // rule's maximum, using integer division. Example: with
                                    // weights 3, 2, 1, a rule with 2 classes, 1 asset and 1
                                    // library has maximum 2*3 + 1*2 + 1*1 = 9. Finding both
                                    // classes and the library gives 7*100/9 = 77.
                                    rule.priority = matched * 100
                                            / (packageCount * packageWeight + (assetCount * assetWeight + classCount * classWeight));
                                    // A perfect score ends the scan at once, so rules after it
                                    // keep the priority they held before. Without a perfect score,
                                    // the loop scores every rule and then falls to the max
                                    // selection.
                                    if (rule.priority == 100) {
                                        detector.lastDetected = builder.append(rule.name).toString();
                                        break;
                                    }
                                }
                            }
                        }
                        LogLevel logLevel = LogLevel.LOG_I;
                        CrossPlatformDetector.getInstance();
                        // Read from the singleton after detection, so a result cached by an
                        // earlier call is returned without rescanning.
                        resultValue = CrossPlatformDetector.getInstance().lastDetected;
                        break;
                    }
                default:
                    {
                        LogLevel logLevel = LogLevel.LOG_I;
                        break;
                    }
            }
        }
        return resultValue;
    }

    /**
     * The new-device activation response goes to handleMapResponse.
     */
    private int onHandleNewDeviceActivation(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleMapResponse(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The agent KYC response goes to handleAgentKycResponse.
     */
    private int onIDVAgentKYCResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleAgentKycResponse(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The biometric template status goes to handleBiometricTemplateStatus, with the usual 0 or
     * generic-error return.
     */
    private int onIDVCheckUserBiometricTemplateStatus(Object... args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleBiometricTemplateStatus(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Clears the session's initialized flag before dispatching the error, so anything the handler
     * triggers sees no live session. sdkState is dropped only when the native TOTP context is also
     * invalid; otherwise the state object stays with initialized false. A null sdkState throws and
     * returns the generic code.
     */
    private int onInitializeFailure(Object... args) {
        try {
            SdkInitState state = this.sdkState;
            state.initialized = false;
            ResponseDispatcher.getInstance(state).handleInitializeError(args);
            if (!isTOTPContextValid()) {
                LogLevel logLevel = LogLevel.LOG_I;
                this.sdkState = null;
            }
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Maps args[2], the challenge mode, to a post-login use case and reports it through
     * updateRequestStatus with args[1] as the response. None maps to selfie biometric, authorize
     * notification to step-up auth, and step-up-and-sign to step-up auth and sign data. Other
     * modes do nothing. The RDNAError from updateRequestStatus is discarded, so the result is 0
     * unless something throws.
     */
    private int onInitiateServerBioAuthenticationResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            int mode = ((Integer) args[2]).intValue();
            int noneMode = RDNA.RDNAChallengeOpMode.RDNA_OP_MODE_NONE.intValue;
            result = 0;
            if (mode == noneMode) {
                updateRequestStatus(0, "", "RDNA_IDV_POSTLOGIN_IDV_SELFIE_BIOMETRIC", (String) args[1]);
            } else if (mode == RDNA.RDNAChallengeOpMode.RDNA_OP_AUTHORIZE_NOTIFICATION.intValue) {
                updateRequestStatus(0, "", "RDNA_IDV_POSTLOGIN_IDV_STEPUP_AUTH", (String) args[1]);
            } else if (mode == RDNA.RDNAChallengeOpMode.RDNA_OP_STEP_UP_AUTH_AND_SIGN_DATA.intValue) {
                updateRequestStatus(0, "", "RDNA_IDV_POSTLOGIN_STEP_UP_AUTH_AND_SIGN_DATA", (String) args[1]);
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The recorded transaction result goes to handleTransactionRecorded.
     */
    private int onRecordTransactionIDResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleTransactionRecorded(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Returns whatever processPendingTermination reports, or 1 when it throws.
     */
    private int onReportThreatsDetected() {
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            return ResponseDispatcher.getInstance(sdkState).processPendingTermination();
        } catch (Exception ex) {
            ex.getMessage();
            LogLevel logLevel = LogLevel.LOG_I;
            return 1;
        }
    }

    /**
     * The server biometric result goes to handleServerBiometricAuthResult.
     */
    private int onServerBiometricAuthenticationResult(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleServerBiometricAuthResult(args);
            result = 0;
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Always returns 0; a failure while storing the session info is swallowed.
     */
    private int onSetThreatMetaData(Object[] args) {
        try {
            ResponseDispatcher.getInstance(sdkState).setSessionInfo(args);
        } catch (Exception ex) {}
        return 0;
    }

    /**
     * Needs an initialized session, otherwise returns 1. dataOptions 1 stores only encrypted, 2
     * tries encrypted and falls back to plain, and any other value stores plain. Example: option 2
     * on a device without secure hardware goes straight to putPlain, while option 1 there returns
     * 1 without writing. Returns 0 on success and 1 on failure.
     */
    private int onStoreData(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        boolean contextValid = isInitialized();
        int failed = 1;
        if (!contextValid) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            return 1;
        }
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
        String key = (String) args[0];
        String value = (String) args[1];
        int dataOptions = ((Integer) args[2]).intValue();
        SecureStore secureStore = new SecureStore(dispatcher.session.context);
        if (dataOptions == 1 || dataOptions == 2) {
            if (secureStore.secureHardware) {
                if (secureStore.putEncrypted(key, value)) {
                    return 0;
                }
                if (dataOptions == 1) {
                    return failed;
                }
            } else if (dataOptions == 1) {
                return failed;
            }
        }
        if (!secureStore.putPlain(key, value)) {
            return failed;
        }
        return 0;
    }

    /**
     * Writes under loginId + ":" + keyId + ":pk", the layout removePrivateKey deletes. With secure
     * hardware the value goes through putSecret, without it through putPlainChecked. A null
     * argument, a failed write or an exception returns 1.
     */
    private int onStorePrivateKey(int objectIndex, String loginId, String keyId, String keyValue) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        int storeResult = 1;
        if (loginId != null && keyId != null && keyValue != null) {
            try {
                Context context = dispatcher.session.context;
                LogLevel logLevel = LogLevel.LOG_I;
                String key = loginId.concat(":").concat(keyId).concat(":").concat("pk");
                SecureStore secureStore = new SecureStore(context);
                if (secureStore.secureHardware) {
                    if (!secureStore.putSecret(key, keyValue)) {
                        return storeResult;
                    }
                } else if (!secureStore.putPlainChecked(key, keyValue)) {
                    return storeResult;
                }
                storeResult = 0;
            } catch (Exception ex) {
                toErrorId(ex);
            }
        }
        return storeResult;
    }

    /**
     * Uses the same key layout with ":mr", which onFetch_crdata reads and removeCRData deletes.
     * Unlike private keys there is no plain fallback: without secure hardware nothing is stored
     * and 1 is returned.
     */
    private int onStore_crdata(int objectIndex, String userId, String aliasName, String crData) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        int storeResult = 1;
        if (userId != null && aliasName != null && crData != null) {
            try {
                Context context = dispatcher.session.context;
                LogLevel logLevel = LogLevel.LOG_I;
                String key = userId.concat(":").concat(aliasName).concat(":").concat("mr");
                SecureStore secureStore = new SecureStore(context);
                if (secureStore.secureHardware && secureStore.putSecret(key, crData)) {
                    storeResult = 0;
                }
            } catch (Exception ex) {
                toErrorId(ex);
            }
        }
        return storeResult;
    }

    /**
     * The generated TOTP goes to handleTOTPGenerated.
     */
    private int onTOTPGenerated(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleTOTPGenerated(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The TOTP registration status goes to handleTOTPRegistrationStatus.
     */
    private int onTOTPRegistrationStatus(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleTOTPRegistrationStatus(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Status 0 in args[0] deletes the threat ids in args[1] from the local log database; any other
     * status keeps them. Returns 0 even when there is no initialized session and nothing is done;
     * only an exception gives 1. Runs under lock, shared with onGetThreatLogs.
     */
    private int onThreatLogsShippingStatus(Object[] args) {
        synchronized (lock) {
            try {
                if (isInitialized()) {
                    ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(sdkState);
                    int status = ((Integer) args[0]).intValue();
                    Integer[] threatIds = (Integer[]) args[1];
                    if (status == 0) {
                        SecurityThreatLogDb.getInstance(dispatcher.session.context).deleteThreats(threatIds);
                    }
                    return 0;
                }
                LogLevel logLevel = LogLevel.LOG_I;
                return 0;
            } catch (Exception ex) {
                return 1;
            }
        }
    }

    /**
     * Clears the session's initialized flag without dropping sdkState, so isInitialized turns
     * false while the state object stays in place. A null sdkState is tolerated.
     */
    private int onUpdateCore(int objectIndex) {
        int result;
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            SdkInitState state = this.sdkState;
            result = 0;
            if (state != null) {
                state.initialized = false;
            }
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * Reads args[0] as a String and returns 0; a non-String throws to the caller.
     */
    private int onUpdateCredResponse(Object... args) {
        String stepupCode = (String) args[0];
        return 0;
    }

    /**
     * Reports the opt-in result as use case RDNA_IDV_POSTLOGIN_OPTIN, with args[0] as the
     * response, through the bridge singleton. Its returned error and any failure are ignored, so 0
     * comes back.
     */
    private int onUpdateIDVBiometricResponse(Object... args) {
        LogLevel logLevel = LogLevel.LOG_I;
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState);
            result = 0;
            try {
                ((WrapperImpl) RDNABridge.getInstance()).updateRequestStatus(0, "", "RDNA_IDV_POSTLOGIN_OPTIN",
                        (String) args[0]);
            } catch (Exception ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
            }
        } catch (Exception ex) {
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The enrollment result goes to handleUserEnrollmentResponse.
     */
    private int onUserEnrollmentResponse(Object[] args) {
        int result;
        try {
            ResponseDispatcher.getInstance(sdkState).handleUserEnrollmentResponse(args);
            result = 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            result = toErrorId(ex).intValue;
        }
        return result;
    }

    /**
     * The login result goes to handleUserLoggedIn.
     */
    private int onUserLoggedIn(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleUserLoggedIn(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Deletes the userId:aliasName:mr entry. Returns 0 only when the store reports a removal and 1
     * otherwise, including for null ids, which throw inside the try.
     */
    private int removeCRData(int objectIndex, String userId, String aliasName) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        try {
            Context context = dispatcher.session.context;
            LogLevel logLevel = LogLevel.LOG_I;
            if (new SecureStore(context).remove(userId.concat(":").concat(aliasName).concat(":").concat("mr"))) {
                return 0;
            }
        } catch (Exception ex) {
            toErrorId(ex);
        }
        return 1;
    }

    /**
     * Deletes the loginId:keyId:pk entry, using the same 0 or 1 convention as removeCRData.
     */
    private int removePrivateKey(int objectIndex, String loginId, String keyId) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        try {
            Context context = dispatcher.session.context;
            LogLevel logLevel = LogLevel.LOG_I;
            if (new SecureStore(context).remove(loginId.concat(":").concat(keyId).concat(":").concat("pk"))) {
                return 0;
            }
        } catch (Exception ex) {
            toErrorId(ex);
        }
        return 1;
    }

    /**
     * Needs no session; only the library load matters, so it can be called before initialize.
     */
    public static RDNA.RDNAStatus getSdkVersionStatus() {
        if (!nativeLibLoaded) {
            return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED.intValue, null);
        }
        return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue, jniGetSDKVersion());
    }

    /**
     * The cast throws ClassCastException if the bridge singleton is some other RDNABridge
     * subclass.
     */
    public static WrapperImpl getWrapper() {
        return (WrapperImpl) RDNABridge.getInstance();
    }

    /**
     * Starts the opt-out flow with mode RDNA_IDV_BIO_OPT_OUT. The RDNAError from lookupError is
     * discarded, so the caller gets no result back.
     */
    public final void optOutIdvBiometric() {
        try {
            if (!isInitialized()) {
                lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
                return;
            }
            lookupError(jniInitiateIDVBiometricOptOut(RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_OUT.intValue));
            return;
        } catch (Exception ex) {
            lookupError(toErrorId(ex).intValue);
            return;
        }
    }

    // Sends a D-Bus request to the given endpoint and looks for a Frida host session in the reply
    public boolean isFridaServerRunning(String address) {
        return RootDetector.isFridaServerRunning(address);
    }

    /**
     * Needs an initialized session and a service whose name is not blank after trimming; otherwise
     * returns RDNA_ERR_INVALID_SERVICE_NAME.
     */
    @Override
    public final int stopService(RDNA.RDNAService service) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (service != null && service.getServiceName() != null && !service.getServiceName().trim().isEmpty()) {
                return jniServiceStop(service);
            }
            return RDNA.RDNAErrorID.RDNA_ERR_INVALID_SERVICE_NAME.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Sends document-scan data to native code, reordering the arguments to mode, response, extra,
     * errorCode for jniSetIDVDocScanData.
     */
    @Override
    public final RDNA.RDNAError clearRequestData(int challengeMode, int errorCode, String response, String extra) {
        LogLevel logLevel = LogLevel.LOG_I;
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVDocScanData(challengeMode, response, extra, errorCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Both the notification id and the action must be non-empty. A null or empty value in either
     * returns RDNA_ERR_INVALID_ARGS before native code runs.
     */
    @Override
    public final int updateNotification(String notificationId, String action) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return notificationId != null && notificationId.length() > 0
                    ? action != null && action.length() > 0 ? jniUpdateNotification(notificationId, action)
                    : RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue : RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * When the threat check returns 0, the initialize stage is marked STARTED and
     * updateInitProgress reports it. Any other result is returned untouched. Unlike
     * startThreatChecks, it ignores the download-only setting.
     */
    public int doMTDHealthCheck(int objectIndex, ThreatConfig config) {
        int result = ThreatManager.init(sdkState).runThreatCheck();
        if (result == 0) {
            updateInitProgress(null, null, null, RDNA.RDNAInitState.STARTED);
        }
        return result;
    }

    /**
     * Pattern shared by the RDNAStatus getters: invalid context without a session, otherwise the
     * native errorCode with the value cast to the expected type. Any exception becomes the generic
     * code with a null result.
     */
    @Override
    public final RDNA.RDNAStatus getAllServices() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetAllServices();
            return new RDNA.RDNAStatus<>(result.errorCode, (RDNA.RDNAService[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Returns the native default cipher salt as a byte[] value.
     */
    @Override
    public final RDNA.RDNAStatus getAuthStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetDefaultCipherSalt();
            return new RDNA.RDNAStatus<>(result.errorCode, (byte[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * responseHandle is cast to WrapperImpl$RDNAHttpContext, the type sendHttpRequest hands to
     * jniOpenHttpConnection, which carries the request and the app's callbacks; any other type
     * throws. The body is cloned so the callback owns its own array, and the HTTP version is fixed
     * at "1.1". With a null context no callback runs. Always returns 0.
     */
    public int forwardHttpResponse(Object responseHandle, int errorCode, int requestId, int httpStatusCode,
            String statusMessage, HashMap responseHeaders, byte[] responseBody) {
        ResponseDispatcher.getInstance(sdkState);
        WrapperImpl$RDNAHttpContext httpContext = (WrapperImpl$RDNAHttpContext) responseHandle;
        byte[] responseBodyData = responseBody == null ? null : (byte[]) responseBody.clone();
        RDNA.RDNAHTTPResponse response = new RDNA.RDNAHTTPResponse("1.1", httpStatusCode, statusMessage,
                responseHeaders, responseBodyData);
        if (httpContext != null) {
            RDNA.RDNAHTTPStatus status = new RDNA.RDNAHTTPStatus(errorCode,
                    RDNABridge.getInstance().lookupError(errorCode), requestId, httpContext.request, response);
            httpContext.callbacks.onHttpResponse(status);
        }
        return 0;
    }

    /**
     * Passes a native log line to the app callback, with its level mapped through logLevelsByCode.
     * With no session or owner the line is dropped and 0 is returned; a callback failure returns
     * 1.
     */
    public int forwardSDKLogPrintRequest(int objectIndex, int logLevelCode, String message) {
        try {
            SdkInitState state = ResponseDispatcher.getInstance(sdkState).session;
            if (state != null && state.owner != null) {
                RDNA.RDNALoggingLevel loggingLevel = (RDNA.RDNALoggingLevel) logLevelsByCode.get(logLevelCode);
                state.owner.engine.callbacks.onSdkLogPrintRequest(loggingLevel, message);
            }
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
            return 1;
        }
    }

    /**
     * Returns the native default cipher spec as a String value.
     */
    @Override
    public final RDNA.RDNAStatus getNetworkStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetDefaultCipherSpec();
            return new RDNA.RDNAStatus<>(result.errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * A null or blank name gives RDNA_ERR_SERVICE_NOT_SUPPORTED without calling native code;
     * otherwise returns the one service matching that name.
     */
    @Override
    public final RDNA.RDNAStatus getUserStatus(String serviceName) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID err = RDNA.RDNAErrorID.RDNA_ERR_SERVICE_NOT_SUPPORTED;
            if (serviceName != null && !serviceName.trim().isEmpty()) {
                WrapperImpl$RDNACoreResult result = jniGetServiceByName(serviceName);
                return new RDNA.RDNAStatus<>(result.errorCode, (RDNA.RDNAService) result.value);
            }
            return new RDNA.RDNAStatus<>(err.intValue, null);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Returns the native device ID string.
     */
    @Override
    public final RDNA.RDNAStatus getLicenseStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetDeviceID();
            return new RDNA.RDNAStatus<>(result.errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Inverted flag: 0 means data is stored for this user and key, and 1 means none is.
     */
    public int isSecureDataAvailable(int objectIndex, String userId, String keyId) {
        return ResponseDispatcher.getInstance(sdkState).getMrValue(userId, keyId) == null ? 1 : 0;
    }

    /**
     * Starts the credential update flow for the given credential type.
     */
    @Override
    public final RDNA.RDNAError verifyUser(String credentialType) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniInitiateUpdateFlowForCredential(credentialType));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Returns the native session id string.
     */
    @Override
    public final RDNA.RDNAStatus getSecurityStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetSessionId();
            int errorCode = result.errorCode;
            return new RDNA.RDNAStatus<>(errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Passes transactionData to the native transaction-recording call.
     */
    @Override
    public final RDNA.RDNAError logoutUser(String transactionData) {
        LogLevel logLevel = LogLevel.LOG_I;
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniRecordTransactionIDForUseCase(transactionData));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The session check most public methods use: true only when sdkState is non-null and its
     * initialized flag is set.
     */
    @Override
    public final boolean isInitialized() {
        SdkInitState state = this.sdkState;
        return state != null && state.initialized;
    }

    /**
     * Marks the session uninitialized before asking native code to pause, so calls arriving during
     * the pause are rejected. Returns the pause's byte[] value with its code.
     */
    @Override
    public final RDNA.RDNAStatus getAppStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            SdkInitState state = this.sdkState;
            if (state != null) {
                state.initialized = false;
            }
            WrapperImpl$RDNACoreResult result = jniPauseRuntime();
            return new RDNA.RDNAStatus<>(result.errorCode, (byte[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Object-mode status handler. It decodes objs by position for the method id, builds the
     * matching RDNAStatus object with this wrapper and state.lock, and updates the session.
     * Initialize and resume set the session flag on success and drop sdkState on failure; pause
     * and terminate always drop it. Every exception is swallowed and 0 is returned, so a null objs
     * or sdkState simply ends the call.
     */
    public int notifyRuntimeStatus(int responseStatus, int errorMethod, int errorCode, Object... objs) {
        try {
            SdkInitState state = this.sdkState;
            LogLevel logLevel = LogLevel.LOG_I;
            RDNA.RDNAMethodID methodId = methodIdOf(errorMethod);
            String notificationId = null;
            RDNA.RDNAChallenge[] challenges = null;
            Object value = null;
            // methodIdOf maps unknown codes to RDNA_METH_NONE, which reaches the default branch
            // and does nothing.
            switch (methodId) {
                case RDNA_METH_INITIALIZE:
                    {
                        Object services;
                        Object port;
                        Object challengeJson;
                        Object opMode;
                        // Initialize layout: services, port, challenge JSON, op mode. With objs
                        // null the op mode is null, and unboxing it below throws, which ends the
                        // call silently.
                        if (objs != null) {
                            services = objs[0];
                            port = objs[1];
                            challengeJson = objs[2];
                            opMode = objs[3];
                        } else {
                            services = null;
                            port = null;
                            challengeJson = null;
                            opMode = null;
                        }
                        if (errorCode == 0) {
                            // The flag is set before parsing, so a successful initialize already
                            // counts as live while the status object is built.
                            state.initialized = true;
                        }
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson,
                                challengeOpModeOf(((Integer) opMode).intValue()));
                        RDNA.RDNAChallenge[] parsedChallenges;
                        // Challenge JSON that fails to parse replaces errorCode with
                        // RDNA_ERR_INVALID_CHALLENGE_CONFIG. The teardown check below reads
                        // errorCode, so a native success with bad challenge data still stops
                        // ThreatManager and drops the session.
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                            parsedChallenges = null;
                        } else {
                            parsedChallenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                        }
                        RDNA.RDNAError error = lookupError(errorCode);
                        // The status object is not kept, so whatever delivery it performs happens
                        // inside its constructor.
                        new RDNA.RDNAStatusInit(this, state.lock, errorCode, methodIdOf(errorMethod),
                                (RDNA.RDNAService[]) services, (RDNA.RDNAPort) port, parsedChallenges, error);
                        ContextHolder owner = state.owner;
                        if (errorCode != 0) {
                            ThreatManager.init(this.sdkState).shutdown();
                            this.sdkState = null;
                        }
                        break;
                    }
                case RDNA_METH_TERMINATE:
                    {
                        RDNA.RDNAError error = lookupError(errorCode);
                        // Terminate always ends the session, whatever errorCode is.
                        new RDNA.RDNAStatusTerminate(this, state.lock, errorCode, methodIdOf(errorMethod), error);
                        state.initialized = false;
                        ContextHolder owner = state.owner;
                        this.sdkState = null;
                        break;
                    }
                case RDNA_METH_RESUME:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        Object services;
                        Object port;
                        // Resume layout: message, status code, op mode, challenge JSON, services,
                        // port.
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                            services = objs[4];
                            port = objs[5];
                        } else {
                            message = null;
                            port = null;
                            services = null;
                            statusCode = null;
                            challengeJson = null;
                            opMode = null;
                        }
                        if (errorCode == 0) {
                            state.initialized = true;
                        }
                        // ResponseStatusMapper turns the raw status code into the enum that is
                        // paired with the message for the app.
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        RDNA.RDNAChallenge[] parsedChallenges;
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                            parsedChallenges = null;
                        } else {
                            parsedChallenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                        }
                        RDNA.RDNAService[] serviceList = (RDNA.RDNAService[]) services;
                        RDNA.RDNAPort rdnaPort = (RDNA.RDNAPort) port;
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusResume(this, state.lock, errorCode, methodIdOf(errorMethod), serviceList,
                                rdnaPort, parsedChallenges, status, error);
                        ContextHolder owner = state.owner;
                        if (errorCode != 0) {
                            ThreatManager.init(this.sdkState).shutdown();
                            this.sdkState = null;
                        }
                        break;
                    }
                case RDNA_METH_PAUSE:
                    {
                        RDNA.RDNAError error = lookupError(errorCode);
                        // Pause, like terminate, ends the session and stops ThreatManager whatever
                        // errorCode is.
                        new RDNA.RDNAStatusPause(this, state.lock, errorCode, methodIdOf(errorMethod), error);
                        state.initialized = false;
                        ContextHolder owner = state.owner;
                        ThreatManager.init(this.sdkState).shutdown();
                        this.sdkState = null;
                        break;
                    }
                case RDNA_METH_GET_CONFIG:
                    {
                        // Get-config carries only the config string, in objs[0].
                        Object config = objs != null ? objs[0] : value;
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusGetConfig(this, state.lock, errorCode, methodId, (String) config, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_GET_ALL_CHALLENGES:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        // The three challenge-list methods share the layout message, status code,
                        // op mode, challenge JSON. On a parse failure, challenges stays null and
                        // the error code is replaced.
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                        } else {
                            message = null;
                            statusCode = null;
                            opMode = null;
                            challengeJson = null;
                        }
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                        } else {
                            challenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                            value = challenges;
                        }
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusGetAllChallenges(this, state.lock, errorCode, methodId, status, challenges,
                                error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_UPDATE_CHALLENGE:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                        } else {
                            message = null;
                            statusCode = null;
                            opMode = null;
                            challengeJson = null;
                        }
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                        } else {
                            challenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                            value = challenges;
                        }
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusUpdateChallenges(this, state.lock, errorCode, methodId, status, challenges,
                                error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_GET_POST_LOGIN_CHALLENGES:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                        } else {
                            message = null;
                            statusCode = null;
                            opMode = null;
                            challengeJson = null;
                        }
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                        } else {
                            challenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                            value = challenges;
                        }
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusGetPostLoginChallenges(this, state.lock, errorCode, methodId, status,
                                challenges, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_CHECK_CHALLENGE:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        Object services;
                        Object port;
                        Object extra;
                        // Check-challenge adds services, port and an extra string at indexes 4 to
                        // 6.
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                            services = objs[4];
                            port = objs[5];
                            extra = objs[6];
                        } else {
                            message = null;
                            port = null;
                            services = null;
                            challengeJson = null;
                            opMode = null;
                            statusCode = null;
                            extra = null;
                        }
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        RDNA.RDNAChallenge[] parsedChallenges;
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                            parsedChallenges = null;
                        } else {
                            parsedChallenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                        }
                        RDNA.RDNAService[] serviceList = (RDNA.RDNAService[]) services;
                        RDNA.RDNAPort rdnaPort = (RDNA.RDNAPort) port;
                        String extraInfo = (String) extra;
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusCheckChallengeResponse(this, state.lock, errorCode, methodId, status,
                                parsedChallenges, serviceList, rdnaPort, extraInfo, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                // Logoff carries services and port like resume, but it does not change the
                // session.
                case RDNA_METH_LOGOFF:
                    {
                        Object message;
                        Object statusCode;
                        Object opMode;
                        Object challengeJson;
                        Object services;
                        Object port;
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            opMode = objs[2];
                            challengeJson = objs[3];
                            services = objs[4];
                            port = objs[5];
                        } else {
                            message = null;
                            port = null;
                            services = null;
                            challengeJson = null;
                            opMode = null;
                            statusCode = null;
                        }
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAChallengeOpMode mode = challengeOpModeOf(((Integer) opMode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus((String) message, code);
                        RDNA.RDNAStatus parsed = RdnaJsonCodec.parseChallengeResponse((String) challengeJson, mode);
                        RDNA.RDNAChallenge[] parsedChallenges;
                        if (parsed.getErrorCode() != 0) {
                            errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CHALLENGE_CONFIG.intValue;
                            parsedChallenges = null;
                        } else {
                            parsedChallenges = (RDNA.RDNAChallenge[]) parsed.getResult();
                        }
                        RDNA.RDNAService[] serviceList = (RDNA.RDNAService[]) services;
                        RDNA.RDNAPort rdnaPort = (RDNA.RDNAPort) port;
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusLogOff(this, state.lock, errorCode, methodId, serviceList, rdnaPort,
                                parsedChallenges, status, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_GET_DEVICE_DETAILS:
                    {
                        Object statusCode;
                        Object devicesJson;
                        // Device details layout: message, status code, then a JSON list that
                        // RdnaJsonCodec.parseDeviceDetails turns into the device array.
                        if (objs != null) {
                            value = objs[0];
                            statusCode = objs[1];
                            devicesJson = objs[2];
                        } else {
                            statusCode = null;
                            devicesJson = null;
                        }
                        String message = (String) value;
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus(message, code);
                        RDNA.RDNAError error = lookupError(errorCode);
                        RDNA.RDNADeviceDetails[] devices = RdnaJsonCodec.parseDeviceDetails((String) devicesJson);
                        new RDNA.RDNAStatusGetRegisteredDeviceDetails(this, state.lock, errorCode, methodId, devices,
                                status, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_UPDATE_DEVICE_DETAILS:
                    {
                        Object statusCode;
                        if (objs != null) {
                            value = objs[0];
                            statusCode = objs[1];
                        } else {
                            statusCode = null;
                        }
                        String message = (String) value;
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus(message, code);
                        RDNA.RDNAError error = lookupError(errorCode);
                        new RDNA.RDNAStatusUpdateDeviceDetails(this, state.lock, errorCode, methodId, status, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_GET_NOTIFICATIONS:
                    {
                        Object statusCode;
                        Object notificationsJson;
                        if (objs != null) {
                            value = objs[0];
                            statusCode = objs[1];
                            notificationsJson = objs[2];
                        } else {
                            statusCode = null;
                            notificationsJson = null;
                        }
                        String message = (String) value;
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus(message, code);
                        RDNA.RDNAError error = lookupError(errorCode);
                        String notifications = (String) notificationsJson;
                        // Notifications pass the raw JSON to
                        // RdnaJsonCodec.dispatchGetNotifications instead of building a status
                        // object here.
                        RdnaJsonCodec.dispatchGetNotifications(this, state.lock, errorCode, methodId, status,
                                notifications, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_UPDATE_NOTIFICATION:
                    {
                        Object message;
                        Object statusCode;
                        Object responseJson;
                        if (objs != null) {
                            message = objs[0];
                            statusCode = objs[1];
                            responseJson = objs[2];
                        } else {
                            message = null;
                            statusCode = null;
                            responseJson = null;
                        }
                        String statusMessage = (String) message;
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus(statusMessage, code);
                        RDNA.RDNAError error = lookupError(errorCode);
                        String response = (String) responseJson;
                        Object stateLock = state.lock;
                        // The notification id is the notification_uuid member of the response
                        // JSON. It is "" when the member is absent and null when the response is
                        // null or not valid JSON.
                        if (response != null) {
                            try {
                                notificationId = new JSONObject(response).optString("notification_uuid");
                                value = notificationId;
                            } catch (JSONException ex) {}
                        }
                        new RDNA.RDNAStatusUpdateNotification(this, stateLock, errorCode, methodId, status,
                                notificationId, error);
                        ContextHolder owner = state.owner;
                        break;
                    }
                case RDNA_METH_GET_NOTIFICATION_HISTORY:
                    {
                        Object statusCode;
                        Object historyJson;
                        if (objs != null) {
                            value = objs[0];
                            statusCode = objs[1];
                            historyJson = objs[2];
                        } else {
                            statusCode = null;
                            historyJson = null;
                        }
                        String message = (String) value;
                        RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(((Integer) statusCode).intValue());
                        lookupError(errorCode);
                        RDNA.RDNAResponseStatus status = new RDNA.RDNAResponseStatus(message, code);
                        // dispatchNotificationHistory receives the raw history JSON, the code and
                        // the status, but no RDNAError.
                        RdnaJsonCodec.dispatchNotificationHistory((String) historyJson, this, state.lock, errorCode,
                                methodId, status);
                        ContextHolder owner = state.owner;
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception ex) {}
        return 0;
    }

    /**
     * String-mode status handler. It passes objs[0], the raw JSON response, to the matching app
     * callback and returns that callback's int. Session changes match notifyRuntimeStatus:
     * initialize and resume set the flag on success and drop sdkState on failure, while pause and
     * terminate drop it. Initialize, update-challenge and check-challenge call no callback and
     * return 0. On an exception, whatever result already holds is returned.
     */
    public int notifyRuntimeStatusString(int responseStatus, int errorMethod, int errorCode, Object... objs) {
        int result = 0;
        try {
            LogLevel logLevel = LogLevel.LOG_I;
            SdkInitState state = this.sdkState;
            RDNA.RDNAMethodID methodId = methodIdOf(errorMethod);
            Object value = null;
            switch (methodId) {
                case RDNA_METH_INITIALIZE:
                    {
                        Object responseObject = objs != null ? objs[0] : null;
                        if (errorCode == 0) {
                            state.initialized = true;
                        }
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        if (errorCode != 0) {
                            ThreatManager.init(this.sdkState).shutdown();
                            this.sdkState = null;
                        }
                        break;
                    }
                case RDNA_METH_TERMINATE:
                    {
                        Object responseObject = objs != null ? objs[0] : null;
                        state.initialized = false;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        // The app callback runs before sdkState is cleared. If it throws,
                        // initialized is already false but sdkState is kept.
                        result = owner.engine.callbacks.onTerminate(response);
                        this.sdkState = null;
                        break;
                    }
                case RDNA_METH_RESUME:
                    {
                        Object responseObject = objs != null ? objs[0] : null;
                        if (errorCode == 0) {
                            state.initialized = true;
                        }
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        // onResumeRuntime runs with the session flag already set on success, and
                        // before a failed resume drops the state.
                        result = owner.engine.callbacks.onResumeRuntime(response);
                        if (errorCode != 0) {
                            ThreatManager.init(this.sdkState).shutdown();
                            this.sdkState = null;
                        }
                        break;
                    }
                case RDNA_METH_PAUSE:
                    {
                        Object responseObject = objs != null ? objs[0] : null;
                        state.initialized = false;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        // Pause calls the callback first, then stops ThreatManager and drops the
                        // session.
                        result = owner.engine.callbacks.onPauseRuntime(response);
                        ThreatManager.init(this.sdkState).shutdown();
                        this.sdkState = null;
                        break;
                    }
                case RDNA_METH_GET_CONFIG:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onConfigReceived(response);
                        break;
                    }
                case RDNA_METH_GET_ALL_CHALLENGES:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onGetAllChallengeStatus(response);
                        break;
                    }
                case RDNA_METH_UPDATE_CHALLENGE:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        break;
                    }
                case RDNA_METH_GET_POST_LOGIN_CHALLENGES:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onGetPostLoginChallenges(response);
                        break;
                    }
                case RDNA_METH_CHECK_CHALLENGE:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        break;
                    }
                case RDNA_METH_LOGOFF:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onLogOff(response);
                        break;
                    }
                case RDNA_METH_GET_DEVICE_DETAILS:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onGetRegistredDeviceDetails(response);
                        break;
                    }
                case RDNA_METH_UPDATE_DEVICE_DETAILS:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onUpdateDeviceDetails(response);
                        break;
                    }
                case RDNA_METH_GET_NOTIFICATIONS:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onGetNotifications(response);
                        break;
                    }
                case RDNA_METH_UPDATE_NOTIFICATION:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onUpdateNotification(response);
                        break;
                    }
                case RDNA_METH_GET_NOTIFICATION_HISTORY:
                    {
                        Object responseObject = objs != null ? objs[0] : value;
                        ContextHolder owner = state.owner;
                        String response = (String) responseObject;
                        result = owner.engine.callbacks.onGetNotificationsHistory(response);
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        }
        return result;
    }

    /**
     * Builds the timeout message: an errorMethod of 100 or a null msg gives the default text, and
     * a nonzero errorCode replaces it with that error's string. It then broadcasts cleanup code 2,
     * stops ThreatManager, terminates the IDV executor when available, and clears sdkState. Only
     * then does it call onSessionTimeout, on the state captured beforehand. Failures are swallowed
     * and 0 is always returned.
     */
    public int notifySessionTimeout(String msg, int errorMethod, int errorCode) {
        ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(this.sdkState);
        if (errorMethod == 100 || msg == null) {
            msg = "Your session has been timed out";
        }
        try {
            if (errorCode != 0) {
                msg = RDNABridge.getInstance().lookupError(errorCode).getErrorString();
            }
            // terminate broadcasts code 1 at the same point in its sequence.
            CleanupReceiverBase.broadcastCleanup(2);
            ThreatManager.init(dispatcher.session).shutdown();
            IdvCallDispatcher.getInstance(dispatcher.session);
            try {
                if (CryptoUtil.isExecutorAvailable()) {
                    RDNAIDVExecutor.getInstance().terminate();
                }
            } catch (Exception ex) {
                LogLevel logLevel = LogLevel.LOG_I;
                ex.getMessage();
            }
            // The state is captured before the field is cleared, so the callback can still be
            // reached while the wrapper already reports no session.
            SdkInitState state = ((WrapperImpl) RDNABridge.getInstance()).sdkState;
            ((WrapperImpl) RDNABridge.getInstance()).sdkState = null;
            state.owner.engine.callbacks.onSessionTimeout(msg);
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        }
        return 0;
    }

    /**
     * Asks native code to resend the activation code, with no session check.
     */
    @Override
    public final RDNA.RDNAError pauseService() {
        try {
            return lookupError(jniResendActivationCode());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Returns 0 when a private key is stored and 1 when onFectchPrivateKey finds none, the same
     * inverted convention as isSecureDataAvailable.
     */
    public int onCheckIsPrivateKeyAvailable(int objectIndex, String loginId, String keyId) {
        return onFectchPrivateKey(objectIndex, loginId, keyId) == null ? 1 : 0;
    }

    /**
     * Credentials available for update go to handleCredentialsAvailableForUpdate.
     */
    public int onCredentialsAvailableForUpdate(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleCredentialsAvailableForUpdate(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The forgot-login-id status goes to handleForgotLoginIdStatus.
     */
    public int onForgotLoginIDStatus(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleForgotLoginIdStatus(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Returns "" whenever args[0] and args[1] are Strings. A bad argument array returns the
     * literal string "NULL", not a null reference.
     */
    public String onGetCSSecret(Object... args) {
        try {
            String first = (String) args[0];
            String second = (String) args[1];
            return "";
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return "NULL";
        }
    }

    /**
     * The secret-answer request goes to handleGetSecretAnswer.
     */
    public int onGetSecretAnswer(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleGetSecretAnswer(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The custom challenge goes to handleCustomChallenge.
     */
    public int onHandleCustomChallenge(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleCustomChallenge(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Only logs the progress arguments; nothing is forwarded and 0 is returned.
     */
    public int onInitializeProgress(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState);
            LogLevel logLevel = LogLevel.LOG_I;
            ResponseDispatcher.logArguments(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The initialized notification goes to handleInitialized.
     */
    public int onInitialized(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleInitialized(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The login-id update status goes to handleLoginIdUpdateStatus.
     */
    public int onLoginIdUpdateStatus(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleLoginIdUpdateStatus(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The secret question selection goes to handleSelectSecretQuestionAnswer.
     */
    public int onSelectSecretQuestionAnswer(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleSelectSecretQuestionAnswer(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The credential update result goes to handleUpdateCredentialResponse.
     */
    public int onUpdateCredentialResponse(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleUpdateCredentialResponse(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The logoff notification goes to handleUserLoggedOff.
     */
    public int onUserLoggedOff(Object... args) {
        try {
            ResponseDispatcher.getInstance(sdkState).handleUserLoggedOff(args);
            return 0;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Sets the device name through native code once a session exists.
     */
    @Override
    public final RDNA.RDNAError setDeviceName(String deviceName) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetDeviceName(deviceName));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Submits the email OTP through native code once a session exists.
     */
    @Override
    public final RDNA.RDNAError setEmailOtp(String otp) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetEmailOTP(otp));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * A null or empty database id returns RDNA_ERR_INVALID_ARGS without calling native code.
     * Otherwise the IDV library call produces an intermediate error, and that error's short code
     * is reported through jniFetchTransactionIDForUseCase. The RDNAError returned comes from that
     * native result, not from the IDV error itself.
     */
    @Override
    public final RDNA.RDNAError setIdvDatabaseId(String databaseId) {
        RDNA.RDNAError error;
        if (databaseId != null && !databaseId.equals("")) {
            IdvCallDispatcher idvDispatcher = IdvCallDispatcher.getInstance(((WrapperImpl) RDNABridge.getInstance()).sdkState);
            RDNA.RDNAErrorID failedId = RDNA.RDNAErrorID.RDNA_ERR_IDV_PROCESS_FAILED;
            int failedCode = failedId.intValue;
            new RDNA.RDNAError(failedCode, failedCode, failedId.toString());
            RDNA.RDNAError idvError;
            try {
                if (CryptoUtil.isExecutorAvailable()) {
                    IdvCallbackHandler callback = idvDispatcher.createCallbacks();
                    // The config sent to the IDV library is {"database_config": [...]}, with the
                    // array taken from the appId string parsed as JSON. A missing array or an
                    // appId that is not JSON leaves "{}".
                    String settings = idvDispatcher.context.appId;
                    JSONObject config = new JSONObject();
                    try {
                        config.put("database_config", new JSONObject(settings).getJSONArray("database_config"));
                    } catch (JSONException ex) {
                        LogLevel logLevel = LogLevel.LOG_I;
                        ex.getMessage();
                    } catch (Exception ex) {
                        LogLevel logLevel = LogLevel.LOG_I;
                        ex.getMessage();
                    }
                    String configJson = config.toString();
                    RDNAIDVExecutor.RDNAIDVError result = RDNAIDVExecutor.getInstance()
                            .setIDVDatabaseID(idvDispatcher.context.context, databaseId, configJson, callback);
                    // A non-zero IDV error keeps the IDV code as both the long and the short code.
                    // Success maps to RDNA_ERR_NONE with the library's message.
                    if (result.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                        LogLevel logLevel = LogLevel.LOG_I;
                        result.getErrorCode();
                        result.getErrorString();
                        idvError = new RDNA.RDNAError(result.getErrorCode(), result.getErrorCode(),
                                result.getErrorString());
                    } else {
                        int noneCode = RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue;
                        idvError = new RDNA.RDNAError(noneCode, noneCode, result.getErrorString());
                    }
                } else {
                    // Without the IDV executor the code is RDNA_ERR_IDV_CORE_LIB_NOT_FOUND. An
                    // exception gives RDNA_ERR_IDV_UNKNOWN with "Unknown \n" followed by the
                    // exception message.
                    int notFoundCode = RDNA.RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue;
                    idvError = new RDNA.RDNAError(notFoundCode, notFoundCode, "IDV Lib not found");
                }
            } catch (Exception ex) {
                LogLevel logLevel = LogLevel.LOG_I;
                ex.getMessage();
                int unknownCode = RDNA.RDNAErrorID.RDNA_ERR_IDV_UNKNOWN.intValue;
                idvError = new RDNA.RDNAError(unknownCode, unknownCode,
                        new StringBuilder("Unknown \n").append(ex.getMessage()).toString());
            }
            error = lookupError(jniFetchTransactionIDForUseCase(idvError.getShortErrorCode(), "", "", "", "", ""));
        } else {
            error = lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue);
        }
        return error;
    }

    /**
     * Resets the current challenge in native code; the result is an integer code, not an
     * RDNAError.
     */
    @Override
    public final int resetChallenge() {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return jniResetChallenge();
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    // Looks for the Frida gadget library in this process's memory maps
    public boolean isFridaGadgetLoaded() {
        // Starts a cat process on /proc/<pid>/maps for this process and reads its output in
        // 4096-char chunks until read returns 0 or -1. It then looks for "frida-gadget" in the
        // text. An IOException or an interruption returns false.
        int myPid = android.os.Process.myPid();
        boolean found = false;
        try {
            Process process = Runtime.getRuntime()
                    .exec(new StringBuilder("cat /proc/").append(myPid).append("/maps").toString());
            Reader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuilder builder = new StringBuilder();
            while (true) {
                int read = reader.read(buffer);
                if (read <= 0) {
                    break;
                }
                builder.append(buffer, 0, read);
            }
            reader.close();
            process.waitFor();
            return builder.toString().contains("frida-gadget");
        } catch (IOException | InterruptedException ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        }
        return found;
    }

    /**
     * The native result is discarded. A null capabilities argument throws inside the try and is
     * only logged.
     */
    public void setBioLocalAuthStatus(int objectIndex, String userId, RDNA.RDNALDACapabilities capabilities,
            int status) {
        LogLevel logLevel = LogLevel.LOG_I;
        Objects.toString(capabilities);
        try {
            jniSetBioLocalAuthStatus(objectIndex, userId, capabilities.intValue, status);
            return;
        } catch (Exception ex) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            toErrorId(ex);
            return;
        }
    }

    /**
     * Forwards the pattern auth status to native code; the result and any failure are dropped.
     */
    public void setPatternAuthStatus(int objectIndex, String userId, int status) {
        LogLevel logLevel = LogLevel.LOG_I;
        try {
            jniSetPatternAuthStatus(objectIndex, userId, status);
            return;
        } catch (Exception ex) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            toErrorId(ex);
            return;
        }
    }

    /**
     * Forwards the TOTP biometric status using the capability's intValue. A null capabilities
     * argument throws inside the try and is swallowed.
     */
    public void setTOTPBioLocalAuthStatus(int objectIndex, String userId, RDNA.RDNALDACapabilities capabilities) {
        LogLevel logLevel = LogLevel.LOG_I;
        Objects.toString(capabilities);
        try {
            jniSetTOTPBioLocalAuthStatus(objectIndex, userId, capabilities.intValue);
            return;
        } catch (Exception ex) {
            LogLevel logLevel2 = LogLevel.LOG_I;
            toErrorId(ex);
            return;
        }
    }

    /**
     * Forwards the TOTP pattern status; the native result is discarded.
     */
    public void setTOTPPatternAuthStatus(int objectIndex, String userId) {
        try {
            jniSetTOTPPatternAuthStatus(objectIndex, userId);
            return;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            toErrorId(ex);
            return;
        }
    }

    /**
     * Starts every service through native code once a session exists.
     */
    @Override
    public final int startAllServices() {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return jniServiceAccessStartAll();
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Stores the config on the current session. startThreatChecks and getPermissionStatus read
     * threatConfig.downloadOnly from it, so this must run on a non-null sdkState before either of
     * them.
     */
    public void setThreatConfig(ThreatConfig config) throws CloneNotSupportedException {
        sdkState.threatConfig = config;
    }

    /**
     * Stops every service through native code once a session exists.
     */
    @Override
    public final int stopAllServices() {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return jniServiceAccessStopAll();
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Runs the threat checks and reports STARTED only when they return 0 and the config is not
     * download-only. It reads sdkState.threatConfig, so a missing session or config throws to the
     * caller.
     */
    public int startThreatChecks(int objectIndex) {
        int result = ThreatManager.init(sdkState).runThreatCheck();
        if (result == 0 && !sdkState.threatConfig.downloadOnly) {
            updateInitProgress(null, null, null, RDNA.RDNAInitState.STARTED);
        }
        return result;
    }

    /**
     * Teardown order: broadcast cleanup code 1, stop ThreatManager, terminate the IDV executor
     * when present, clear the session flag, then call native terminate. sdkState stays set here;
     * the terminate status handlers clear it.
     */
    @Override
    public final int terminate() {
        try {
            if (!isInitialized()) {
                LogLevel logLevel = LogLevel.LOG_I;
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            LogLevel logLevel = LogLevel.LOG_I;
            CleanupReceiverBase.broadcastCleanup(1);
            ThreatManager.init(this.sdkState).shutdown();
            IdvCallDispatcher.getInstance(ResponseDispatcher.getInstance(this.sdkState).session);
            try {
                if (CryptoUtil.isExecutorAvailable()) {
                    RDNAIDVExecutor.getInstance().terminate();
                }
            } catch (Exception ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
                ex.getMessage();
            }
            SdkInitState state = this.sdkState;
            if (state != null) {
                state.initialized = false;
            }
            return jniTerminate();
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Asks native code for the template status. The RDNAError is discarded, so callers get no
     * result back.
     */
    public final void checkIdvUserBiometricTemplateStatus() {
        try {
            if (!isInitialized()) {
                lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
                return;
            }
            lookupError(jniCheckIDVUserBiometricTemplateStatus());
            return;
        } catch (Exception ex) {
            lookupError(toErrorId(ex).intValue);
            return;
        }
    }

    /**
     * Returns early only when there is no initialized session and the native library also failed
     * to load; in every other state native code is called. Results and errors are not reported
     * back.
     */
    public final void requestReportThreatConsent() {
        try {
            if (!isInitialized() && !nativeLibLoaded) {
                int errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
                return;
            }
            jniGetReportThreatConsent();
            return;
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            int errorCode = toErrorId(ex).intValue;
            return;
        }
    }

    /**
     * Fixed texts for the codes lookupError can build without native code. Every other code gets
     * the generic message.
     */
    private static String getMessageForError(RDNA.RDNAErrorID id) {
        String message;
        switch (id) {
            case RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED:
                message = "Device architecture not supported";
                break;
            case RDNA_ERR_INVALID_CONTEXT:
                message = "Context is invalid";
                break;
            default:
                message = "Something went wrong please try again";
                break;
        }
        return message;
    }

    /**
     * Asks native code for a new access token, giving the reason.
     */
    @Override
    public final RDNA.RDNAError requestNewAccessToken(String reason) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniRequestNewAccessToken(reason));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Sends the app's answer to a custom challenge.
     */
    @Override
    public final RDNA.RDNAError setCustomChallengeResponse(String response) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniSetCustomChallengeResponse(response));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Gated on the native TOTP context rather than the session, and answers
     * RDNA_ERR_NOT_INITIALIZED instead of RDNA_ERR_INVALID_CONTEXT.
     */
    @Override
    public final RDNA.RDNAError setTotpPassword(String password) {
        try {
            if (!isTOTPContextValid()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_NOT_INITIALIZED.intValue);
            }
            return lookupError(jniSetTOTPPassword(password));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Submits the user id for the current challenge.
     */
    @Override
    public final RDNA.RDNAError setUser(String userId) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniSetUser(userId));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Submits the SMS OTP.
     */
    @Override
    public final RDNA.RDNAError setSmsOtp(String otp) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetSMSOTP(otp));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Starts the opt-in flow with mode RDNA_IDV_BIO_OPT_IN, as optOutIdvBiometric does with its
     * opt-out mode.
     */
    @Override
    public final RDNA.RDNAError initiateIdvBiometricOptIn() {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniInitiateIDVBiometricOptIn(RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_IN.intValue));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * No session check; native code decides whether the call is valid.
     */
    @Override
    public final RDNA.RDNAError forgotPassword() {
        try {
            return lookupError(jniForgotPassword());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * A null user id gives RDNA_ERR_INVALID_ARGS while an empty one gives RDNA_ERR_USERID_EMPTY.
     * getConfig and logOff check user ids the same way.
     */
    @Override
    public final int getAllChallenges(String userId) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (userId == null) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
            }
            if (userId.isEmpty()) {
                return RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
            }
            return jniGetAllChallenges(userId);
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Requests config for the user, with the same null and empty checks as getAllChallenges.
     */
    @Override
    public final int getConfig(String userId) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (userId == null) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
            }
            if (userId.isEmpty()) {
                return RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
            }
            return jniGetConfig(userId);
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Here a null and an empty user id both give RDNA_ERR_USERID_EMPTY.
     */
    @Override
    public final int getRegisteredDeviceDetails(String userId) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return userId != null && !userId.isEmpty() ? jniGetRegisteredDeviceDetails(userId)
                    : RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Starts the post-login KYC use case through jniFetchTransactionIDForUseCase, with status 0,
     * an empty transaction id, empty agent info and an empty response. A null reason is sent as
     * "".
     */
    @Override
    public final RDNA.RDNAError initiateActivatedCustomerKyc(String reason) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniFetchTransactionIDForUseCase(0, "", reason == null ? "" : reason,
                    "RDNA_IDV_POSTLOGIN_KYC", "", ""));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Logs the user off in native code after the null and empty user-id checks.
     */
    @Override
    public final int logOff(String userId) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (userId == null) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
            }
            if (userId.isEmpty()) {
                return RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
            }
            return jniLogOff(userId);
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Resets the authentication state in native code.
     */
    @Override
    public final RDNA.RDNAError resetAuthState() {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniResetAuthState());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Resets the authenticate-and-sign flow state in native code.
     */
    @Override
    public final RDNA.RDNAError resetAuthenticateUserAndSignDataState() {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniResetAuthenticateUserAndSignDataState());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Null or empty data gives RDNA_ERR_CIPHERTEXT_EMPTY, and a privacy scope of 0 gives
     * RDNA_ERR_INVALID_ARGS. The cipher spec and salt pass through unchecked, null included.
     */
    @Override
    public final RDNA.RDNAStatus encryptDataPacket(int privacyScope, String cipherSpec, byte[] cipherSalt,
            byte[] data) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (data == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_CIPHERTEXT_EMPTY;
            } else if (data.length <= 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_CIPHERTEXT_EMPTY;
            } else if (privacyScope == 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS;
            } else {
                err = none;
            }
            if (err != none) {
                return new RDNA.RDNAStatus<>(err.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniEncryptDataPacket(data, privacyScope, cipherSpec, cipherSalt);
            return new RDNA.RDNAStatus<>(result.errorCode, (byte[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Submits the activation code once a session exists.
     */
    @Override
    public final RDNA.RDNAError setActivationCode(String activationCode) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetActivationCode(activationCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The native value is passed on without a cast, so its type is whatever the native result
     * holds.
     */
    @Override
    public final RDNA.RDNAStatus getInitStatusDetails() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetDeviceAuthenticationDetails();
            return new RDNA.RDNAStatus<>(result.errorCode, result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Starts forgot-password for a specific user id, with no session check.
     */
    @Override
    public final RDNA.RDNAError clearUser(String userId) {
        try {
            return lookupError(jniForgotPasswordByUserID(userId));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * 0 maps to RDNA_CHALLENGE_OP_VERIFY, and every other value, negatives included, maps to
     * RDNA_CHALLENGE_OP_SET.
     */
    public static RDNA.RDNAChallengeOpMode challengeOpModeOf(int mode) {
        return mode == 0 ? RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_VERIFY
                : RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET;
    }

    /**
     * Returns the native agent ID info string.
     */
    @Override
    public final RDNA.RDNAStatus getDeviceAuthStatus() {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniGetAgentIDInfo();
            return new RDNA.RDNAStatus<>(result.errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Starts server biometric authentication with the reason and the challenge mode.
     */
    @Override
    public final RDNA.RDNAError clearUserAttribute(int challengeMode, String reason) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniInitiateIDVServerBiometricAuthentication(reason, challengeMode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Sends the selfie confirmation response with its challenge mode.
     */
    @Override
    public final RDNA.RDNAError updateUserAttribute(int challengeMode, String response) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVSelfieConfirmation(response, challengeMode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * challengeMode must be a valid ordinal of RDNAChallengeOpMode, from 0 to values().length - 1;
     * with n modes, n itself is rejected. The password must be non-empty. Either failure gives
     * RDNA_ERR_INVALID_ARGS.
     */
    @Override
    public final RDNA.RDNAError setSessionAttribute(int challengeMode, String password) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            if (challengeMode >= 0 && challengeMode < RDNA.RDNAChallengeOpMode.values().length) {
                if (password != null && !password.isEmpty()) {
                    return lookupError(jniSetPassword(password, challengeMode));
                }
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue);
            }
            return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue);
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Returns null early only when there is no session and the library is not loaded. Otherwise
     * native generation runs, and any exception gives null.
     */
    public final String generateKey(String seed) {
        try {
            if (!isInitialized() && !nativeLibLoaded) {
                return null;
            }
            return jniGeneratetKey(seed);
        } catch (Exception ex) {
            LogLevel logLevel = LogLevel.LOG_I;
            return null;
        }
    }

    /**
     * Gated on the native TOTP context, like setTotpPassword; generates a TOTP for the user.
     */
    @Override
    public final RDNA.RDNAError generateTotp(String userId) {
        try {
            if (!isTOTPContextValid()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_NOT_INITIALIZED.intValue);
            }
            return lookupError(jniGenerateTOTP(userId));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Agent info must contain a non-whitespace character, but it is sent untrimmed. Uses use case
     * RDNA_IDV_POSTLOGIN_AGENT_KYC, and a null reason is sent as "".
     */
    @Override
    public final RDNA.RDNAError initiateAgentKyc(String agentInfo, String reason) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            if (agentInfo != null && agentInfo.trim().length() > 0) {
                LogLevel logLevel = LogLevel.LOG_I;
                return lookupError(jniFetchTransactionIDForUseCase(0, "", reason == null ? "" : reason,
                        "RDNA_IDV_POSTLOGIN_AGENT_KYC", agentInfo, ""));
            }
            return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue);
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Reorders the arguments to mode, template, extra, errorCode for native code.
     */
    @Override
    public final RDNA.RDNAError submitIdvSelfieBiometricTemplate(int challengeMode, int errorCode, String template,
            String extra) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniSubmitIDVSelfieBiometricTemplate(challengeMode, template, extra, errorCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * A null or blank request gives RDNA_ERR_INVALID_HTTP_REQUEST, and a scope of 0 gives
     * RDNA_ERR_INVALID_ARGS.
     */
    @Override
    public final RDNA.RDNAStatus encryptData(int privacyScope, String cipherSpec, byte[] cipherSalt,
            String request) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (request == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_REQUEST;
            } else if (request.trim().isEmpty()) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_REQUEST;
            } else if (privacyScope == 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS;
            } else {
                err = none;
            }
            if (err != none) {
                return new RDNA.RDNAStatus<>(err.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniEncryptHttpRequest(request, privacyScope, cipherSpec, cipherSalt);
            return new RDNA.RDNAStatus<>(result.errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Asks native code to reset the blocked account.
     */
    @Override
    public final RDNA.RDNAError resetBlockedUserAccount() {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniResetBlockedUserAccount());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Asks the local threat database for count logs. When the library is loaded and logs exist, it
     * returns an array of three items: the native JSON of the logs, their threat ids in the same
     * order, and the number of logs. Otherwise it returns null. The id array has the shape that
     * onThreatLogsShippingStatus deletes on status 0. sdkState must be non-null for its Context.
     */
    public final Object getThreatLogsForShipping(int count) {
        RDNAThreatShippingLogs[] logs = SecurityThreatLogDb.getInstance(sdkState.context).getShippingLogs(count);
        if (nativeLibLoaded && logs != null && logs.length > 0) {
            int length = logs.length;
            Integer[] threatIds = new Integer[length];
            for (int index = 0; index < length; index++) {
                threatIds[index] = logs[index].getThreatId();
            }
            return new Object[]{jniGetThreatsLogsForShipping(logs), threatIds, length};
        }
        return null;
    }

    /**
     * Passes the key straight to native code and returns its bytes unchanged.
     */
    public final byte[] getValue(int key) {
        return jniGetValue(key);
    }

    /**
     * Reorders the native arguments to index, userId, pattern, status; the result is discarded.
     */
    public final void updatePattern(int objectIndex, int status, String userId, String pattern) {
        LogLevel logLevel = LogLevel.LOG_I;
        try {
            jniUpdatePattern(objectIndex, userId, pattern, status);
            return;
        } catch (Exception ex) {
            toErrorId(ex);
            return;
        }
    }

    /**
     * Sends selfie data in the order mode, response, extra, errorCode.
     */
    @Override
    public final RDNA.RDNAError setIdvSelfieData(int challengeMode, int errorCode, String response, String extra) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVSelfieData(challengeMode, response, extra, errorCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The user id is checked first, so when both are missing the result is RDNA_ERR_USERID_EMPTY.
     */
    @Override
    public final int getPostLoginChallenges(String userId, String useCaseName) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (userId != null && !userId.isEmpty()) {
                if (useCaseName != null && !useCaseName.isEmpty()) {
                    return jniGetPostLoginChallenges(userId, useCaseName);
                }
                return RDNA.RDNAErrorID.RDNA_ERR_USECASE_EMPTY.intValue;
            }
            return RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Sends the consent response with its challenge mode.
     */
    @Override
    public final RDNA.RDNAError setIdvBiometricOptInConsent(int challengeMode, String response) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVBiometricOptInConsent(response, challengeMode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Gated on the TOTP context; the native value is cast to String[] of registered TOTP users.
     */
    @Override
    public final RDNA.RDNAStatus fetchRegisteredTotpUsers() {
        try {
            if (!isTOTPContextValid()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_NOT_INITIALIZED.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniFetchRegisteredTOTPUsers();
            return new RDNA.RDNAStatus<>(result.errorCode, (String[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Sends the current and new passwords, with the mode last.
     */
    @Override
    public final RDNA.RDNAError updatePassword(int challengeMode, String currentPassword, String newPassword) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniUpdatePassword(currentPassword, newPassword, challengeMode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Adds an alternate login id in native code.
     */
    @Override
    public final RDNA.RDNAError addAlternateLoginId(String loginId) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniAddAlternateLoginID(loginId));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Unknown codes map to RDNA_METH_NONE instead of null, so the switches over the result never
     * see null.
     */
    public static RDNA.RDNAMethodID methodIdOf(int methodCode) {
        AbstractMap methods = WrapperImpl.methodIdsByCode;
        if (methods.containsKey(methodCode)) {
            return (RDNA.RDNAMethodID) methods.get(methodCode);
        }
        return RDNA.RDNAMethodID.RDNA_METH_NONE;
    }

    /**
     * The native order is mode, response, errorCode, extra, which differs from setIdvSelfieData's
     * mode, response, extra, errorCode.
     */
    @Override
    public final RDNA.RDNAError setIdvDataForKyc(int challengeMode, int errorCode, String response, String extra) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVDataForKYC(challengeMode, response, errorCode, extra));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * When the static initialized flag is clear, only sdkState.owner is read, so a null sdkState
     * becomes the generic error. Otherwise native code builds the payload that the app's IDV
     * callback receives. Success returns lookupError(0).
     */
    @Override
    public final RDNA.RDNAError requestIdvSelfieProcessStartConfirmation(RDNA.RDNAIDVWorkflow workflow) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String response = jniIDVWorkflow(workflow.intValue);
                sdkState.owner.engine.idvCallbacks.getIDVSelfieProcessStartConfirmation(response);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Follows the same pattern with the mode-tagged response payload, delivered to
     * getIDVSelfieConfirmation.
     */
    @Override
    public final RDNA.RDNAError requestIdvSelfieConfirmation(int challengeMode, String response) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniIDVResponseWithChallengeMode(response, challengeMode);
                sdkState.owner.engine.idvCallbacks.getIDVSelfieConfirmation(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Central use-case reporter. Sends the status code, an empty transaction id, the reason (""
     * when null), the use case, empty agent info and the response to
     * jniFetchTransactionIDForUseCase.
     */
    public final RDNA.RDNAError updateRequestStatus(int statusCode, String reason, String useCase, String response) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniFetchTransactionIDForUseCase(statusCode, "", reason == null ? "" : reason, useCase,
                    "", response));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Sends an empty document-data string; the payload carries the long code of the given error
     * and the status fields.
     */
    @Override
    public final RDNA.RDNAError sendActivatedCustomerKycResponse(String response, int challengeMode,
            RDNA.RDNARequestStatus status, RDNA.RDNAError error) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniAdditionalDocumentScanResponse(response, challengeMode, "",
                        error.getLongErrorCode(), status.getStatusCode(), status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVActivatedCustomerKYCResponse(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * The error in the payload is INVALID_CONTEXT without a session, NONE for errorCode 0, and
     * lookupError(errorCode) otherwise. The agent biometric-and-document mode is sent to native
     * code as RDNA_IDV_API_DOCUMENT_SCAN and delivered to onIDVAgentKYCResponse. Every other mode
     * keeps its value and goes to onIDVAdditionalDocumentScan.
     */
    @Override
    public final RDNA.RDNAError sendAdditionalDocumentScanResponse(int challengeMode, int errorCode,
            RDNA.RDNARequestStatus status, String response, String documentData) {
        LogLevel logLevel = LogLevel.LOG_I;
        Exception failure;
        try {
            RDNA.RDNAError error;
            if (!isInitialized()) {
                error = lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            } else if (errorCode == 0) {
                error = lookupError(RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue);
            } else {
                error = lookupError(errorCode);
            }
            if (!initialized) {
                if (RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue == challengeMode) {
                    ContextHolder owner = sdkState.owner;
                } else {
                    int documentScanMode = RDNA.RDNAChallengeOpMode.RDNA_IDV_API_DOCUMENT_SCAN.intValue;
                    ContextHolder owner = sdkState.owner;
                }
            } else if (RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue == challengeMode) {
                String payload = jniAdditionalDocumentScanResponse(response,
                        RDNA.RDNAChallengeOpMode.RDNA_IDV_API_DOCUMENT_SCAN.intValue, documentData,
                        error.getLongErrorCode(), status.getStatusCode(), status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVAgentKYCResponse(payload);
            } else {
                String payload = jniAdditionalDocumentScanResponse(response, challengeMode, documentData,
                        error.getLongErrorCode(), status.getStatusCode(), status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVAdditionalDocumentScan(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    @Override
    public final RDNA.RDNAError sendPalmVerifyResponse(RDNA.RDNARequestStatus status, int errorCode,
            String response) {
        LogLevel logLevel = LogLevel.LOG_I;
        Exception failure;
        try {
            // A nonzero errorCode is first reported to native code, and the error placed in the
            // payload is the lookup of that call's return value.
            RDNA.RDNAError error = !isInitialized() ? lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue)
                    : errorCode == 0 ? lookupError(RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue)
                    : lookupError(jniFetchTransactionIDForUseCase(errorCode, "", "", "", "", ""));
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniIDVPalmVerifyResponse(response, error.getLongErrorCode(), status.getStatusCode(),
                        status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVPalmVeinBiometricVerifyResponse(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Validates in this order: library loaded, agent info non-null, host non-blank, port from 0 to
     * 65536, a Context and a current activity from the owner, and no initialize already STARTED. A
     * null ownerInfo throws and returns the generic code. The static initialized flag is set even
     * when validation fails.
     */
    @Override
    public final int initialize(String agentInfo, String host, int port, String cipherSpec, String cipherSalt,
            RDNA.RDNAProxySettings proxySettings, RDNA.RDNASSLCertificate certificate, String[] dnsIpArray,
            RDNA.RDNALoggingLevel loggingLevel, Object jsonConfig, ContextHolder ownerInfo) {
        String[] dnsIp = dnsIpArray;
        try {
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (!nativeLibLoaded) {
                err = RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED;
            } else if (agentInfo == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_AGENT_INFO;
            } else if (host == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST;
            } else if (host.trim().isEmpty()) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST;
            } else if (port >= 0 && port <= 65536) {
                if (ownerInfo.getContext() != null && ownerInfo.engine.callbacks.getCurrentActivity() != null) {
                    SdkInitState state = this.sdkState;
                    if (state != null && state.initState == RDNA.RDNAInitState.STARTED) {
                        err = RDNA.RDNAErrorID.RDNA_ERR_INITIALIZE_ALREADY_IN_PROGRESS;
                    } else {
                        err = none;
                    }
                } else {
                    err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_DEVICE_CONTEXT;
                }
            } else {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_PORTNUM;
            }
            initialized = true;
            LogLevel logLevel = LogLevel.LOG_I;
            if (err != none) {
                return err.intValue;
            }
            Objects.toString(err);
            // Normalises the proxy: a blank host becomes null and a port outside 0 to 65536
            // becomes 0. The settings object itself is changed, and it may be the caller's object
            // or the cached one.
            RDNA.RDNAProxySettings proxy = getProxySettings(proxySettings);
            int dnsIndex = 0;
            if (proxy != null) {
                String proxyHNIP = proxy.proxyHNIP;
                if (proxyHNIP == null || proxyHNIP.trim().isEmpty()) {
                    proxy.proxyHNIP = null;
                }
                int proxyPort = proxy.proxyPort;
                if (proxyPort < 0 || 65536 < proxyPort) {
                    proxy.proxyPort = 0;
                }
            }
            Objects.toString(proxy);
            RDNA.RDNALoggingLevel level = loggingLevel == null ? RDNA.RDNALoggingLevel.RDNA_NO_LOGS : loggingLevel;
            // With no caller list, the system servers are used, possibly null. With a caller list,
            // the system servers are appended after it, so [a] and [b, c] give [a, b, c]. If no
            // system servers are found, the caller's list is used alone.
            if (dnsIpArray == null) {
                dnsIp = getDnsServerList(ownerInfo);
            } else {
                // Caller supplied servers first, then the active network's servers
                String[] dnsServerList = getDnsServerList(ownerInfo);
                if (dnsServerList != null) {
                    dnsIp = new String[dnsIpArray.length + dnsServerList.length];
                    int target = 0;
                    for (int source = 0; source < dnsIpArray.length; source++) {
                        dnsIp[target] = dnsIpArray[source];
                        target++;
                    }
                    for (; dnsIndex < dnsServerList.length; dnsIndex++) {
                        dnsIp[target] = dnsServerList[dnsIndex];
                        target++;
                    }
                }
            }
            LogLevel logLevel2 = LogLevel.LOG_I;
            // The new state is stored and marked STARTED before the native call. That way,
            // handlers running during jniInitialize find a session, and the in-progress check
            // refuses a second initialize. The native call goes through the RDNABridge singleton
            // and passes 0, 1, 1 for the parameters declared as wrapperType, jsonMode and
            // threatChecksEnabled.
            WrapperImpl sdkInstance = (WrapperImpl) RDNABridge.getInstance();
            (this.sdkState = new SdkInitState(ownerInfo, jsonConfig)).initState = RDNA.RDNAInitState.STARTED;
            int result = sdkInstance.jniInitialize(agentInfo, host, port, cipherSpec, cipherSalt, proxy, certificate,
                    dnsIp, level.intValue, 0, 1, 1);
            if (result == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue) {
                // Read again because a failing status handler during the native call may already
                // have set sdkState to null.
                SdkInitState state = this.sdkState;
                if (state != null) {
                    state.initialized = true;
                    state.initState = RDNA.RDNAInitState.COMPLETED;
                }
                return result;
            }
            // On failure: stop ThreatManager, mark the state COMPLETED so a retry is not refused
            // as in progress, then drop the session.
            ThreatManager.init(this.sdkState).shutdown();
            SdkInitState state = this.sdkState;
            if (state != null) {
                state.initState = RDNA.RDNAInitState.COMPLETED;
            }
            this.sdkState = null;
            return result;
        } catch (Exception ex) {
            // An exception leaves sdkState in place but marks it COMPLETED, so the next initialize
            // passes the in-progress check.
            SdkInitState state = this.sdkState;
            if (state != null) {
                state.initState = RDNA.RDNAInitState.COMPLETED;
            }
            return toErrorId(ex).intValue;
        }
    }

    /**
     * The port must be from 1 to 65536 here; 0, which initialize accepts, is rejected.
     */
    @Override
    public final RDNA.RDNAStatus getServiceByHostAndPort(String host, int port) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (host == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST;
            } else if (host.trim().isEmpty()) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST;
            } else {
                if (port > 0 && port <= 65536) {
                    WrapperImpl$RDNACoreResult result = jniGetServiceByHostAndPort(host, port);
                    return new RDNA.RDNAStatus<>(result.errorCode, (RDNA.RDNAService[]) result.value);
                }
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_PORTNUM;
            }
            return new RDNA.RDNAStatus<>(err.intValue, null);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * Needs a non-blank service name, like stopService.
     */
    @Override
    public final int startService(RDNA.RDNAService service) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (service != null && service.getServiceName() != null && !service.getServiceName().trim().isEmpty()) {
                return jniServiceStart(service);
            }
            return RDNA.RDNAErrorID.RDNA_ERR_INVALID_SERVICE_NAME.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Resumes from saved bytes. It checks the library, a non-empty saved context, a non-null
     * holder and its Context. Unlike initialize, it needs no current activity and does not check
     * for an initialize in progress. On success the session flag is set; on failure ThreatManager
     * stops and sdkState is dropped. Passes 0 and 1 for wrapperType and jsonMode.
     */
    @Override
    public final int initializeFromBytes(byte[] savedContext, RDNA.RDNAProxySettings proxySettings,
            RDNA.RDNALoggingLevel loggingLevel, Object jsonConfig, ContextHolder ownerInfo) {
        try {
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (!nativeLibLoaded) {
                err = RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED;
            } else if (savedContext == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_SAVED_CONTEXT;
            } else if (savedContext.length <= 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_SAVED_CONTEXT;
            } else if (ownerInfo == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_NULL_CALLBACKS;
            } else if (ownerInfo.getContext() == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_DEVICE_CONTEXT;
            } else {
                err = none;
            }
            initialized = true;
            if (err != none) {
                return err.intValue;
            }
            RDNA.RDNAProxySettings proxy = getProxySettings(proxySettings);
            if (proxy != null) {
                String proxyHNIP = proxy.proxyHNIP;
                if (proxyHNIP == null || proxyHNIP.trim().isEmpty()) {
                    proxy.proxyHNIP = null;
                }
                int proxyPort = proxy.proxyPort;
                if (proxyPort < 0 || 65536 < proxyPort) {
                    proxy.proxyPort = 0;
                }
            }
            WrapperImpl sdkInstance = (WrapperImpl) RDNABridge.getInstance();
            sdkState = new SdkInitState(ownerInfo, jsonConfig);
            int result = sdkInstance.jniResumeRuntime(savedContext, proxy,
                    (loggingLevel == null ? RDNA.RDNALoggingLevel.RDNA_NO_LOGS : loggingLevel).intValue, 0, 1);
            if (result == none.intValue) {
                sdkState.initialized = true;
                return result;
            }
            ThreatManager.init(sdkState).shutdown();
            sdkState = null;
            return result;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Forwards the notification query unchanged to jniGetNotifications.
     */
    @Override
    public final int setServerConfig(int recordCount, String enterpriseId, int startIndex, String startDate,
            String endDate) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return jniGetNotifications(recordCount, enterpriseId, startIndex, startDate, endDate);
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Uses the same validation as encryptDataPacket before native decryption.
     */
    @Override
    public final RDNA.RDNAStatus decryptDataPacket(int privacyScope, String cipherSpec, byte[] cipherSalt,
            byte[] data) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            RDNA.RDNAErrorID err;
            if (data == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_CIPHERTEXT_EMPTY;
            } else if (data.length <= 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_CIPHERTEXT_EMPTY;
            } else if (privacyScope == 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS;
            } else {
                err = none;
            }
            if (err != none) {
                return new RDNA.RDNAStatus<>(err.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniDecryptDataPacket(data, privacyScope, cipherSpec, cipherSalt);
            return new RDNA.RDNAStatus<>(result.errorCode, (byte[]) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * A null or blank response gives RDNA_ERR_INVALID_HTTP_RESPONSE, and a scope of 0 gives
     * RDNA_ERR_INVALID_ARGS.
     */
    @Override
    public final RDNA.RDNAStatus decryptHttpResponse(int privacyScope, String cipherSpec, byte[] cipherSalt,
            String response) {
        try {
            RDNA.RDNAErrorID none = RDNA.RDNAErrorID.RDNA_ERR_NONE;
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            RDNA.RDNAErrorID err;
            if (response == null) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_RESPONSE;
            } else if (response.trim().isEmpty()) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_RESPONSE;
            } else if (privacyScope == 0) {
                err = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS;
            } else {
                err = none;
            }
            if (err != none) {
                return new RDNA.RDNAStatus<>(err.intValue, null);
            }
            WrapperImpl$RDNACoreResult result = jniDecryptHttpResponse(response, privacyScope, cipherSpec, cipherSalt);
            return new RDNA.RDNAStatus<>(result.errorCode, (String) result.value);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * A native failure returns "[]" rather than null, so callers always get a JSON array string.
     */
    @Override
    public final String getThreatsJson(RDNA.RDNAThreat[] threats) {
        try {
            return jniGetThreats(threats);
        } catch (Exception ex) {
            return new JSONArray().toString();
        }
    }

    /**
     * The user id is checked before the devices, and an empty array gives
     * RDNA_ERR_DEVICE_DETAILS_EMPTY. The devices are serialised to one string by RdnaJsonCodec.
     */
    @Override
    public final int updateDeviceDetails(String userId, RDNA.RDNADeviceDetails[] devices) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            if (userId != null && !userId.isEmpty()) {
                if (devices != null && devices.length != 0) {
                    return jniUpdateDeviceDetails(userId, RdnaJsonCodec.serializeDeviceDetails(devices));
                }
                return RDNA.RDNAErrorID.RDNA_ERR_DEVICE_DETAILS_EMPTY.intValue;
            }
            return RDNA.RDNAErrorID.RDNA_ERR_USERID_EMPTY.intValue;
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Forwards the history query filters unchanged.
     */
    @Override
    public final int getNotificationHistoryCount(int recordCount, String enterpriseId, int startIndex,
            String startDate, String endDate, String notificationStatus, String actionPerformed,
            String keywordSearch, String deviceId) {
        try {
            if (!isInitialized()) {
                return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
            }
            return jniGetNotificationHistory(recordCount, enterpriseId, startIndex, startDate, endDate,
                    notificationStatus, actionPerformed, keywordSearch, deviceId);
        } catch (Exception ex) {
            return toErrorId(ex).intValue;
        }
    }

    /**
     * Returns RDNA_ERR_INVALID_ARGS for a null request, a null URL or method, an empty URL, or
     * null callbacks. The request and callbacks travel with the connection in a
     * WrapperImpl$RDNAHttpContext. The status result is the request id the native call returns.
     */
    @Override
    public final RDNA.RDNAStatus sendHttpRequest(RDNA.RDNAHTTPRequest request, RDNA.RDNAHTTPCallbacks callbacks) {
        try {
            if (!isInitialized()) {
                return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue, null);
            }
            int errorCode;
            Integer requestId;
            if (request == null) {
                errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
                requestId = null;
            } else if (request.getUrl() == null) {
                errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
                requestId = null;
            } else if (request.getMethod() == null) {
                errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
                requestId = null;
            } else if (request.getUrl().length() == 0) {
                errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
                requestId = null;
            } else if (callbacks != null) {
                // Headers are flattened into key/value pairs
                String[] headers;
                // Headers become a flat array of key then value: {Accept: x, Y: z} gives
                // ["Accept", "x", "Y", "z"], in the map's iteration order. No headers sends null,
                // not an empty array.
                if (request.getHeaders() != null && request.getHeaders().size() > 0) {
                    headers = new String[request.getHeaders().size() << 1];
                    Iterator<Map.Entry<String, String>> iterator = request.getHeaders().entrySet().iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        headers[index] = entry.getKey();
                        headers[index + 1] = entry.getValue();
                        index += 2;
                    }
                } else {
                    headers = null;
                }
                WrapperImpl$RDNACoreResult result = jniOpenHttpConnection(request.getMethod().intValue,
                        request.getUrl(), headers, request.getBody(), new WrapperImpl$RDNAHttpContext(request, callbacks));
                requestId = (Integer) result.value;
                errorCode = result.errorCode;
            } else {
                errorCode = RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
                requestId = null;
            }
            return new RDNA.RDNAStatus<>(errorCode, requestId);
        } catch (Exception ex) {
            return new RDNA.RDNAStatus<>(toErrorId(ex).intValue, null);
        }
    }

    /**
     * No session check; the answers and mode go straight to native code.
     */
    @Override
    public final RDNA.RDNAError setSecretQuestionAnswer(RDNA.RDNASecretQuestionAnswer[] answers, int challengeMode) {
        try {
            return lookupError(jniSetSecretQuestionAnswer(answers, challengeMode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Activates using the code once a session exists.
     */
    @Override
    public final RDNA.RDNAError activateUsing(String activationCode) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniActivateUsing(activationCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The boolean reaches native code as the string "true" or "false".
     */
    @Override
    public final RDNA.RDNAError performVerifyAuth(boolean status) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniPerformVerifyAuth(String.valueOf(status)));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Falls back to the new-device activation flow.
     */
    @Override
    public final RDNA.RDNAError fallbackNewDeviceActivationFlow() {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniFallbackNewDeviceActivationFlow());
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Passes the recovery mode and value through unchanged.
     */
    @Override
    public final RDNA.RDNAError forgotLoginId(String recoveryMode, String recoveryValue) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniForgotLoginID(recoveryMode, recoveryValue));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Unless the config is download-only, reads a page of threat logs starting at startIndex,
     * together with the total count. The page is serialised through native code into a JSON string
     * carried in the returned status, with a "Success" error object. Download-only returns an
     * empty page with count 0. Without the library it returns RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED.
     * sdkState and its threatConfig must be set.
     */
    @Override
    public final RDNA.RDNAStatus getPermissionStatus(Context context, int startIndex, int maxLogs) {
        boolean libLoaded = WrapperImpl.nativeLibLoaded;
        String logsJson = null;
        if (libLoaded) {
            RDNA.RDNAStatus status;
            if (!sdkState.threatConfig.downloadOnly) {
                LogLevel logLevel = LogLevel.LOG_I;
                RDNA.RDNAThreatLog[] logs = SecurityThreatLogDb.getInstance(context).getThreatLogs(startIndex, maxLogs);
                int count = SecurityThreatLogDb.getInstance(context).getThreatCount();
                RDNA.RDNAError error = new RDNA.RDNAError(0, 0, "Success");
                RDNA.RDNAThreatLogDetails details = new RDNA.RDNAThreatLogDetails(count, startIndex, logs);
                status = new RDNA.RDNAStatus<>(error.getShortErrorCode(), details);
                status.setErrorObj(error);
                if (sdkState == null) {
                    try {
                        SQLiteDatabase.releaseMemory();
                    } catch (Exception ex) {
                        LogLevel logLevel2 = LogLevel.LOG_I;
                        ex.getMessage();
                        LogLevel logLevel3 = LogLevel.LOG_I;
                    }
                }
            } else {
                LogLevel logLevel = LogLevel.LOG_I;
                RDNA.RDNAThreatLog[] logs = new RDNA.RDNAThreatLog[0];
                RDNA.RDNAError error = new RDNA.RDNAError(0, 0, "Success");
                RDNA.RDNAThreatLogDetails details = new RDNA.RDNAThreatLogDetails(0, startIndex, logs);
                status = new RDNA.RDNAStatus<>(error.getShortErrorCode(), details);
                status.setErrorObj(error);
            }
            if (status.getResult() != null) {
                RDNA.RDNAThreatLogDetails details = (RDNA.RDNAThreatLogDetails) status.getResult();
                logsJson = jniGetThreatsLogs(details.getThreatLogs(), details.getStartIndex(),
                        details.getTotalLogsCount());
            }
            RDNA.RDNAStatus jsonStatus = new RDNA.RDNAStatus<>(status.getErrorCode(), logsJson);
            jsonStatus.setErrorObj(status.getErrorObj());
            return jsonStatus;
        }
        return new RDNA.RDNAStatus<>(RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED.intValue, null);
    }

    /**
     * The architecture error is built in Java because its cause is a missing native library; every
     * other code goes to jniGetErrorStruct. If that call throws, the result has
     * RDNA_ERR_GENERIC_ERROR as both codes and the message "Something went wrong please try
     * again".
     */
    @Override
    public final RDNA.RDNAError lookupError(int errorCode) {
        try {
            RDNA.RDNAErrorID notSupported = RDNA.RDNAErrorID.RDNA_ERR_ARCHITECTURE_NOT_SUPPORTED;
            int notSupportedCode = notSupported.intValue;
            if (errorCode == notSupportedCode) {
                return new RDNA.RDNAError(notSupportedCode, notSupportedCode, getMessageForError(notSupported));
            }
            return jniGetErrorStruct(errorCode);
        } catch (Exception ex) {
            return new RDNA.RDNAError(toErrorId(ex).intValue, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue,
                    getMessageForError(toErrorId(ex)));
        }
    }

    /**
     * Returns "" when native serialisation throws.
     */
    @Override
    public final String getFormattedMessage(int statusCode, int errorCode, String response, String statusMessage) {
        String formatted = "";
        try {
            formatted = jniGenerateSerializedErrorResponse(response, statusCode, statusMessage, errorCode);
        } catch (Exception ex) {}
        return formatted;
    }

    /**
     * Null arguments leave their stage unchanged. When the static initialized flag is set, the
     * non-null stages are sent to the app as JSON of enum names, for example
     * {"initializeStatus":"STARTED"}; a JSON error sends null. sdkState must be non-null, or this
     * throws.
     */
    public final void updateInitProgress(RDNA.RDNAInitState appState, RDNA.RDNAInitState systemState,
            RDNA.RDNAInitState networkState, RDNA.RDNAInitState initializeState) {
        LogLevel logLevel = LogLevel.LOG_I;
        if (appState != null) {
            this.sdkState.progressStatus.setAppThreatCheckStatus(appState);
        }
        if (systemState != null) {
            this.sdkState.progressStatus.setSystemThreatCheckStatus(systemState);
        }
        if (networkState != null) {
            this.sdkState.progressStatus.setNetworkThreatCheckStatus(networkState);
        }
        if (initializeState != null) {
            this.sdkState.progressStatus.setInitializeStatus(initializeState);
        }
        if (initialized) {
            SdkInitState state = this.sdkState;
            ContextHolder owner = state.owner;
            RDNA.RDNAInitProgressStatus progress = state.progressStatus;
            String progressJson;
            try {
                JSONObject object = new JSONObject();
                if (progress != null) {
                    if (progress.getSystemThreatCheckStatus() != null) {
                        object.put("systemThreatCheckStatus", progress.getSystemThreatCheckStatus().name());
                    }
                    if (progress.getAppThreatCheckStatus() != null) {
                        object.put("appThreatCheckStatus", progress.getAppThreatCheckStatus().name());
                    }
                    if (progress.getNetworkThreatCheckStatus() != null) {
                        object.put("networkThreatCheckStatus", progress.getNetworkThreatCheckStatus().name());
                    }
                    if (progress.getInitializeStatus() != null) {
                        object.put("initializeStatus", progress.getInitializeStatus().name());
                    }
                }
                progressJson = object.toString();
            } catch (JSONException ex) {
                LogLevel logLevel2 = LogLevel.LOG_I;
                ex.getMessage();
                progressJson = null;
            }
            owner.engine.callbacks.onInitializeProgress(progressJson);
            return;
        }
        SdkInitState state = this.sdkState;
        ContextHolder owner = state.owner;
        RDNA.RDNAInitProgressStatus progress = state.progressStatus;
    }

    /**
     * Every exception, and null, maps to RDNA_ERR_GENERIC_ERROR. The exception is not kept, so
     * callers cannot tell failures apart by their code.
     */
    public static RDNA.RDNAErrorID toErrorId(Exception ex) {
        if (ex != null) {
            LogLevel logLevel = LogLevel.LOG_I;
            ex.getMessage();
        } else {
            LogLevel logLevel = LogLevel.LOG_I;
        }
        return RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR;
    }

    /**
     * The boolean is sent as 1 or 0 along with the auth type.
     */
    @Override
    public final RDNA.RDNAError manageDeviceAuthenticationModes(boolean enable, int authType) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniManageDeviceAuthenticationModes(enable ? 1 : 0, authType));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * RDNA_LDA_BIOMETRIC is sent as RDNA_LDA_FINGERPRINT, and other capabilities pass unchanged. A
     * null mode or capabilities throws and becomes the generic error.
     */
    @Override
    public final RDNA.RDNAError setUserConsentForLda(boolean consent, RDNA.RDNAChallengeOpMode mode,
            RDNA.RDNALDACapabilities capabilities) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            RDNA.RDNALDACapabilities mapped = capabilities == RDNA.RDNALDACapabilities.RDNA_LDA_BIOMETRIC
                    ? RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT : capabilities;
            return lookupError(jniSetUserConsentForLDA(consent ? 1 : 0, mode.intValue, mapped.intValue));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Sends the payload, the auth level and authenticator intValues, and the reason.
     */
    @Override
    public final RDNA.RDNAError authenticateUserAndSignData(String payload, RDNA.RDNAAuthLevel authLevel,
            RDNA.RDNAAuthenticatorType authenticatorType, String reason) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniAuthenticateUserAndSignData(payload, authLevel.intValue, authenticatorType.intValue,
                    reason));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Sends the server biometric data, with errorCode and statusCode last.
     */
    @Override
    public final RDNA.RDNAError submitServerBiometricAuthenticationData(int challengeMode, String data,
            String extra, int errorCode, int statusCode) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            LogLevel logLevel = LogLevel.LOG_I;
            return lookupError(jniSubmitServerBiometricAuthenticationData(challengeMode, data, extra, errorCode,
                    statusCode));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The mode is fixed to RDNA_IDV_BIO_OPT_IN, whatever the caller's flow.
     */
    @Override
    public final RDNA.RDNAError setIdvBiometricOptInResponse(int errorCode, String response, String extra) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniSetIDVBiometricOptInResponse(RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_IN.intValue,
                    errorCode, response, extra));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * Native code turns the status and progress into the payload passed to
     * onDatabaseDownloadProgress.
     */
    @Override
    public final RDNA.RDNAError notifyDownloadProgress(RDNA.RDNAIDVDownloadStatus status, String progress) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniDownloadProgress(status.intVal, progress);
                sdkState.owner.engine.idvCallbacks.onDatabaseDownloadProgress(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * The payload's error is chosen before the try, so an exception from the native call for a
     * nonzero errorCode reaches the caller. Use case RDNA_IDV_POSTLOGIN_KYC is formatted by
     * getFormattedMessage and delivered as an activated-customer KYC response. Any other use case
     * goes through jniAgentKycResponse to onIDVAgentKYCResponse. A null useCase on the live path
     * throws and becomes the generic error.
     */
    @Override
    public final RDNA.RDNAError sendKycResponse(int challengeMode, int errorCode, RDNA.RDNARequestStatus status,
            String response, String agentInfo, String useCase, String transactionId) {
        RDNA.RDNAError error;
        if (!isInitialized()) {
            error = lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
        } else if (errorCode == 0) {
            error = lookupError(RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue);
        } else {
            int fetchResult = jniFetchTransactionIDForUseCase(errorCode, transactionId, "", useCase, agentInfo, "");
            LogLevel logLevel = LogLevel.LOG_I;
            error = lookupError(fetchResult);
        }
        Exception failure;
        try {
            if (!initialized) {
                if (useCase.equals("RDNA_IDV_POSTLOGIN_KYC")) {
                    ContextHolder owner = sdkState.owner;
                } else {
                    ContextHolder owner = sdkState.owner;
                }
            } else if (useCase.equals("RDNA_IDV_POSTLOGIN_KYC")) {
                RDNABridge bridge = RDNABridge.getInstance();
                int statusCode = status.getStatusCode();
                String statusMessage = status.getStatusMessage();
                String payload = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), response,
                        statusMessage);
                sdkState.owner.engine.idvCallbacks.onIDVActivatedCustomerKYCResponse(payload);
            } else {
                String payload = jniAgentKycResponse(response, agentInfo, challengeMode, error.getLongErrorCode(),
                        status.getStatusCode(), status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVAgentKYCResponse(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Unlike its siblings, it returns lookupError(0) only from the live path. When the static flag
     * is clear, failure stays null, and toErrorId(null) still yields the generic error.
     */
    @Override
    public final RDNA.RDNAError requestIdvDocumentScanProcessStartConfirmation(RDNA.RDNAIDVWorkflow workflow) {
        Exception failure;
        try {
            if (initialized) {
                String payload = jniIDVWorkflow(workflow.intValue);
                sdkState.owner.engine.idvCallbacks.getIDVDocumentScanProcessStartConfirmation(payload);
                return lookupError(0);
            }
            ContextHolder owner = sdkState.owner;
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return lookupError(toErrorId(failure).intValue);
    }

    /**
     * The payload is {"idvWorkflowMode": w, "palmTypes": [p0, p1]}, built from the first two list
     * entries. For example, workflow 2 with palms 0 and 1 gives
     * {"idvWorkflowMode":2,"palmTypes":[0,1]}. A list with fewer than two entries leaves the
     * payload "". With the static flag clear, the method breaks out of the block and returns
     * success.
     */
    @Override
    public final RDNA.RDNAError requestIdvPalmVeinProcessStartConfirmation(RDNA.RDNAIDVWorkflow workflow,
            ArrayList palmTypes) {
        palmFlow: {
            String payload;
            try {
                if (!initialized) {
                    ContextHolder owner = sdkState.owner;
                    break palmFlow;
                }
                payload = "";
            } catch (Exception ex) {
                return lookupError(toErrorId(ex).intValue);
            }
            try {
                JSONObject object = new JSONObject();
                object.put("idvWorkflowMode", workflow.intValue);
                JSONArray array = new JSONArray();
                array.put(((RDNA.RDNAIDVPalmTypes) palmTypes.get(0)).intVal);
                array.put(((RDNA.RDNAIDVPalmTypes) palmTypes.get(1)).intVal);
                object.put("palmTypes", array);
                payload = object.toString();
            } catch (Exception ex) {}
            try {
                sdkState.owner.engine.idvCallbacks.getIDVPalmVeinBiometricProcessStartConfirmation(payload);
            } catch (Exception ex) {
                return lookupError(toErrorId(ex).intValue);
            }
        }
        return lookupError(0);
    }

    /**
     * Delivers the mode-tagged response to getIDVConfirmDocumentDetails when the static flag is
     * set.
     */
    @Override
    public final RDNA.RDNAError requestIdvConfirmDocumentDetails(int challengeMode, String response) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniIDVResponseWithChallengeMode(response, challengeMode);
                sdkState.owner.engine.idvCallbacks.getIDVConfirmDocumentDetails(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Native code builds the agent KYC payload from the response, agent info, mode, the error's
     * long code and the status fields.
     */
    @Override
    public final RDNA.RDNAError sendAgentKycResponse(String response, String agentInfo, int challengeMode,
            RDNA.RDNARequestStatus status, RDNA.RDNAError error) {
        Exception failure;
        try {
            if (!initialized) {
                ContextHolder owner = sdkState.owner;
            } else {
                String payload = jniAgentKycResponse(response, agentInfo, challengeMode, error.getLongErrorCode(),
                        status.getStatusCode(), status.getStatusMessage());
                sdkState.owner.engine.idvCallbacks.onIDVAgentKYCResponse(payload);
            }
            failure = null;
        } catch (Exception ex) {
            failure = ex;
        }
        return failure == null ? lookupError(0) : lookupError(toErrorId(failure).intValue);
    }

    /**
     * Forwards all enrollment fields unchanged once a session exists.
     */
    @Override
    public final RDNA.RDNAError enrollUser(String userId, String firstName, String lastName, String email,
            String mobileNumber, String extraInfo) {
        try {
            if (!isInitialized()) {
                return lookupError(RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
            return lookupError(jniEnrollUser(userId, firstName, lastName, email, mobileNumber, extraInfo));
        } catch (Exception ex) {
            return lookupError(toErrorId(ex).intValue);
        }
    }

    /**
     * The native entry points are resolved from loaded native code; calling one when
     * nativeLibLoaded is false throws UnsatisfiedLinkError. The int results are error codes that
     * callers pass to lookupError or return directly.
     */
    private native int jniActivateUsing(String activationCode);

    private native int jniAddAlternateLoginID(String loginId);

    private native String jniAdditionalDocumentScanResponse(String response, int challengeMode, String documentData,
            int errorCode, int statusCode, String statusMessage);

    private native String jniAgentKycResponse(String response, String agentInfo, int challengeMode, int errorCode,
            int statusCode, String statusMessage);

    private native int jniAuthenticateUserAndSignData(String payload, int authLevel, int authenticatorType,
            String reason);

    private native int jniCheckChallenge(String challenges, String userId);

    private native int jniCheckIDVUserBiometricTemplateStatus();

    private native int jniCreatePrivacyStream(int streamType, int privacyScope, String cipherSpec, String cipherSalt,
            int maxBlockSize, int activityType, int callbackIndex);

    private native WrapperImpl$RDNACoreResult jniDecryptDataPacket(byte[] data, int privacyScope, String cipherSpec,
            byte[] cipherSalt);

    private native WrapperImpl$RDNACoreResult jniDecryptHttpResponse(String response, int privacyScope,
            String cipherSpec, byte[] cipherSalt);

    private native int jniDeleteLoginID(String loginId);

    private native int jniDestroy(int handle, int streamId);

    private native String jniDownloadProgress(int status, String progress);

    private native int jniEditLoginID(String oldLoginId, String newLoginId);

    private native WrapperImpl$RDNACoreResult jniEncryptDataPacket(byte[] data, int privacyScope, String cipherSpec,
            byte[] cipherSalt);

    private native WrapperImpl$RDNACoreResult jniEncryptHttpRequest(String request, int privacyScope,
            String cipherSpec, byte[] cipherSalt);

    private native int jniEndStream(int handle, int streamId);

    private native int jniEnrollUser(String userId, String firstName, String lastName, String email,
            String mobileNumber, String extraInfo);

    private native int jniFallbackNewDeviceActivationFlow();

    /**
     * Shared by the KYC, palm, IDV database and use-case paths. Parameter order: statusCode,
     * transactionId, reason, useCase, agentInfo, response.
     */
    private native int jniFetchTransactionIDForUseCase(int statusCode, String transactionId, String reason,
            String useCase, String agentInfo, String response);

    private native int jniForgotLoginID(String recoveryMode, String recoveryValue);

    private native int jniForgotPassword();

    private native int jniForgotPasswordByUserID(String userId);

    private native String jniGenerateSerializedErrorResponse(String response, int statusCode, String statusMessage,
            int errorCode);

    private native int jniGenerateTOTP(String userId);

    private native String jniGeneratetKey(String seed);

    private native WrapperImpl$RDNACoreResult jniGetAgentIDInfo();

    private native int jniGetAllChallenges(String userId);

    private native WrapperImpl$RDNACoreResult jniGetAllServices();

    private native int jniGetConfig(String userId);

    private native WrapperImpl$RDNACoreResult jniGetDefaultCipherSalt();

    private native WrapperImpl$RDNACoreResult jniGetDefaultCipherSpec();

    private native WrapperImpl$RDNACoreResult jniGetDeviceAuthenticationDetails();

    private native WrapperImpl$RDNACoreResult jniGetDeviceID();

    public static native int jniGetErrorInfo(int errorCode);

    /**
     * lookupError's source of error structs for every code except the architecture error.
     */
    private native RDNA.RDNAError jniGetErrorStruct(int errorCode);

    private native int jniGetNotificationHistory(int recordCount, String enterpriseId, int startIndex,
            String startDate, String endDate, String notificationStatus, String actionPerformed,
            String keywordSearch, String deviceId);

    private native int jniGetNotifications(int recordCount, String enterpriseId, int startIndex, String startDate,
            String endDate);

    private native int jniGetPostLoginChallenges(String userId, String useCaseName);

    private native WrapperImpl$RDNACoreResult jniGetPrivacyScope(int handle, int streamId);

    private native int jniGetRegisteredDeviceDetails(String userId);

    private native int jniGetRegisteredLoginIDs();

    private native int jniGetReportThreatConsent();

    private static native String jniGetSDKVersion();

    private native WrapperImpl$RDNACoreResult jniGetServiceByHostAndPort(String host, int port);

    private native WrapperImpl$RDNACoreResult jniGetServiceByName(String serviceName);

    private native WrapperImpl$RDNACoreResult jniGetSessionId();

    private native WrapperImpl$RDNACoreResult jniGetStreamActivityType(int handle, int streamId);

    private native String jniGetThreats(RDNA.RDNAThreat[] threats);

    private native String jniGetThreatsLogs(RDNA.RDNAThreatLog[] logs, int startIndex, int totalCount);

    private native String jniGetThreatsLogsForShipping(RDNAThreatShippingLogs[] logs);

    private native byte[] jniGetValue(int key);

    private native String jniIDVPalmVerifyResponse(String response, int errorCode, int statusCode,
            String statusMessage);

    private native String jniIDVResponseWithChallengeMode(String response, int challengeMode);

    private native String jniIDVWorkflow(int workflow);

    /**
     * initialize passes 0, 1, 1 for the last three parameters.
     */
    private native int jniInitialize(String agentInfo, String host, int port, String cipherSpec, String cipherSalt,
            RDNA.RDNAProxySettings proxySettings, RDNA.RDNASSLCertificate certificate, String[] dnsServers,
            int logLevel, int wrapperType, int jsonMode, int threatChecksEnabled);

    private native int jniInitiateIDVBiometricOptIn(int challengeMode);

    private native int jniInitiateIDVBiometricOptOut(int challengeMode);

    private native int jniInitiateIDVServerBiometricAuthentication(String reason, int challengeMode);

    private native int jniInitiateUpdateFlowForCredential(String credentialType);

    /**
     * isTOTPContextValid treats a return value of 1 as valid.
     */
    private native int jniIsTOTContextValid();

    private native int jniLogOff(String userId);

    private native int jniManageDeviceAuthenticationModes(int enable, int authType);

    /**
     * sendHttpRequest reads the result value as the Integer request id.
     */
    private native WrapperImpl$RDNACoreResult jniOpenHttpConnection(int method, String url, String[] headers,
            byte[] body, WrapperImpl$RDNAHttpContext httpContext);

    /**
     * getAppStatus reads the value as byte[].
     */
    private native WrapperImpl$RDNACoreResult jniPauseRuntime();

    private native int jniPerformVerifyAuth(String status);

    private native int jniRecordTransactionIDForUseCase(String transactionData);

    private native int jniRequestNewAccessToken(String reason);

    private native int jniResendActivationCode();

    private native int jniResetAuthState();

    private native int jniResetAuthenticateUserAndSignDataState();

    private native int jniResetBlockedUserAccount();

    private native int jniResetChallenge();

    private native int jniResumeRuntime(byte[] savedContext, RDNA.RDNAProxySettings proxySettings, int logLevel,
            int wrapperType, int jsonMode);

    private native int jniServiceAccessStartAll();

    private native int jniServiceAccessStopAll();

    private native int jniServiceStart(RDNA.RDNAService service);

    private native int jniServiceStop(RDNA.RDNAService service);

    private native int jniSetActivationCode(String activationCode);

    private native int jniSetBioLocalAuthStatus(int objectIndex, String userId, int capability, int status);

    private native int jniSetCustomChallengeResponse(String response);

    private native int jniSetDeviceName(String deviceName);

    private native int jniSetEmailOTP(String otp);

    private native int jniSetIDVBiometricOptInConsent(String response, int challengeMode);

    private native int jniSetIDVBiometricOptInResponse(int challengeMode, int errorCode, String response,
            String extra);

    private native int jniSetIDVDataForKYC(int challengeMode, String response, int errorCode, String extra);

    private native int jniSetIDVDocScanData(int challengeMode, String response, String extra, int errorCode);

    private native int jniSetIDVSelfieConfirmation(String response, int challengeMode);

    private native int jniSetIDVSelfieData(int challengeMode, String response, String extra, int errorCode);

    private native int jniSetPassword(String password, int challengeMode);

    private native int jniSetPatternAuthStatus(int objectIndex, String userId, int status);

    private native int jniSetSMSOTP(String otp);

    private native int jniSetSecretQuestionAnswer(RDNA.RDNASecretQuestionAnswer[] answers, int challengeMode);

    private native int jniSetTOTPBioLocalAuthStatus(int objectIndex, String userId, int capability);

    private native int jniSetTOTPPassword(String password);

    private native int jniSetTOTPPatternAuthStatus(int objectIndex, String userId);

    private native int jniSetUser(String userId);

    private native int jniSetUserConsentForLDA(int consent, int challengeMode, int capability);

    private native int jniSubmitIDVSelfieBiometricTemplate(int challengeMode, String template, String extra,
            int errorCode);

    private native int jniSubmitServerBiometricAuthenticationData(int challengeMode, String data, String extra,
            int errorCode, int statusCode);

    private native int jniTerminate();

    private native int jniUpdateChallenges(String challenges, String userId);

    private native int jniUpdateDeviceDetails(String userId, String devices);

    private native int jniUpdateNotification(String notificationId, String action);

    private native int jniUpdatePassword(String currentPassword, String newPassword, int challengeMode);

    private native int jniUpdatePattern(int objectIndex, String userId, String pattern, int status);

    private native int jniWriteDataIntoStream(int handle, int streamId, int length, byte[] data);

    /**
     * fetchRegisteredTotpUsers casts the result value to String[].
     */
    public native WrapperImpl$RDNACoreResult jniFetchRegisteredTOTPUsers();
}
