/*
 * Implements the RDNA API by forwarding each call to the RDNABridge singleton held in engine and
 * reshaping the result for the caller. Most String methods get an int code or an RDNAError from
 * the bridge and return RdnaJsonCodec.serializeError of it; int codes are first turned into an
 * RDNAError by engine.lookupError. Two IDV getters use buildErrorResponse instead. Most RDNAStatus
 * methods pass the bridge's status through attachErrorDetails, which sets the error object
 * matching its code. Service, device detail, threat and TOTP calls convert between JSON text and
 * SDK objects. Threat and IDV calls cast the bridge to WrapperImpl to reach its sdkState, which
 * they hand to ThreatProcessor, IdvCallDispatcher or ResponseDispatcher.
 */
package com.norvirex.rdna;

import android.content.Context;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.util.AbstractCollection;
import java.util.ArrayList;

import app.security.CryptoUtil;
import app.security.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RDNA implementation that forwards API calls to {@link RDNABridge} and
 * converts the results with {@link RdnaJsonCodec}.
 */
public final class RDNAImpl extends RDNA {

    /**
     * Built once with this instance and final, so the same adapter object is registered with the
     * engine by both Initialize and resumeRuntime, in place of the app's own callbacks.
     */
    public final ContextHolder callbackAdapter = new ContextHolder(this);
    /**
     * Set to the bridge singleton at construction and reassigned to it in Initialize. The threat
     * and IDV methods cast this bridge to WrapperImpl, so they need it to be a WrapperImpl
     * instance.
     */
    public RDNABridge engine = RDNABridge.getInstance();
    /**
     * Stored by Initialize only after its two checks pass, and by resumeRuntime with no checks at
     * all.
     */
    public RDNACallbacks callbacks;
    /**
     * Replaced on every setIDVCallback call; a null argument is stored as given.
     */
    public RDNAIDVCallbacks idvCallbacks;

    // ======================== SDK Lifecycle ========================

    /**
     * Terminates the RDNA SDK.
     */
    @Override
    public final String terminate() {
        // The bridge's int result goes through lookupError before serializing. The same two-step
        // pattern is used by every method here that receives an int code.
        int code = engine.terminate();
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Initializes the RDNA SDK with the given configuration.
     * Fails if the SDK is already initialized or no callbacks are given.
     */
    @Override
    public final String Initialize(String baseUrl, RDNACallbacks callbacks, String accessKey,
                                   int timeoutDuration, String appId, String authHeader,
                                   String proxyConfig, RDNASSLCertificate certificate,
                                   String[] logPaths, RDNALoggingLevel loggingLevel,
                                   Object parentActivity) {
        // The engine field already holds the bridge, so calls made before Initialize reach its
        // session check and report RDNA_ERR_INVALID_CONTEXT.
        this.engine = RDNABridge.getInstance();

        // This check runs before the null-callback check. A second Initialize therefore reports
        // already-initialized even when callbacks is null, and the callbacks stored earlier are
        // kept.
        if (engine.isInitialized()) {
            return RdnaJsonCodec.serializeError(
                engine.lookupError(RDNAErrorID.RDNA_ERR_RDNA_ALREADY_INITIALIZED.intValue));
        }

        // Rejected before anything is stored, so engine.initialize is not called and the callbacks
        // field keeps its earlier value.
        if (callbacks == null) {
            return RdnaJsonCodec.serializeError(
                engine.lookupError(RDNAErrorID.RDNA_ERR_NULL_CALLBACKS.intValue));
        }

        // Stored before engine.initialize runs, so the field holds these callbacks even when the
        // engine returns an error code.
        this.callbacks = callbacks;

        // The proxy string is parsed here by RdnaJsonCodec before the engine sees it. The engine
        // receives callbackAdapter, not the app's callbacks object.
        int code = engine.initialize(baseUrl, accessKey, timeoutDuration, appId, authHeader,
                                     RdnaJsonCodec.parseProxySettings(proxyConfig), certificate,
                                     logPaths, loggingLevel, parentActivity, callbackAdapter);

        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== Security ========================

    /**
     * Encrypts data packets to be sent out using the SDK key.
     */
    @Override
    public final RDNAStatus encryptDataPacket(int ivOff, String cipherSpec, byte[] input,
                                               byte[] salt) {
        // The packet variants take a byte[] salt and call their own bridge methods. The HTTP
        // variants below take a String salt instead.
        return attachErrorDetails(engine.encryptDataPacket(ivOff, cipherSpec, input, salt));
    }

    /**
     * Decrypts data packets received from server using SDK key.
     */
    @Override
    public final RDNAStatus decryptDataPacket(int ivOff, String cipherSpec, byte[] input,
                                               byte[] salt) {
        return attachErrorDetails(engine.decryptDataPacket(ivOff, cipherSpec, input, salt));
    }

    /**
     * Encrypts data to be sent out using current authenticated session key.
     */
    @Override
    public final RDNAStatus encryptHttpRequest(int ivOff, String cipherSpec, byte[] input,
                                                String salt) {
        // encryptHttpRequest forwards to engine.encryptData, passing its four arguments unchanged
        // and in the same order.
        return attachErrorDetails(engine.encryptData(ivOff, cipherSpec, input, salt));
    }

    /**
     * Decrypts data received using the current authenticated session key.
     */
    @Override
    public final RDNAStatus decryptHttpResponse(int ivOff, String cipherSpec, byte[] input,
                                                 String salt) {
        // The status returned by the bridge is the same object handed back, with its error object
        // set by attachErrorDetails.
        return attachErrorDetails(engine.decryptHttpResponse(ivOff, cipherSpec, input, salt));
    }

    /**
     * Returns the default cipher salt.
     */
    @Override
    public final RDNAStatus getDefaultCipherSalt() {
        // The status comes from engine.getAuthStatus. It is returned as is, apart from the error
        // object attached to it.
        return attachErrorDetails(engine.getAuthStatus());
    }

    /**
     * Returns the default cipher spec.
     */
    @Override
    public final RDNAStatus getDefaultCipherSpec() {
        // The status comes from engine.getNetworkStatus, with the error object for its code
        // attached.
        return attachErrorDetails(engine.getNetworkStatus());
    }

    /**
     * Returns the security threat logs.
     */
    @Override
    public final RDNAStatus getSecurityThreatLogs(Context context, int port, int flags) {
        // Uses the singleton directly and returns the status without attachErrorDetails, so no
        // error object is set here.
        return RDNABridge.getInstance().getPermissionStatus(context, port, flags);
    }

    // ======================== Connectivity ========================

    /**
     * Sends HTTP/HTTPS request from the SDK.
     */
    @Override
    public final RDNAStatus openHttpConnection(RDNAHTTPRequest request, RDNAHTTPCallbacks callbacks) {
        // The request and its callbacks go straight to the bridge; the caller's callbacks are not
        // stored on this instance.
        return attachErrorDetails(engine.sendHttpRequest(request, callbacks));
    }

    /**
     * Privacy streams are not supported; always returns null.
     */
    @Override
    public final RDNAStatus createPrivacyStream(RDNAStreamType streamType, RDNAPrivacyScope scope,
                                                 String accessKey, String proxyAddress,
                                                 int proxyPort,
                                                 RDNAPrivacyStreamCallBacks callbacks,
                                                 Object content) {
        return null;
    }

    /**
     * Returns all services as a JSON array string.
     */
    @Override
    public final RDNAStatus getAllServices() {
        // The bridge's error code is carried into the new status whatever happens while the
        // services are converted to JSON.
        RDNAStatus status = engine.getAllServices();
        // The result must be an RDNAService[] or null. Any other type makes this cast throw, and
        // the cast sits outside the try below.
        RDNAService[] result = (RDNAService[]) status.getResult();
        String payload;

        try {
            JSONArray arr = new JSONArray();
            // A null array makes this loop throw NullPointerException, which the catch turns into
            // a null payload. Services for which serializeService returns null are skipped. For
            // example, three services with one null JSON give a two-element array string.
            for (RDNAService service : result) {
                JSONObject object = RdnaJsonCodec.serializeService(service);
                if (object != null) {
                    arr.put(object);
                }
            }
            payload = arr.toString();
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            payload = null;
        }

        // The payload is either the JSON array text or null. Either way it is paired with the
        // bridge's original error code.
        return attachErrorDetails(new RDNAStatus<>(status.getErrorCode(), payload));
    }

    /**
     * Returns the service with the given name as a JSON string.
     */
    @Override
    public final RDNAStatus getServiceByServiceName(String serviceName) {
        // The service is looked up through engine.getUserStatus with the name as given, and its
        // result is cast to RDNAService.
        RDNAStatus status = engine.getUserStatus(serviceName);
        // A null result or JSON conversion gives a null payload, and the bridge's error code is kept.
        JSONObject object = status.getResult() != null ? RdnaJsonCodec.serializeService((RDNAService) status.getResult()) : null;
        String payload = object != null ? object.toString() : null;
        return attachErrorDetails(new RDNAStatus<>(status.getErrorCode(), payload));
    }

    /**
     * Returns the services for the given target host and port as a JSON array string.
     */
    @Override
    public final RDNAStatus getServiceByTargetCoordinate(String targetHost, int targetPort) {
        // Same conversion as getAllServices, over the services the bridge returns for this host
        // and port.
        RDNAStatus status = engine.getServiceByHostAndPort(targetHost, targetPort);
        RDNAService[] result = (RDNAService[]) status.getResult();
        String payload;

        try {
            JSONArray arr = new JSONArray();
            // A null result throws here and ends in a null payload, as in getAllServices. Services
            // that serialize to null are left out of the array.
            for (RDNAService service : result) {
                JSONObject object = RdnaJsonCodec.serializeService(service);
                if (object != null) {
                    arr.put(object);
                }
            }
            payload = arr.toString();
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            payload = null;
        }

        return attachErrorDetails(new RDNAStatus<>(status.getErrorCode(), payload));
    }

    /**
     * Starts access to the service described by the given JSON.
     */
    @Override
    public final String serviceAccessStart(String serviceJson) {
        // Local alias of the engine field; the code that follows is looked up through engine
        // itself.
        RDNABridge bridge = engine;
        RDNAService service;

        try {
            // org.json's optString gives "" for a missing serviceName or targetHNIP, and optInt
            // gives 0 for a missing targetPort. A missing or non-object portInfo reaches parsePort
            // as null.
            JSONObject object = new JSONObject(serviceJson);
            JSONObject portInfo = object.optJSONObject("portInfo");
            service = new RDNAService(object.optString("serviceName"), object.optString("targetHNIP"),
                    object.optInt("targetPort"), RdnaJsonCodec.parsePort(portInfo));
        } catch (JSONException e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            // Malformed JSON does not return early. startService is still called, with a null
            // service, and its code decides the result.
            service = null;
        }

        // The bridge's code for this service is turned into the returned error JSON.
        int code = bridge.startService(service);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Starts access to all services.
     */
    @Override
    public final String serviceAccessStartAll() {
        // startAllServices takes no argument; only its code is reported back.
        int code = engine.startAllServices();
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Stops access to the service described by the given JSON.
     */
    @Override
    public final String serviceAccessStop(String serviceJson) {
        // Parses the service exactly as serviceAccessStart does, so a missing field gets the same
        // default here.
        RDNABridge bridge = engine;
        RDNAService service;

        try {
            JSONObject object = new JSONObject(serviceJson);
            JSONObject portInfo = object.optJSONObject("portInfo");
            service = new RDNAService(object.optString("serviceName"), object.optString("targetHNIP"),
                    object.optInt("targetPort"), RdnaJsonCodec.parsePort(portInfo));
        } catch (JSONException e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            // A JSON failure leaves service null, and stopService still receives it.
            service = null;
        }

        int code = bridge.stopService(service);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Stops access to all services.
     */
    @Override
    public final String serviceAccessStopAll() {
        // stopAllServices takes no argument; only its code is reported back.
        int code = engine.stopAllServices();
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== Device ========================

    /**
     * Returns the Device ID of the SDK instance.
     */
    @Override
    public final RDNAStatus getDeviceID() {
        // The status comes from engine.getLicenseStatus, with the error object for its code
        // attached.
        return attachErrorDetails(engine.getLicenseStatus());
    }

    /**
     * Returns the device authentication details.
     */
    @Override
    public final RDNAStatus getDeviceAuthenticationDetails() {
        // The status comes from engine.getInitStatusDetails, with the error object for its code
        // attached.
        return attachErrorDetails(engine.getInitStatusDetails());
    }

    /**
     * Enables or disables the given device authentication mode.
     */
    @Override
    public final String manageDeviceAuthenticationModes(boolean isEnabled, int authType) {
        // This bridge call returns an RDNAError itself, so no lookupError step is needed. It goes
        // through the singleton rather than the engine field.
        return RdnaJsonCodec.serializeError(
            RDNABridge.getInstance().manageDeviceAuthenticationModes(isEnabled, authType));
    }

    /**
     * Returns the agent ID.
     */
    @Override
    public final RDNAStatus getAgentID() {
        // The status comes from engine.getDeviceAuthStatus, with the error object for its code
        // attached.
        return attachErrorDetails(engine.getDeviceAuthStatus());
    }

    /**
     * Returns the session ID.
     */
    @Override
    public final RDNAStatus getSessionID() {
        // The status comes from engine.getSecurityStatus, with the error object for its code
        // attached.
        return attachErrorDetails(engine.getSecurityStatus());
    }

    /**
     * Updates the device details of the user. The JSON may hold "Permanent",
     * "Temporary" and "device" arrays.
     */
    @Override
    public final String updateDeviceDetails(String username, String deviceDetailsJson) {
        // payload stays null when deviceDetailsJson is null or is not a JSON object, and the
        // bridge is still called with that null.
        RDNABridge bridge = engine;
        RDNADeviceDetails[] payload = null;

        if (deviceDetailsJson != null) {
            try {
                JSONObject root = new JSONObject(deviceDetailsJson);
                AbstractCollection<RDNADeviceDetails> entries = new ArrayList<>();

                try {
                    // optJSONArray yields null for a missing key or a non-array value, so that
                    // group is skipped. Groups are appended in a fixed order: Permanent first,
                    // then Temporary, then device.
                    JSONArray lockedArr = root.optJSONArray("Permanent");
                    if (lockedArr != null && lockedArr.length() > 0) {
                        for (int i = 0; i < lockedArr.length(); i++) {
                            // getJSONObject throws when an element is not an object. For example,
                            // if Temporary[1] is a string, nothing is sent and an error is returned.
                            JSONObject permObj = lockedArr.getJSONObject(i);
                            entries.add(RdnaJsonCodec.parseDeviceInfo(permObj, RDNADeviceBinding.RDNA_PERMENANT));
                        }
                    }

                    // For example, {"Permanent":[a],"Temporary":[b,c]} builds [a as
                    // RDNA_PERMENANT, b and c as RDNA_TEMPORARY].
                    JSONArray warnedArr = root.optJSONArray("Temporary");
                    if (warnedArr != null && warnedArr.length() > 0) {
                        for (int i = 0; i < warnedArr.length(); i++) {
                            JSONObject tmpObj = warnedArr.getJSONObject(i);
                            entries.add(RdnaJsonCodec.parseDeviceInfo(tmpObj, RDNADeviceBinding.RDNA_TEMPORARY));
                        }
                    }

                    // Entries under "device" are bound as RDNA_PERMENANT, the same binding as the
                    // Permanent group.
                    JSONArray safeArr = root.optJSONArray("device");
                    if (safeArr != null && safeArr.length() > 0) {
                        for (int i = 0; i < safeArr.length(); i++) {
                            JSONObject devObj = safeArr.getJSONObject(i);
                            entries.add(RdnaJsonCodec.parseDeviceInfo(devObj, RDNADeviceBinding.RDNA_PERMENANT));
                        }
                    }

                } catch (JSONException e) {
                    // An element that is not an object fails the whole update
                    return RdnaJsonCodec.serializeError(engine.lookupError(WrapperImpl.toErrorId(e).intValue));
                }

                // The array is sized to the entry count. Valid JSON that has none of the three
                // keys sends a zero-length array, not null.
                payload = entries.toArray(new RDNADeviceDetails[entries.size()]);

            } catch (JSONException e) {
                // Invalid JSON: no device details are sent
            }
        }

        // The bridge receives the username unchanged together with null, an empty array, or the
        // parsed entries.
        int code = bridge.updateDeviceDetails(username, payload);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== User Management ========================

    /**
     * Activates using the given value.
     */
    @Override
    public final String activateUsing(String username) {
        // Like several user-management calls, activateUsing returns an RDNAError itself, which is
        // serialized directly with no code lookup.
        return RdnaJsonCodec.serializeError(engine.activateUsing(username));
    }

    /**
     * Sets the user.
     */
    @Override
    public final String setUser(String username) {
        return RdnaJsonCodec.serializeError(engine.setUser(username));
    }

    /**
     * Falls back to the new device activation flow.
     */
    @Override
    public final String fallbackNewDeviceActivationFlow() {
        return RdnaJsonCodec.serializeError(engine.fallbackNewDeviceActivationFlow());
    }

    /**
     * Requests the registered device details of the user.
     */
    @Override
    public final String getRegisteredDeviceDetails(String username) {
        // getRegisteredDeviceDetails returns an int code, so it goes through lookupError first.
        int code = engine.getRegisteredDeviceDetails(username);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Updates a notification with the given action.
     */
    @Override
    public final String updateNotification(String keyName, String keyValue) {
        // The key name and value go to the bridge unchanged; only its code is reported.
        int code = engine.updateNotification(keyName, keyValue);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Adds an alternate login ID.
     */
    @Override
    public final String addAlternateLoginId(String username) {
        return RdnaJsonCodec.serializeError(engine.addAlternateLoginId(username));
    }

    /**
     * Enrolls a user with the given details.
     */
    @Override
    public final String enrollUser(String username, String password, String firstName,
                                   String lastName, String emailID, String phoneNumber) {
        // Uses the singleton directly; all six enrolment fields are passed in their original
        // order.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().enrollUser(username, password,
                                                          firstName, lastName, emailID, phoneNumber));
    }

    // ======================== Authentication ========================

    /**
     * Authenticates the user and signs the given data.
     */
    @Override
    public final String authenticateUserAndSignData(String username, int authValue, int mode,
                                                     String data) {
        // Both ints are used as ordinals into values(). For example, authValue 1 selects the
        // second RDNAAuthLevel constant. An index outside the enum's range throws
        // ArrayIndexOutOfBoundsException, which nothing here catches.
        RDNAAuthLevel authLevel = RDNAAuthLevel.values()[authValue];
        RDNAAuthenticatorType authType = RDNAAuthenticatorType.values()[mode];
        return RdnaJsonCodec.serializeError(
            RDNABridge.getInstance().authenticateUserAndSignData(username, authLevel, authType, data));
    }

    /**
     * Resets the sign method state.
     */
    @Override
    public final String resetAuthenticateUserAndSignDataState() {
        // The bridge returns an RDNAError for this reset, which is serialized as is.
        return RdnaJsonCodec.serializeError(engine.resetAuthenticateUserAndSignDataState());
    }

    /**
     * Requests the post-login challenges.
     */
    @Override
    public final String getPostLoginChallenges(String username, String secretHash) {
        // The username and hash go to the bridge unchanged; the int result is looked up and
        // serialized.
        int code = engine.getPostLoginChallenges(username, secretHash);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Resets authentication state of the SDK.
     */
    @Override
    public final String resetAuthState() {
        return RdnaJsonCodec.serializeError(engine.resetAuthState());
    }

    /**
     * Initiates the credential update flow.
     */
    @Override
    public final String initiateUpdateFlowForCredential(String username) {
        // initiateUpdateFlowForCredential forwards the username to engine.verifyUser.
        return RdnaJsonCodec.serializeError(engine.verifyUser(username));
    }

    /**
     * Resets the current challenge.
     */
    @Override
    public final String resetChallenge() {
        // The int code from the reset is looked up and serialized.
        int code = engine.resetChallenge();
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Requests all challenges.
     */
    @Override
    public final String getAllChallenges(String username) {
        // The bridge returns an int code here, which is looked up before serializing.
        int code = engine.getAllChallenges(username);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Requests the configuration.
     */
    @Override
    public final String getConfig(String username) {
        // The bridge returns an int code here, which is looked up before serializing.
        int code = engine.getConfig(username);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Sends the user response for Secret Questions.
     */
    @Override
    public final String setSecretQuestionAnswer(RDNASecretQuestionAnswer[] answers, int attestType) {
        // The answers array and attest type go to the singleton unchanged.
        return RdnaJsonCodec.serializeError(
            RDNABridge.getInstance().setSecretQuestionAnswer(answers, attestType));
    }

    /**
     * Starts the forgot login ID flow.
     */
    @Override
    public final String forgotLoginID(String oldLoginId, String newLoginId) {
        // The old and new login IDs go to engine.forgotLoginId in the same order.
        return RdnaJsonCodec.serializeError(engine.forgotLoginId(oldLoginId, newLoginId));
    }

    // ======================== Authentication Modes ========================

    /**
     * Generates a time based OTP.
     */
    @Override
    public final String generateTOTP(String username) {
        // generateTOTP forwards to engine.generateTotp; the returned RDNAError is serialized
        // directly.
        return RdnaJsonCodec.serializeError(engine.generateTotp(username));
    }

    /**
     * Sets the TOTP password.
     */
    @Override
    public final String setTOTPPassword(String password) {
        return RdnaJsonCodec.serializeError(engine.setTotpPassword(password));
    }

    /**
     * Sends email OTP received.
     */
    @Override
    public final String setEmailOTP(String otp) {
        // The OTP string is passed through unchanged; the result is an RDNAError serialized
        // directly.
        return RdnaJsonCodec.serializeError(engine.setEmailOtp(otp));
    }

    /**
     * Sets SMS OTP for SMS passcode authentication.
     */
    @Override
    public final String setSMSOTP(String otp) {
        return RdnaJsonCodec.serializeError(engine.setSmsOtp(otp));
    }

    /**
     * Sets Password for password authentication.
     */
    @Override
    public final String setPassword(String password, int attestType) {
        // setSessionAttribute takes the attest type first and the password second, the reverse of
        // this method's parameters.
        return RdnaJsonCodec.serializeError(engine.setSessionAttribute(attestType, password));
    }

    /**
     * Sends the custom challenge response.
     */
    @Override
    public final String setCustomChallengeResponse(String customChallenges) {
        return RdnaJsonCodec.serializeError(engine.setCustomChallengeResponse(customChallenges));
    }

    /**
     * Sends the result of the auth verification.
     */
    @Override
    public final String performVerifyAuth(boolean authResult) {
        // The boolean result is forwarded unchanged, and the bridge's RDNAError is serialized.
        return RdnaJsonCodec.serializeError(engine.performVerifyAuth(authResult));
    }

    /**
     * Sends the user response as device name for device name authentication.
     */
    @Override
    public final String setDeviceName(String name) {
        return RdnaJsonCodec.serializeError(engine.setDeviceName(name));
    }

    /**
     * Sets the user consent for LDA.
     */
    @Override
    public final String setUserConsentForLDA(boolean isConsented, int opMode, int capability) {
        // opMode and capability are used as enum ordinals, just like in
        // authenticateUserAndSignData. An out-of-range value throws from values()[...] and is not
        // caught here.
        RDNAChallengeOpMode mode = RDNAChallengeOpMode.values()[opMode];
        RDNALDACapabilities capabilities = RDNALDACapabilities.values()[capability];
        return RdnaJsonCodec.serializeError(
            RDNABridge.getInstance().setUserConsentForLda(isConsented, mode, capabilities));
    }

    // ======================== Activation ========================

    /**
     * Requests the SDK for resending the activation code.
     */
    @Override
    public final String resendActivationCode() {
        // resendActivationCode calls pauseService on the singleton; the returned RDNAError is
        // serialized.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().pauseService());
    }

    /**
     * Sets the activation code.
     */
    @Override
    public final String setActivationCode(String accessKey) {
        // The activation code argument, named accessKey here, is passed to
        // engine.setActivationCode.
        return RdnaJsonCodec.serializeError(engine.setActivationCode(accessKey));
    }

    /**
     * Requests the SDK for new access token.
     */
    @Override
    public final String requestNewAccessToken(String accessToken) {
        // The token is passed to the singleton unchanged; its RDNAError is serialized.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().requestNewAccessToken(accessToken));
    }

    // ======================== Password Management ========================

    /**
     * Initiates the forgot password flow.
     */
    @Override
    public final String forgotPassword() {
        // The no-argument form calls the singleton's forgotPassword.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().forgotPassword());
    }

    /**
     * Initiates the forgot password flow with the given data.
     */
    @Override
    public final String forgotPassword(String data) {
        // The one-argument overload forwards its data to the singleton's clearUser, not to
        // forgotPassword.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().clearUser(data));
    }

    /**
     * Updates the password.
     */
    @Override
    public final String updatePassword(String oldPwd, String newPwd, int attestType) {
        // updatePassword on the bridge takes the attest type first, then the old and new
        // passwords.
        return RdnaJsonCodec.serializeError(engine.updatePassword(attestType, oldPwd, newPwd));
    }

    /**
     * Initiates the reset blocked user account flow.
     */
    @Override
    public final String resetBlockedUserAccount() {
        // The singleton returns an RDNAError for this request, which is serialized directly.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().resetBlockedUserAccount());
    }

    /**
     * Logs off the user.
     */
    @Override
    public final String logOff(String username) {
        // The int code from logOff is looked up and serialized.
        int code = engine.logOff(username);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== Behavioral Security ========================

    /**
     * Applies the user's decisions on the threats given as a JSON array.
     */
    @Override
    public final String takeActionOnThreats(String decisionsJson) {
        // Decisions are collected before any context check. Invalid or null JSON returns an error
        // without calling ThreatManager.
        AbstractCollection<RDNAThreat> threatBuffer = new ArrayList<>();

        try {
            // An empty array skips the loop and leaves the buffer empty. That empty buffer still
            // reaches the context check below.
            JSONArray arr = new JSONArray(decisionsJson);
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and
                    // parseThreat receives that null. Only non-null threats are kept.
                    JSONObject t = arr.optJSONObject(i);
                    RDNAThreat threat = RdnaJsonCodec.parseThreat(t);
                    if (threat != null) {
                        threatBuffer.add(threat);
                    }
                }
            }
        } catch (Exception e) {
            // Invalid threat JSON
            return RdnaJsonCodec.serializeError(engine.lookupError(WrapperImpl.toErrorId(e).intValue));
        }

        // A zero-length array is passed on as is when no threats were collected.
        RDNAThreat[] decisions = threatBuffer.toArray(new RDNAThreat[0]);
        // This cast sits outside both try blocks, so it must succeed for any result to be
        // returned.
        WrapperImpl wrapper = (WrapperImpl) engine;
        RDNAError error;

        try {
            // With no sdkState, the decisions are dropped and ThreatProcessor is never reached.
            if (wrapper.sdkState == null) {
                error = wrapper.lookupError(RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            } else {
                LogLevel logLevel = LogLevel.LOG_I;
                // applyUserDecisions returns an int code, which is mapped to an RDNAError. Any
                // exception it throws is mapped by toErrorId instead.
                error = wrapper.lookupError(ThreatProcessor.getInstance().applyUserDecisions(wrapper.sdkState, decisions));
            }
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    // ======================== Push Notifications ========================

    /**
     * Requests notifications.
     */
    @Override
    public final String getNotifications(int port, String host, int size,
                                          String certificate, String deviceData) {
        // getNotifications forwards its five arguments, in order, to engine.setServerConfig.
        int code = engine.setServerConfig(port, host, size, certificate, deviceData);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    /**
     * Requests the notification history.
     */
    @Override
    public final String getNotificationHistory(int port, String host, int size,
                                                String certificate, String historyData,
                                                String authToken, String sessionId,
                                                String requestId, String timestamp) {
        // All nine arguments go to getNotificationHistoryCount unchanged and in order.
        int code = engine.getNotificationHistoryCount(port, host, size, certificate,
                                                historyData, authToken, sessionId,
                                                requestId, timestamp);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== Runtime ========================

    /**
     * Pauses the runtime and returns its saved state as a string.
     */
    @Override
    public final RDNAStatus pauseRuntime() {
        // The status result must be a byte[]. It is decoded into a String with the platform
        // default charset, and the bridge's code is kept.
        RDNAStatus status = engine.getAppStatus();
        int code = status.getErrorCode();
        String data = new String((byte[]) status.getResult());
        return attachErrorDetails(new RDNAStatus<>(code, data));
    }

    /**
     * Resumes the runtime from the saved state.
     */
    @Override
    public final String resumeRuntime(String context, RDNACallbacks callbacks, String proxyConfig,
                                      RDNALoggingLevel loggingLevel, Object parentActivity) {
        // A null context throws NullPointerException. The callbacks argument is stored, not
        // forwarded; the engine receives callbackAdapter as in Initialize.
        this.callbacks = callbacks;
        // The saved state is encoded back to bytes with the platform default charset, the same
        // charset pauseRuntime decodes with. The proxy string is parsed as in Initialize.
        int code = engine.initializeFromBytes(context.getBytes(), RdnaJsonCodec.parseProxySettings(proxyConfig),
                                              loggingLevel, parentActivity, callbackAdapter);
        return RdnaJsonCodec.serializeError(engine.lookupError(code));
    }

    // ======================== TOTP ========================

    /**
     * Returns the registered TOTP users as a JSON array string.
     */
    @Override
    public final RDNAStatus fetchRegisteredTOTPUsers() {
        RDNAStatus status = engine.fetchRegisteredTotpUsers();
        int code = status.getErrorCode();
        // The result is cast to String[]. A null result gives the payload "[]" rather than null.
        String[] result = (String[]) status.getResult();
        String jsonData = null;

        try {
            JSONArray arr = new JSONArray();
            if (result != null) {
                // Each user string is added in order. For example, {"a","b"} becomes the text
                // ["a","b"].
                for (String item : result) {
                    arr.put(item);
                }
            }
            jsonData = arr.toString();
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            jsonData = null;
        }

        // The code from the bridge is paired with the JSON text, or null if building it failed.
        return attachErrorDetails(new RDNAStatus(code, jsonData));
    }

    // ======================== IDV ========================

    /**
     * Stores the IDV callbacks.
     */
    @Override
    public final String setIDVCallback(RDNAIDVCallbacks idvCallback) {
        // Only stores the callbacks and never contacts the engine, so it always reports
        // RDNA_ERR_NONE.
        idvCallbacks = idvCallback;
        return RdnaJsonCodec.serializeError(engine.lookupError(RDNAErrorID.RDNA_ERR_NONE.intValue));
    }

    /**
     * Starts the post-login IDV biometric template check.
     */
    @Override
    public final String checkIDVUserBiometricTemplateStatus() {
        // The post-login template check is a request status update with code 0, empty strings, and
        // the request name. Opt-out and additional document scan use the same call.
        RDNAError error = ((WrapperImpl) engine).updateRequestStatus(0,
                "", "RDNA_IDV_POSTLOGIN_TEMPLATE_CHECK", "");
        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV configuration.
     */
    @Override
    public final String setIDVConfig(String configJson) {
        RDNABridge bridge = RDNABridge.getInstance();
        // The dispatcher is fetched before the try, so a failure here is not mapped to an error
        // response.
        IdvCallDispatcher dispatcher = IdvCallDispatcher.getInstance(((WrapperImpl) bridge).sdkState);
        RDNAError error = bridge.lookupError(RDNAErrorID.RDNA_ERR_NONE.intValue);

        try {
            // Without the IDV executor the result is RDNA_ERR_IDV_CORE_LIB_NOT_FOUND, and the
            // config is not inspected.
            if (CryptoUtil.isExecutorAvailable()) {
                // Blank text counts as empty after trim, so "   " is rejected the same way as
                // null.
                if (configJson == null || configJson.trim().equals("")) {
                    error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue);
                } else {
                    IdvCallbackHandler callbacks = dispatcher.createCallbacks();
                    RDNAIDVExecutor executor = RDNAIDVExecutor.getInstance();
                    // The dispatcher's stored context, appId and sessionId are passed along with
                    // fresh callbacks from createCallbacks.
                    RDNAIDVExecutor.RDNAIDVError idvError = executor.setIDVConfig(
                            dispatcher.context.context,
                            configJson,
                            dispatcher.context.appId,
                            dispatcher.context.sessionId,
                            callbacks);
                    // The executor's error code is mapped into an SDK error object.
                    error = bridge.lookupError(idvError.getErrorCode());
                }
            } else {
                LogLevel logLevel = LogLevel.LOG_I;
                error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
            }
        } catch (Exception e) {
            // Any exception, including one from the executor, is reported as an invalid app
            // config.
            error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue);
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
        }

        // The chosen error is looked up again by its short code, and that second lookup is the one
        // serialized.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().lookupError(error.getShortErrorCode()));
    }

    /**
     * Returns the current IDV application configuration.
     */
    @Override
    public final String getIDVConfig() {
        RDNABridge bridge = RDNABridge.getInstance();
        IdvCallDispatcher dispatcher = IdvCallDispatcher.getInstance(((WrapperImpl) bridge).sdkState);
        // payload starts empty, so the error paths send "" unless the executor returned something.
        String payload = "";
        RDNAError error = bridge.lookupError(RDNAErrorID.RDNA_ERR_NONE.intValue);

        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler callbacks = dispatcher.createCallbacks();
                payload = RDNAIDVExecutor.getInstance().getIDVConfig(
                        dispatcher.context.context,
                        dispatcher.context.appId,
                        dispatcher.context.sessionId,
                        callbacks);

                // A blank config from the executor sets INVALID_APP_CONFIG but keeps that payload
                // for the response.
                if (payload == null || payload.trim().equals("")) {
                    error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue);
                }
            } else {
                error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
                LogLevel logLevel = LogLevel.LOG_I;
            }
        } catch (Exception e) {
            error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue);
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
        }

        // The error, the payload, and the INVALID_APP_CONFIG id are handed to buildErrorResponse
        // together.
        return RdnaJsonCodec.buildErrorResponse(error, payload,
                RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue);
    }

    /**
     * Returns the IDV database ID built from the "database_config" part of the configuration.
     */
    @Override
    public final String getIDVDatabaseID() {
        RDNABridge bridge = RDNABridge.getInstance();
        IdvCallDispatcher dispatcher = IdvCallDispatcher.getInstance(((WrapperImpl) bridge).sdkState);
        String databaseId = "";
        RDNAError error = bridge.lookupError(RDNAErrorID.RDNA_ERR_NONE.intValue);

        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler callbacks = dispatcher.createCallbacks();
                // The stored appId is parsed as JSON here. Only its "database_config" array is
                // copied into a new object.
                String appId = dispatcher.context.appId;
                JSONObject databaseConfig = new JSONObject();
                try {
                    // If appId is not JSON or lacks that array, the exception is swallowed and
                    // databaseConfig stays empty. Its text is then "{}", which leads to the
                    // INVALID_DATABASE_CONFIG branch below.
                    databaseConfig.put("database_config", new JSONObject(appId).getJSONArray("database_config"));
                } catch (JSONException e) {
                    LogLevel logLevel = LogLevel.LOG_I;
                    e.getMessage();
                } catch (Exception e) {
                    LogLevel logLevel = LogLevel.LOG_I;
                    e.getMessage();
                }

                String configJson = databaseConfig.toString();
                // JSONObject.toString never returns null or blank here, so this check in effect
                // rejects only "{}".
                if (configJson != null && !configJson.trim().equals("") && !configJson.trim().equals("{}")) {
                    databaseId = RDNAIDVExecutor.getInstance().getIDVDatabaseID(
                            dispatcher.context.context, configJson, callbacks);
                } else {
                    error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue);
                }
            } else {
                LogLevel logLevel = LogLevel.LOG_I;
                error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
            }
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            // Any exception after the executor check, including one from getIDVDatabaseID, is
            // reported as an invalid database config.
            error = bridge.lookupError(RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue);
        }

        // databaseId is "" on every error path, since it is assigned only on a successful executor
        // call.
        return RdnaJsonCodec.buildErrorResponse(error, databaseId,
                RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue);
    }

    /**
     * Sets the IDV database ID.
     */
    @Override
    public final String setIDVDatabaseID(String databaseId) {
        // The ID goes to the singleton unchanged, and its RDNAError is serialized.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().setIdvDatabaseId(databaseId));
    }

    /**
     * Starts palm vein biometric verification.
     */
    @Override
    public final String initiatePalmVeinBiometricVerification() {
        // The bridge is cast to WrapperImpl inside the declaration. A bridge of another type
        // throws here, before the try.
        RDNABridge bridge = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            // Before initialization no palm request is made, and RDNA_ERR_INVALID_CONTEXT is
            // returned.
            if (bridge.isInitialized()) {
                IdvCallDispatcher.getInstance(((WrapperImpl) RDNABridge.getInstance()).sdkState)
                        .requestPalmVerification();
                // Code 0 is looked up only after requestPalmVerification returns without throwing.
                error = bridge.lookupError(0);
            } else {
                error = bridge.lookupError(RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue);
            }
        } catch (Exception e) {
            error = bridge.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Initiates IDV biometric opt-in.
     */
    @Override
    public final String initiateIDVBiometricOptIn() {
        // The bridge starts the opt-in and returns an RDNAError, which is serialized directly.
        return RdnaJsonCodec.serializeError(engine.initiateIdvBiometricOptIn());
    }

    /**
     * Opts out user biometric functionality for the current user.
     */
    @Override
    public final String initiateIDVBiometricOptOut() {
        // Uses the same status-update path as the template check, with the opt-out request name.
        return RdnaJsonCodec.serializeError(((WrapperImpl) engine).updateRequestStatus(0,
                "", "RDNA_IDV_POSTLOGIN_OPTOUT", ""));
    }

    /**
     * Sets the IDV biometric opt-in confirmation.
     */
    @Override
    public final String setIDVBiometricOptInConfirmation(RDNAIDVStatus idvStatus) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            // The same pattern repeats in the setIDV* methods below: fetch the ResponseDispatcher
            // for sdkState, forward the user's answer, then report code 0. Any exception,
            // including one from getInstance, is mapped by toErrorId.
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            dispatcher.setIdvOptInCapturedFrameConfirmation(idvStatus);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV biometric opt-in consent.
     */
    @Override
    public final String setIDVBiometricOptInConsent(boolean isOptIn, int context) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            // The consent flag and context int go to the dispatcher unchanged.
            dispatcher.setIdvBiometricOptInConsent(isOptIn, context);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV document scan process start confirmation.
     */
    @Override
    public final String setIDVDocumentScanProcessStartConfirmation(boolean confirmed,
                                                                    RDNAIDVWorkflow workflow) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            // The confirmation and workflow go to the dispatcher unchanged, and code 0 follows on
            // success.
            dispatcher.setIdvProcessStartConfirmation(confirmed, workflow);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV Selfie process start confirmation.
     */
    @Override
    public final String setIDVSelfieProcessStartConfirmation(boolean confirmed, boolean allow,
                                                              RDNAIDVWorkflow workflow) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            // Both flags and the workflow are forwarded in order.
            dispatcher.setIdvSelfieProcessStartConfirmation(confirmed, allow, workflow);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV palm vein biometric process start confirmation.
     */
    @Override
    public final String setIDVPalmVeinBiometricProcessStartConfirmation(boolean confirmed,
                                                                         RDNAIDVWorkflow workflow,
                                                                         RDNAIDVPalmTypes palmType) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            // The palm type is forwarded along with the confirmation and workflow.
            dispatcher.setIdvPalmProcessStartConfirmation(confirmed, workflow, palmType);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Sets the IDV confirm document details.
     */
    @Override
    public final String setIDVConfirmDocumentDetails(boolean confirmed, int version) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);
            // The confirmation flag and version int go to the dispatcher unchanged.
            dispatcher.setIdvConfirmDocumentDetails(confirmed, version);
            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Confirms the captured selfie. Biometric-and-document-scan modes pass the
     * op mode along; other modes only pass the selfie data.
     */
    @Override
    public final String setIDVSelfieConfirmation(String selfieData, int opMode) {
        WrapperImpl wrapper = (WrapperImpl) RDNABridge.getInstance();
        RDNAError error;

        try {
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance(wrapper.sdkState);

            // Failures from IdvCallDispatcher reach toErrorId below, like failures from
            // ResponseDispatcher.getInstance.
            // Only the two biometric-and-document-scan modes forward opMode. They are compared
            // by intValue, and every other int goes to confirmDocumentSelfieData.
            if (RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue == opMode
                    || RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue == opMode) {
                // The IdvCallDispatcher is looked up through the ResponseDispatcher's session
                // rather than wrapper.sdkState.
                IdvCallDispatcher.getInstance(dispatcher.session).confirmSelfiePostLoginKyc(opMode, selfieData);
            } else {
                IdvCallDispatcher.getInstance(dispatcher.session).confirmDocumentSelfieData(selfieData);
            }

            error = wrapper.lookupError(0);
        } catch (Exception e) {
            error = wrapper.lookupError(WrapperImpl.toErrorId(e).intValue);
        }

        return RdnaJsonCodec.serializeError(error);
    }

    /**
     * Starts an additional IDV document scan.
     */
    @Override
    public final String initiateIDVAdditionalDocumentScan(String context) {
        // Same status-update call as the template check, but this caller's context is passed as
        // the second argument.
        return RdnaJsonCodec.serializeError(((WrapperImpl) RDNABridge.getInstance()).updateRequestStatus(0,
                context, "RDNA_IDV_POSTLOGIN_DOC_SCAN_ONLY", ""));
    }

    /**
     * Initiates agent KYC for a user.
     */
    @Override
    public final String initiateAgentKYCforUser(String userId, String context) {
        // The user ID and context go to the singleton's initiateAgentKyc unchanged.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().initiateAgentKyc(userId, context));
    }

    /**
     * Initiates activated customer KYC.
     */
    @Override
    public final String initiateActivatedCustomerKYC(String context) {
        // The context goes to the singleton unchanged, and the returned RDNAError is serialized.
        return RdnaJsonCodec.serializeError(RDNABridge.getInstance().initiateActivatedCustomerKyc(context));
    }

    /**
     * Starts the IDV server biometric authentication process.
     */
    @Override
    public final String initiateIDVServerBiometricAuthentication(String context, int opMode) {
        // Server biometric authentication is forwarded to clearUserAttribute, with opMode first
        // and context second.
        return RdnaJsonCodec.serializeError(engine.clearUserAttribute(opMode, context));
    }

    // ======================== Helpers ========================

    /**
     * Attaches the error object matching the status' error code.
     */
    public static RDNAStatus attachErrorDetails(RDNAStatus status) {
        // Always looks up through the singleton, not the engine field. It sets the error on the
        // status passed in and returns that same object.
        RDNAError err = RDNABridge.getInstance().lookupError(status.getErrorCode());
        status.setErrorObj(err);
        return status;
    }
}
