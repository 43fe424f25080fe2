/*
 * Converts JSON payloads into the value objects nested in RDNA, and serializes some of those
 * objects back to JSON, with no state held between calls. Challenge payloads enter through
 * parseChallengeResponse, which accepts either a bare array or an object that wraps it, and hands
 * the array to parseChallenges; parseChallenges turns each chlng_resp pair into its own
 * RDNAChallenge. Device lists use one shape in both directions, split into Permanent and Temporary
 * arrays: serializeDeviceDetails writes that shape, and parseDeviceDetails reads it back through
 * parseDeviceInfo and parseDeviceStatus. The notification dispatchers parse a payload, take the
 * error for the request from RDNABridge and build a status object. Many methods catch parse
 * exceptions and return null, partly filled arrays or numeric error codes rather than throwing.
 */
package com.norvirex.rdna;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless converters between JSON payloads and the value objects on
 * {@link RDNA}.  All methods are pure utilities;
 * no class-level state is held.
 */
public abstract class RdnaJsonCodec {

    /**
     * Parses a challenge-response JSON payload.  Accepts both the
     * top-level JSON array form (directly the array of challenges) and
     * the JSON object form that wraps the array under a {@code chlng}
     * key.  Returns a populated {@link RDNA.RDNAStatus} on success.
     */
    public static RDNA.RDNAStatus parseChallengeResponse(String jsonResponse, RDNA.RDNAChallengeOpMode challengeOperation) {
        // Error codes used here: 0 when the payload is null, 1 when it is an object with no chlng
        // key, and 2 when parsing throws. The success paths return parseChallenges' status
        // directly and never reach the final return.
        int errorCode;
        JSONArray jsonChallenges = null;
        if (null != jsonResponse) {
            try {
                // A response that is not a JSON object is taken to be the challenge array itself
                if (!jsonResponse.startsWith("{")) {
                    // Leading whitespace before a "{" also sends the text down this branch; the
                    // JSONArray constructor then throws, and the catch turns that into code 2.
                    jsonChallenges = new JSONArray(jsonResponse);
                    return parseChallenges(jsonChallenges, challengeOperation);
                }
                JSONObject response = new JSONObject(jsonResponse);

                if (response.has("chlng")) {
                    // optJSONArray yields null when chlng holds something other than an array, and
                    // parseChallenges then reports code 2.
                    jsonChallenges = response.optJSONArray("chlng");
                    return parseChallenges(jsonChallenges, challengeOperation);
                }
                // A well-formed object without the wrapper key is code 1. This keeps it apart from
                // malformed text, which is code 2.
                errorCode = 1;
            } catch (JSONException jsonEx) {
                errorCode = 2;
            }
        } else {
            errorCode = 0;
        }
        // Every failure path builds a status with a null result, so callers must check the error
        // code before they read the result.
        return new RDNA.RDNAStatus(errorCode, null);
    }

    /**
     * Parses the JSON-encoded proxy settings response.  Returns
     * {@code null} when the payload is empty or cannot be parsed.
     */
    public static RDNA.RDNAProxySettings parseProxySettings(String jsonResponse) {
        // Null or empty text returns null without trying to parse, the same result as a parse
        // failure further down.
        if (null == jsonResponse || jsonResponse.isEmpty()) {
            return null;
        }

        RDNA.RDNAProxySettings rdnaProxySettings = null;
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // optString and optInt give "" and 0 for missing keys, so a parsable object with none
            // of these keys still yields a settings object with empty fields and port 0.
            String proxy = response.optString("proxyHNIP");
            int proxyPort = response.optInt("proxyPort");
            String accountName = response.optString("userName");
            String password = response.optString("password");

            rdnaProxySettings = new RDNA.RDNAProxySettings(proxy, proxyPort, accountName, password);
        }
        catch (Exception jsonEx){
        }
        // Null here means the text could not be parsed as a JSON object.
        return rdnaProxySettings;
    }

    /**
     * Converts a {@link JSONObject} representation of a single threat
     * to an {@link RDNA.RDNAThreat} value object.
     */
    public static RDNA.RDNAThreat parseThreat(JSONObject jsonThreat)
    {
        if (null == jsonThreat) {
            return null;
        }

        // Missing scalar fields default to 0 for the id and "" for each string, so a threat object
        // is built from any non-null JSON object.
        int threatID = jsonThreat.optInt("threatId");
        String threatName = jsonThreat.optString("threatName");
        String threatMessage = jsonThreat.optString("threatMsg");
        String threatReason = jsonThreat.optString("threatReason");
        String threatCategory = jsonThreat.optString("threatCategory");
        String threatSeverity = jsonThreat.optString("threatSeverity");
        String threatConfiguredAction = jsonThreat.optString("configuredAction");
        RDNA.RDNAThreat instance = null;

        // appInfo and networkInfo are optional sub-objects. Each is decoded only when present and
        // is an object.
        JSONObject jsonAppInfo = jsonThreat.optJSONObject("appInfo");
        RDNA.RDNAAppInfo appInfo = null;
        if (null != jsonAppInfo) {
            String appName = jsonAppInfo.optString("appName");
            String appSha256 = jsonAppInfo.optString("appSha256");
            String packageName = jsonAppInfo.optString("packageName");
            appInfo = new RDNA.RDNAAppInfo(appName, appSha256,  packageName);
        }

        JSONObject jsonNetworkInfo = jsonThreat.optJSONObject("networkInfo");
        RDNA.RDNANetworkInfo networkInfo = null;
        if (null != jsonNetworkInfo) {
            String ssid = jsonNetworkInfo.optString("ssid");
            String bssid = jsonNetworkInfo.optString("bssid");
            String maliciousAddress = jsonNetworkInfo.optString("maliciousAddress");
            String maliciousMacAddress = jsonNetworkInfo.optString("maliciousMacAddress");

            networkInfo = new RDNA.RDNANetworkInfo(ssid, bssid, maliciousAddress, maliciousMacAddress);
        }

        // Absent sub-objects are replaced with default-constructed instances, so the threat built
        // below never gets a null app info or network info.
        if (null == appInfo) {
            appInfo = new RDNA.RDNAAppInfo();
        }

        if (null == networkInfo) {
            networkInfo = new RDNA.RDNANetworkInfo();
        }

        // Both flags read false when the key is missing or not a boolean.
        boolean shouldProceedWithThreats = jsonThreat.optBoolean("shouldProceedWithThreats");
        boolean rememberMyAction = jsonThreat.optBoolean("rememberActionForSession");

        // The constructor takes the reason after the configured action, which is not the order the
        // fields were read in above; keep the argument order when editing.
        instance = new RDNA.RDNAThreat(threatName, threatMessage, threatCategory, threatSeverity, threatConfiguredAction,
                threatReason, appInfo, networkInfo);
        instance.setThreatId(threatID);
        instance.setShouldProceedWithThreats(shouldProceedWithThreats);
        instance.setRememberActionForSession(rememberMyAction);
        return instance;
    }

    /**
     * Maps a native device-status string to its
     * {@link RDNA.RDNADeviceStatus} enum constant.
     */
    public static RDNA.RDNADeviceStatus parseDeviceStatus(String devStatus)
    {
        RDNA.RDNADeviceStatus devStatusEnum = null;

        // Matching ignores case, so "ACTIVE" and "active" give the same constant. These five names
        // are the strings serializeDeviceDetails writes, so a serialized status reads back to its
        // constant. Any other string leaves the result null.
        if (devStatus.equalsIgnoreCase("Active"))
            devStatusEnum = RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_ACTIVE;
        else if (devStatus.equalsIgnoreCase("Blocked"))
            devStatusEnum = RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_BLOCKED;
        else if (devStatus.equalsIgnoreCase("Delete"))
            devStatusEnum = RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_DELETE;
        else if (devStatus.equalsIgnoreCase("Suspend"))
            devStatusEnum = RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_SUSPEND;
        else if (devStatus.equalsIgnoreCase("Update"))
            devStatusEnum = RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_UPDATE;

        return devStatusEnum;
    }

    /**
     * Returns {@code true} when the supplied JSON IDV-config payload
     * has the {@code saveUnsupportedDocumentForAgentKYC} flag set on
     * the {@code idv_sdk_docscan_config_v3} sub-object.  Defaults to
     * {@code false} when the flag is absent or unparseable.
     */
    public static boolean isSaveUnsupportedDocumentEnabled(String jsonIdvConfig){
        // Any exception from parsing the payload, or from getJSONObject when the docscan
        // sub-object is missing, falls through to false. optBoolean gives false when the flag
        // alone is missing.
        try {
            JSONObject jsonResponse = new JSONObject(jsonIdvConfig);
            JSONObject docScanConfigObject = jsonResponse.getJSONObject("idv_sdk_docscan_config_v3");
            return docScanConfigObject.optBoolean("saveUnsupportedDocumentForAgentKYC");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Converts a {@link JSONObject} representing a service port
     * to an {@link RDNA.RDNAPort} value object.
     */
    public static RDNA.RDNAPort parsePort(JSONObject jsonPortInfo) {

        RDNA.RDNAPort portInfo = null;
        try {
            // Every field is optional, with optInt and optBoolean giving 0 or false when a key is
            // missing.
            int port = jsonPortInfo.optInt("port");
            boolean isStarted = jsonPortInfo.optBoolean("isStarted");
            boolean isLocalhostOnly = jsonPortInfo.optBoolean("isLocalhostOnly");
            boolean isAutoStarted = jsonPortInfo.optBoolean("isAutoStarted");
            boolean isPrivacyEnabled = jsonPortInfo.optBoolean("isPrivacyEnabled");
            int iPortType = jsonPortInfo.optInt("portType");

            // portType is used as an ordinal into RDNAPortType.values(); for example 0 selects the
            // first declared constant. A value outside the enum's range throws, and the catch
            // below makes the method return null.
            RDNA.RDNAPortType portType = RDNA.RDNAPortType.values()[iPortType];
            portInfo = new RDNA.RDNAPort(port, isStarted, isLocalhostOnly, isAutoStarted, isPrivacyEnabled, portType);
        }catch (Exception jsonEx) {
        }
        return portInfo;
    }

    /**
     * Walks a JSON array of challenge entries and emits one
     * {@link RDNA.RDNAChallenge} value object per challenge response entry.
     */
    public static RDNA.RDNAStatus parseChallenges(JSONArray jsonChallenges, RDNA.RDNAChallengeOpMode challengeOperation) {
        // Result codes: 0 for success, 3 when an array slot is not a JSON object, and 2 when the
        // array itself is null.
        int rdnaErrorId = 0;
        RDNA.RDNAChallenge[] rdnaChallenges = null;
        RDNA.RDNAStatus rdnaStatus = null;
        // Collects the challenges of every entry in the order they appear. It is turned into the
        // result array only if no entry failed.
        ArrayList<RDNA.RDNAChallenge> rdnaChallengesList = new ArrayList<>();

        if (null != jsonChallenges) {
            for (int i = 0; i < jsonChallenges.length(); i++) {
                // Each array entry is one challenge definition, and it may expand into several
                // RDNAChallenge objects, one per chlng_resp pair.
                JSONObject challenge = jsonChallenges.optJSONObject(i);
                // Holds the challenges built from this entry alone; it is merged into the flat
                // list after the status round trip below.
                ArrayList<RDNA.RDNAChallenge> challengeList = new ArrayList<>();
                if (null != challenge) {
                    String chlngName = challenge.optString("chlng_name");
                    // Type and index default to -1 when missing. A type of -1 falls to the default
                    // case of the switch below and gives a null prompt type.
                    int chlngType = challenge.optInt("chlng_type", -1);
                    int chlngIdx = challenge.optInt("chlng_idx", -1);
                    int attemptsLeft = challenge.optInt("attempts_left");
                    boolean isChallengeResponseValidate = challenge
                            .optBoolean("chlng_response_validation", false);
                    JSONArray jsonChlngInfoArray = challenge.optJSONArray("chlng_info");
                    RDNA.RDNAChallengeInfo[] challengeInfoArray = null;
                    // The info array keeps the length of chlng_info. Slots whose element is not a
                    // JSON object stay null rather than being dropped.
                    if (null != jsonChlngInfoArray) {
                        int number_chlngInfo = jsonChlngInfoArray.length();
                        challengeInfoArray = new RDNA.RDNAChallengeInfo[number_chlngInfo];
                        for (int j = 0; j < number_chlngInfo; j++ ) {
                            challengeInfoArray[j] = null;
                            JSONObject jsonChallengeInfo = jsonChlngInfoArray.optJSONObject(j);

                            if (null != jsonChallengeInfo) {
                                String challengeInfoKey = jsonChallengeInfo.optString("key");
                                String challengeInfoValue = jsonChallengeInfo.optString("value");

                                RDNA.RDNAChallengeInfo challengeInfo = new RDNA.RDNAChallengeInfo(challengeInfoKey, challengeInfoValue);
                                challengeInfoArray[j] = challengeInfo;
                            }
                        }
                    }
                    // The number of pairs collected here decides how many challenges this entry
                    // yields; a missing or empty chlng_resp yields none, although the entry still
                    // counts as a success.
                    JSONArray chlngResp = challenge.optJSONArray("chlng_resp");
                    ArrayList<AbstractMap.SimpleEntry<String, Object>> chlngRespList = new ArrayList<>();
                    if ((null != chlngResp) && (chlngResp.length() > 0)){
                        for (int j = 0; j < chlngResp.length(); j++){
                            JSONObject jChlngResp = chlngResp.optJSONObject(j);
                            AbstractMap.SimpleEntry<String, Object> simpleEntry = null;
                            String key = jChlngResp.optString("challenge");
                            if (null != key) {
                                // The response is stored as a String even though the pair's value
                                // type is Object.
                                Object value = jChlngResp.optString("response");
                                simpleEntry = new AbstractMap.SimpleEntry<String, Object>(key, value);
                            }
                            chlngRespList.add(simpleEntry);
                        }
                    }

                    challenge.optInt("sub_chlng_count", -1);
                    JSONArray jsonChlngPromptsArray = challenge.optJSONArray("chlng_prompt");
                    // One row per prompt group in chlng_prompt, with zero rows when the key is
                    // absent. The rows are handed out per batch further down.
                    String[][] challengePrompts = new String[(null == jsonChlngPromptsArray) ? 0 : jsonChlngPromptsArray.length()][];
                    for (int k = 0; k < challengePrompts.length; k++) {
                        // A group that is not an array leaves its row null, and a challenge
                        // assigned to that group gets null prompts.
                        JSONArray challengePrompt = jsonChlngPromptsArray.optJSONArray(k);
                        if (null != challengePrompt) {
                            challengePrompts[k] = new String[challengePrompt.length()];
                            for (int j = 0; j < challengePrompt.length(); j++) {
                                challengePrompts[k][j] = challengePrompt.optString(j);
                            }
                        }
                    }

                    // Drives the prompt-group counter. With the default -1 the count, which starts
                    // at 1 after the first increment, never equals it, so every challenge of the
                    // entry gets group 0.
                    int chlngPerBatch = challenge.optInt("chlngs_per_batch", -1);
                    int chlngCount = 0;
                    int index = 0;
                    // Worked example: four pairs with chlngs_per_batch 2. Pairs 0 and 1 get
                    // prompts[0]; after pair 1 the count hits 2, resets, and index moves to 1, so
                    // pairs 2 and 3 get prompts[1].
                    for (int j = 0 ; j < chlngRespList.size(); j++) {
                        RDNA.RDNAChallenge rdnaChallenge = new RDNA.RDNAChallenge();

                        // The policy array is rebuilt on each pass, so every challenge gets its
                        // own String[] rather than sharing one instance.
                        JSONArray jsonChlngPolicyArray = challenge.optJSONArray("chlng_response_policy");
                        String[] chlngResponsePolicy = null;
                        if (null != jsonChlngPolicyArray) {
                            int number_chlngPolicy = jsonChlngPolicyArray.length();
                            chlngResponsePolicy = new String[number_chlngPolicy];
                            for (int k = 0; k < number_chlngPolicy; k++) {
                                chlngResponsePolicy[k] = jsonChlngPolicyArray.optString(k);
                            }
                        }

                        rdnaChallenge.setName(chlngName);

                        RDNA.RDNAChallengePromptType promptType;
                        // Maps the numeric type: 0 to boolean, 1 to one-way, 2 to two-way
                        // read-only and 3 to two-way read-write. Any other value, including the -1
                        // default, gives a null type.
                        switch (chlngType) {
                            case 0:
                                promptType = RDNA.RDNAChallengePromptType.RDNA_PROMPT_BOOLEAN;
                                break;
                            case 1:
                                promptType = RDNA.RDNAChallengePromptType.RDNA_PROMPT_ONE_WAY;
                                break;
                            case 2:
                                promptType = RDNA.RDNAChallengePromptType.RDNA_PROMPT_TWO_WAY_READONLY;
                                break;
                            case 3:
                                promptType = RDNA.RDNAChallengePromptType.RDNA_PROMPT_TWO_WAY_READWRITE;
                                break;
                            default:
                                promptType = null;
                                break;
                        }
                        rdnaChallenge.setType(promptType);

                        // Every challenge from one entry shares its name, type, index, attempts,
                        // info and validation flag; they differ only in prompts, sub-index and
                        // response pair.
                        rdnaChallenge.setIndex(chlngIdx);
                        rdnaChallenge.setAttemptsLeft(attemptsLeft);
                        rdnaChallenge.setInfo(challengeInfoArray);

                        rdnaChallenge.setShouldValidateResponse(isChallengeResponseValidate);

                        rdnaChallenge.setChallengeOperation(challengeOperation);

                        // Once index runs past the last prompt group, the remaining challenges get
                        // null prompts instead of an out-of-range access.
                        if (index < challengePrompts.length) {
                            rdnaChallenge.setPrompts(challengePrompts[index]);
                        }
                        else
                            rdnaChallenge.setPrompts(null);

                        rdnaChallenge.setResponsePolicies(chlngResponsePolicy);
                        // The sub-index is the challenge's position within this entry's chlng_resp
                        // list, starting at 0.
                        rdnaChallenge.subChallengeIndex = j;


                        AbstractMap.SimpleEntry<String, Object> pair =  chlngRespList.get(j);
                        // A null pair gives the challenge a null response key and a null response
                        // value.
                        if (null == pair){
                            rdnaChallenge.setResponseKey(null);
                            rdnaChallenge.setResponseValue(null);
                        }
                        else {
                            rdnaChallenge.setResponseKey(pair.getKey());
                            rdnaChallenge.setResponseValue(pair.getValue());
                        }

                        // Move on to the next prompt group after each batch of chlngs_per_batch challenges
                        chlngCount++;
                        if (chlngCount == chlngPerBatch){
                            chlngCount = 0;
                            index++;
                        }

                        challengeList.add(rdnaChallenge);
                    }

                }
                else
                    rdnaErrorId = 3;

                // The per-entry list is wrapped in a status and then read back through getResult
                // and getErrorCode, so the code and list used from here on are the ones that
                // status reports.
                RDNA.RDNAStatus resp = new RDNA.RDNAStatus(rdnaErrorId, challengeList);

                challengeList = (ArrayList<RDNA.RDNAChallenge>)resp.getResult();
                rdnaErrorId = resp.getErrorCode();

                // The first failing entry stops the loop. The challenges of earlier entries are
                // gathered but never returned, because the array below is built only on success.
                if (0 != rdnaErrorId)
                    break;

                // Add the list elements taken from resp to rdnaChallengesList
                rdnaChallengesList.addAll((ArrayList<RDNA.RDNAChallenge>) resp.getResult());
            }

            // On success the flat list becomes the result array; it is an empty array, not null,
            // when no entry had response pairs.
            if (0 == rdnaErrorId) {
                rdnaChallenges = new RDNA.RDNAChallenge[rdnaChallengesList.size()];
                rdnaChallenges = rdnaChallengesList.toArray(rdnaChallenges);
            }
        } else {
            // A null array, for example from a chlng key that did not hold an array, reports code
            // 2.
            rdnaErrorId = 2;
        }

        // On any failure the status carries the error code with a null result.
        rdnaStatus = new RDNA.RDNAStatus(rdnaErrorId, rdnaChallenges);
        return rdnaStatus;
    }

    /**
     * Unpacks the IDV response array ({@code [methodId, jsonPayload]})
     * into {@code [methodId, idvResponse, statusCode, statusMessage,
     * shortErrorCode, longErrorCode]}.
     */
    public static Object[] parseIdvResponse(Object[] responseObj){
        // Output slots: 0 method id, 1 idvResponse, 2 status code, 3 status message, 4 short error
        // code, 5 long error code. Slots filled before an exception keep their values, and the
        // rest stay null.
        Object[] oRespData = new Object[6];
        try {
            oRespData[0] = (String) responseObj[0];                     //method ID
            JSONObject jsonObject = new JSONObject((String) responseObj[1]);
            oRespData[1] = jsonObject.optString("idvResponse");       //IDV Response String / Encoded Base64 String
            JSONObject jsonStatus = jsonObject.optJSONObject("status");
            if (null != jsonStatus) {
                oRespData[2] = jsonStatus.optInt("statusCode");           //Status Code
                oRespData[3] = jsonStatus.optString("statusMessage");     //Status Message
            } else {
                // A missing status object gives code 0 and an empty message instead of leaving the
                // slots null.
                oRespData[2] = 0;
                oRespData[3] = "";
            }
            // Unlike status, the error object is required: getJSONObject throws when it is
            // missing, so slots 4 and 5 stay null while slots 0 to 3 are already filled.
            JSONObject jsonError = jsonObject.getJSONObject("error");   //error Message
            oRespData[4] = jsonError.optInt("shortErrorCode");        //shortErrorCode
            oRespData[5] = jsonError.optInt("longErrorCode");         //longErrorCode
        }
        catch (JSONException ex){
        }
        return oRespData;
    }

    /**
     * Pulls the {@code [attemptsLeft, statusCode]} pair out of the
     * standard IDV response array.
     */
    public static Object[] parseIdvAttemptsLeft(Object[] responseObj){
        // Slot 0 holds attempts left and slot 1 the status code, both as boxed Integers.
        Object[] oRespData = new Object[2];
        try {
            JSONObject jsonObject = new JSONObject((String) responseObj[1]);
            // A missing attemptsLeft reads as 0, which cannot be told apart from a real count of
            // zero.
            oRespData[0] = jsonObject.optInt("attemptsLeft");         //Attempts Left
            // status is required here; without it getJSONObject throws and slot 1 stays null while
            // slot 0 is already set.
            JSONObject jsonStatus = jsonObject.getJSONObject("status");
            oRespData[1] = jsonStatus.optInt("statusCode");             //Status Code
        }
        catch (JSONException ex){
        }
        return oRespData;
    }

    /**
     * Returns the
     * {@code [orchestration_use_case, idv_audit_transaction_id]} pair
     * from a challenge's {@code additionalInfo.idvAuditInfo}.
     */
    public static String[] parseChallengeAuditInfo(String additionalInfo) {
        // Both slots stay null unless the whole path challengeResponse, additionalInfo,
        // idvAuditInfo is present and parses.
        String[] sAuditInfo = new String[2];
        try {
            JSONObject jsonObject = new JSONObject(additionalInfo);
            JSONObject jsonChallengeResponse = jsonObject.optJSONObject("challengeResponse");
            if ((null != jsonChallengeResponse) && (!jsonChallengeResponse.toString().isEmpty())) {
                JSONObject jsonAdditionalInfo = jsonChallengeResponse.optJSONObject("additionalInfo");
                if((null != jsonAdditionalInfo) && (!jsonAdditionalInfo.toString().isEmpty())) {
                    // idvAuditInfo is held as a JSON string inside additionalInfo, so it is parsed
                    // a second time. When the key is absent, optString gives "", that parse
                    // throws, and the catch leaves both slots null.
                    JSONObject jsonIdvAuditInfo = new JSONObject(jsonAdditionalInfo.optString("idvAuditInfo"));
                    sAuditInfo[0] = jsonIdvAuditInfo.optString("orchestration_use_case");
                    sAuditInfo[1] = jsonIdvAuditInfo.optString("idv_audit_transaction_id");
                }
            }
        }
        catch (Exception ex){
        }
        return sAuditInfo;
    }

    /**
     * Serializes a {@link RDNA.RDNADeviceDetails} array into JSON.
     * Partitions the input by
     * {@link RDNA.RDNADeviceDetails#getDeviceBinding()} into the
     * {@code Permanent} / {@code Temporary} arrays.
     */
    public static String serializeDeviceDetails(RDNA.RDNADeviceDetails[] deviceDetails) {
        // An empty or null input returns null, not a JSON object with empty arrays.
        if ((null == deviceDetails) || (deviceDetails.length == 0))
            return null;

        JSONObject jRespObj = new JSONObject();
        JSONObject jsonDeviceDetails = null;
        JSONArray jsonRespArrayPermanent = new JSONArray();
        JSONArray jsonRespArrayTemporary = new JSONArray();
        // Reset by the switch for every element, so no status carries over from one device to the
        // next.
        String devStatus = null;

        //logic for deviceDetails formating
        do {
            // The do-while(false) wrapper runs this loop exactly once.
            for (int i = 0; i < deviceDetails.length; i++) {
                jsonDeviceDetails = null;
                RDNA.RDNADeviceDetails deviceDetailElement = deviceDetails[i];
                if (null != deviceDetailElement) {
                    jsonDeviceDetails = new JSONObject();
                    try {
                        jsonDeviceDetails.put("devUUID", deviceDetailElement.getDeviceUUID());

                        jsonDeviceDetails.put("devName", deviceDetailElement.getDeviceName());

                        // These names match the strings parseDeviceStatus accepts, so the output
                        // parses back to the same status constants.
                        switch (deviceDetailElement.getDeviceStatus()) {


                            case RDNA_DEVSTATUS_ACTIVE:
                                devStatus = "Active";
                                break;

                            case RDNA_DEVSTATUS_BLOCKED:
                                devStatus = "Blocked";
                                break;

                            case RDNA_DEVSTATUS_DELETE:
                                devStatus = "Delete";
                                break;


                            case RDNA_DEVSTATUS_SUSPEND:
                                devStatus = "Suspend";
                                break;

                            case RDNA_DEVSTATUS_UPDATE:
                                devStatus = "Update";
                                break;
                            default:
                                devStatus = null;
                                break;

                        }
                        jsonDeviceDetails.put("status", devStatus);
                        jsonDeviceDetails.put("lastAccessedTs", deviceDetailElement.getLastAccessTime());
                        jsonDeviceDetails.put("createdTs", deviceDetailElement.getDeviceRegistrationTime());
                        jsonDeviceDetails.put("appUuid", deviceDetailElement.getAppUUID());
                        jsonDeviceDetails.put("lastAccessedTsEpoch", deviceDetailElement.getLastAccessEpochTime());
                        jsonDeviceDetails.put("createdTsEpoch", deviceDetailElement.getDeviceRegistrationEpochTime());
                    } catch (JSONException jsonEx) {
                        // If any put throws, the element's JSON is discarded and null is placed in
                        // its binding's array instead.
                        jsonDeviceDetails = null;
                    }
                }

                // Null array elements are skipped entirely, so they appear in neither output
                // array.
                if (null == deviceDetailElement)
                    continue;
                // The binding decides the array. A binding that is neither permanent nor temporary
                // matches no case, and the device is left out of the output.
                switch (deviceDetailElement.getDeviceBinding()) {
                    case RDNA_PERMENANT:
                        jsonRespArrayPermanent.put(jsonDeviceDetails);
                        break;
                    case RDNA_TEMPORARY:
                        jsonRespArrayTemporary.put(jsonDeviceDetails);
                        break;

                }
            }

        } while (false);

        try {
            // Produces {"Permanent":[...],"Temporary":[...]}, the same shape parseDeviceDetails
            // reads back.
            jRespObj.put("Permanent", jsonRespArrayPermanent);
            jRespObj.put("Temporary", jsonRespArrayTemporary);
        } catch (JSONException jsonEx) {
        }

        return jRespObj.toString();
    }

    /**
     * Decodes one device entry out of the device-details JSON
     * shape into a {@link DeviceDetailsImpl}.
     */
    public static DeviceDetailsImpl parseDeviceInfo(JSONObject jsonDeviceInfo, RDNA.RDNADeviceBinding deviceBinding)
    {
        if (null == jsonDeviceInfo)
            return null;

        try
        {
            // devUUID, devName, status and createdTs are read with getString, so missing any of
            // them throws and the method returns null. The remaining fields are optional and take
            // defaults.
            String devUUID = jsonDeviceInfo.getString("devUUID");
            String devName = jsonDeviceInfo.getString("devName");
            String status = jsonDeviceInfo.getString("status");
            // A status string outside the five known names gives a null device status, not an
            // exception.
            RDNA.RDNADeviceStatus deviceStatus = parseDeviceStatus(status);
            String createTime = jsonDeviceInfo.getString("createdTs");
            String lastAccessTime = jsonDeviceInfo.optString("lastAccessedTs");
            String appUUID = jsonDeviceInfo.optString("appUuid");
            // currentDevice is read here but serializeDeviceDetails never writes it, so a
            // round-tripped device reads as not current.
            boolean isCurrentDevice = jsonDeviceInfo.optBoolean("currentDevice");

            // Epoch times default to 0 when missing.
            long createTsEpochTime = jsonDeviceInfo.optLong("createdTsEpoch", 0L);
            long lastAccessEpochTime = jsonDeviceInfo.optLong("lastAccessedTsEpoch", 0L);

            DeviceDetailsImpl device = new DeviceDetailsImpl(devUUID, devName, createTime, deviceBinding, deviceStatus, lastAccessTime, appUUID, isCurrentDevice, createTsEpochTime, lastAccessEpochTime);

            return device;
        }
        catch (JSONException e)
        {

        }
        return null;
    }

    /**
     * Parses a device-details JSON payload into an array of
     * {@link RDNA.RDNADeviceDetails}.
     */
    public static RDNA.RDNADeviceDetails[] parseDeviceDetails(String responseData)
    {
        JSONArray jsonDataArray = null;

        // Null input and text that is not a JSON object both return null, while a parsable object
        // always yields an array, which may be empty.
        if (null == responseData)
            return null;

        JSONObject jsonDeviceDetail = null;

        try
        {
            jsonDeviceDetail = new JSONObject(responseData);
        }
        catch(JSONException e)
        {

            return null;
        }

        ArrayList<RDNA.RDNADeviceDetails> deviceDetailArray = new ArrayList<>();

        try
        {
            // getJSONArray throws when Permanent is missing, and the catch then skips Temporary as
            // well. If Permanent parses but Temporary is missing, the permanent devices are still
            // returned.
            jsonDataArray = jsonDeviceDetail.getJSONArray("Permanent");

            if ((null != jsonDataArray) && (jsonDataArray.length() > 0))
            {
                for (int i = 0; i < jsonDataArray.length(); i++)
                {
                    JSONObject jsonDeviceInfo = jsonDataArray.getJSONObject(i);
                    // A device entry that parseDeviceInfo rejects is still added, as a null
                    // element, so the result can contain nulls.
                    RDNA.RDNADeviceDetails deviceInfo = parseDeviceInfo(jsonDeviceInfo, RDNA.RDNADeviceBinding.RDNA_PERMENANT);
                    deviceDetailArray.add(deviceInfo);
                }
            }

            //Temporary devices
            jsonDataArray = jsonDeviceDetail.getJSONArray("Temporary");

            if ((null != jsonDataArray) && (jsonDataArray.length() > 0))
            {
                for (int i = 0; i < jsonDataArray.length(); i++)
                {
                    JSONObject jsonDeviceInfo = jsonDataArray.getJSONObject(i);
                    RDNA.RDNADeviceDetails deviceInfo = parseDeviceInfo(jsonDeviceInfo, RDNA.RDNADeviceBinding.RDNA_TEMPORARY);
                    deviceDetailArray.add(deviceInfo);
                }
            }
        }
        catch(JSONException e)
        {
        }

        // Converts the collected list to the returned array, which keeps the order Permanent
        // first, then Temporary.
        RDNA.RDNADeviceDetails[] deviceDetailList = new RDNA.RDNADeviceDetails[deviceDetailArray.size()];
        deviceDetailList = deviceDetailArray.toArray(deviceDetailList);

        return deviceDetailList;
    }

    /**
     * Decodes the notification-list JSON and emits the resulting
     * {@link RDNA.RDNANotification} array as
     * {@link RDNA.RDNAStatusGetNotifications}.  When the payload is
     * missing or unparseable the supplied {@code rdnaError} is passed on.
     */
    public static void dispatchGetNotifications(Object context, Object instance, int requestId, RDNA.RDNAMethodID methodId, RDNA.RDNAResponseStatus responseStatus, String responseData, RDNA.RDNAError rdnaError) {
        JSONObject jsonObject;
        // Paging counters stay 0 when the payload is null or fails to parse.
        int total = 0;
        int start = 0;
        int count = 0;
        RDNA.RDNANotification[] notifications = null;
        try {
            if (null != responseData) {
                jsonObject = new JSONObject(responseData);
                total = jsonObject.optInt("total");
                start = jsonObject.optInt("start");
                count = jsonObject.optInt("count");

                JSONArray jsonArray = jsonObject.optJSONArray("notifications");

                // optJSONArray gives null when notifications is missing, and parseNotifications
                // then returns null.
                notifications = parseNotifications(jsonArray);
                // The caller's error is replaced by the one looked up for this request only when
                // the payload parses; a null or malformed payload keeps the error that was passed
                // in.
                rdnaError = RDNABridge.getInstance().lookupError(requestId);
            }

        } catch (JSONException jsonEx) {
        }

        // Reached whether or not parsing succeeded, so a bad payload still produces a status, with
        // zero counts and null notifications.
        new RDNA.RDNAStatusGetNotifications(context, instance, requestId, methodId, responseStatus, total, start, count, notifications, rdnaError);
    }

    /**
     * Converts a {@link JSONArray} of notification entries into a
     * {@link RDNA.RDNANotification} array.
     */
    public static RDNA.RDNANotification[] parseNotifications(JSONArray jsonArray) {
        // Returns null for a null array. Otherwise the result has one slot per array element, with
        // null in slots whose element is not a JSON object.
        RDNA.RDNANotification[] notifications = null;
        long createTsEpoch = 0;
        long expiryTsEpoch = 0;

        if (null != jsonArray) {
            notifications = new RDNA.RDNANotification[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                RDNA.RDNANotification notification = null;
                if (null != jsonObject) {
                    String uuid = jsonObject.optString("notification_uuid");
                    String enterpriseID = jsonObject.optString("enterpriseID");
                    String timeStamp = jsonObject.optString("expiry_timestamp");

                    // Both epoch values are assigned for every object entry, so a value from an
                    // earlier notification never leaks into a later one despite being declared
                    // outside the loop.
                    createTsEpoch = jsonObject.optLong("create_ts_epoch", 0);

                    expiryTsEpoch = jsonObject.optLong("expiry_timestamp_epoch", 0);

                    RDNA.RDNAExpectedResponse[] expectedResponse = null;
                    JSONArray jsonArrayActions = jsonObject.optJSONArray("actions");
                    if (null != jsonArrayActions) {
                        // One expected response per action. Actions that are not objects leave
                        // null slots, and authlevel defaults to 0.
                        expectedResponse = new RDNA.RDNAExpectedResponse[jsonArrayActions.length()];
                        for (int j = 0; j < expectedResponse.length; j++) {
                            RDNA.RDNAExpectedResponse response = null;
                            JSONObject jsonEResp = jsonArrayActions.optJSONObject(j);
                            if (null != jsonEResp) {
                                String label =  jsonEResp.optString("label");
                                String action = jsonEResp.optString("action");
                                int authlevel = jsonEResp.optInt("authlevel", 0);
                                String authenticator = jsonEResp.optString("authenticator");

                                response = new RDNA.RDNAExpectedResponse(label, action, authlevel, authenticator);
                            }
                            expectedResponse[j] = response;
                        }
                    }

                    // Fetching notification body elements.
                    RDNA.RDNANotfBody[] notfnBody = null;
                    JSONArray jsonBodyArray = jsonObject.optJSONArray("body");

                    if (null != jsonBodyArray) {
                        notfnBody = new RDNA.RDNANotfBody[jsonBodyArray.length()];

                        for (int j = 0; j < jsonBodyArray.length(); j++) {
                            JSONObject currentBodyObject = jsonBodyArray.optJSONObject(j);
                            RDNA.RDNANotfBody notfBodyObj = null;
                            if (null != currentBodyObject) {
                                String info = currentBodyObject.optString("lng");
                                String subject = currentBodyObject.optString("subject");
                                String message = currentBodyObject.optString("message");
                                JSONObject notfLabelJsonObj = currentBodyObject.optJSONObject("label");
                                RDNA.RDNAResponseLabel[] notfLabelObj = null;

                                if(null != notfLabelJsonObj){
                                    // The label object's keys become key/text pairs in the order
                                    // its key iterator returns them. The array is sized to the key
                                    // count, so every slot is filled.
                                    notfLabelObj = new RDNA.RDNAResponseLabel[notfLabelJsonObj.length()];

                                    Iterator<String> keys = notfLabelJsonObj.keys();
                                    int labelCount = 0;
                                    while(keys.hasNext()){
                                        String key = keys.next();
                                        RDNA.RDNAResponseLabel labelObj = new RDNA.RDNAResponseLabel(key, notfLabelJsonObj.optString(key));
                                        notfLabelObj[labelCount] = labelObj;
                                        labelCount++;
                                    }
                                }
                                notfBodyObj = new RDNA.RDNANotfBody(info, subject, message,notfLabelObj);
                            }
                            notfnBody[j] = notfBodyObj;
                        }
                    }
                    // The language count is the body array's length, which includes any null slots
                    // left for non-object body elements.
                    int numLanguages  = (notfnBody == null)? 0 : notfnBody.length;
                    notification = new RDNA.RDNANotification(uuid, "null", numLanguages, timeStamp, createTsEpoch, expiryTsEpoch,
                            enterpriseID, expectedResponse, notfnBody);
                }
                notifications[i] = notification;
            }
        }
        return notifications;
    }

    /**
     * Parses the notification-history JSON into a
     * {@link RDNA.RDNAStatusGetNotificationHistory}.
     */
    public static void dispatchNotificationHistory(String responseData, Object context, Object instance, int requestId, RDNA.RDNAMethodID methodId, RDNA.RDNAResponseStatus responseStatus) {
        // Counts, list and error start empty or null and are filled only as far as the payload
        // allows.
        RDNA.RDNAStatusGetNotificationHistory notificationHistoryStatus = null;
        JSONObject jsonObject;
        int historyCount = 0;
        RDNA.RDNAError rdnaError = null;
        RDNA.RDNANotificationHistory[] historyList = null;

        try {
            if(null != responseData) {
                jsonObject = new JSONObject(responseData);
                historyCount = jsonObject.optInt("total_count");
                JSONArray notificationHistoryArray = jsonObject.optJSONArray("history");

                if (null != notificationHistoryArray) {
                    try{
                    // The inner try keeps a failure inside the history loop from skipping the
                    // error lookup and status construction below. Entries after the failing one
                    // stay null.
                    historyList = new RDNA.RDNANotificationHistory[(notificationHistoryArray.length())];
                    for(int i=0; i < notificationHistoryArray.length(); i++){
                        JSONObject notificationHistoryObject = notificationHistoryArray.optJSONObject(i);
                        // Non-object entries give null through parseNotificationHistory, so the
                        // array can contain null slots.
                        historyList[i] = parseNotificationHistory(notificationHistoryObject);
                    }
                    }catch (Exception e){

                    }
                }
                // The error for this request is looked up from RDNABridge on both branches,
                // whether or not a payload was present.
                rdnaError = RDNABridge.getInstance().lookupError(requestId);
                notificationHistoryStatus = new RDNA.RDNAStatusGetNotificationHistory(context, instance, requestId, methodId, historyCount, responseStatus, historyList, rdnaError);

             } else {
                 rdnaError = RDNABridge.getInstance().lookupError(requestId);
                 notificationHistoryStatus = new RDNA.RDNAStatusGetNotificationHistory(context, instance, requestId, methodId, historyCount, responseStatus, historyList, rdnaError);
             }

        } catch (Exception ex) {
        }
    }

    /**
     * Parses one notification-history entry.  Returns
     * {@code null} when {@code jsonNotificationHistoryObject} is
     * {@code null}.
     */
    public static RDNA.RDNANotificationHistory parseNotificationHistory(JSONObject jsonNotificationHistoryObject) {

        RDNA.RDNANotificationHistory notificationHistory = null;

        if (null != jsonNotificationHistoryObject) {

            // Fetching Notification Body.
            RDNA.RDNANotfHistBody[] notfBodyArray = null;
            JSONObject messageBody = jsonNotificationHistoryObject.optJSONObject("message");
            if (null != messageBody) {
                messageBody.optString("subject");
                messageBody.optString("body");
            }


            // Built only for a non-null input, so a null input returns null rather than an empty
            // history object.
            notificationHistory = new RDNA.RDNANotificationHistory();

            String notificationID = jsonNotificationHistoryObject.optString("notification_uuid");
            String deliveryStatus = jsonNotificationHistoryObject.optString("delivery_status");
            String status = jsonNotificationHistoryObject.optString("status");
            String actionPerformed = jsonNotificationHistoryObject.optString("action_performed");
            String deviceUUID = jsonNotificationHistoryObject.optString("action_device_uuid");
            String deviceAlias = jsonNotificationHistoryObject.optString("device_alias");

            // create_ts is stored through setCreatedTime and update_ts through setUpdatedTime; the
            // local variable names do not follow those keys, so go by the setter calls.
            String actionPerformedTime = jsonNotificationHistoryObject.optString("create_ts");
            String createdTime = jsonNotificationHistoryObject.optString("update_ts");
            String expiredTime = jsonNotificationHistoryObject.optString("expiry_timestamp");

            // Epoch times default to 0 when missing.
            long epochCreatedTime = jsonNotificationHistoryObject.optLong("create_ts_epoch", 0);
            long epochUpdatedTime = jsonNotificationHistoryObject.optLong("update_ts_epoch", 0);
            long epochExpiredTime = jsonNotificationHistoryObject.optLong("expiry_timestamp_epoch", 0);

            String enterpriseID = jsonNotificationHistoryObject.optString("enterprise_id");
            String signingStatus = jsonNotificationHistoryObject.optString("signing_status");

            notificationHistory.setNotificationID(notificationID);
            notificationHistory.setDeliveryStatus(deliveryStatus);
            notificationHistory.setStatus(status);
            notificationHistory.setActionPerformed(actionPerformed);
            notificationHistory.setDeviceUUID(deviceUUID);
            notificationHistory.setDeviceName(deviceAlias);
            notificationHistory.setCreatedTime(actionPerformedTime);
            notificationHistory.setUpdatedTime(createdTime);
            notificationHistory.setExpiredTime(expiredTime);

            notificationHistory.setCreatedEpochTime(epochCreatedTime);
            notificationHistory.setUpdatedEpochTime(epochUpdatedTime);
            notificationHistory.setExpiredEpochTime(epochExpiredTime);

            notificationHistory.setEnterpriseID(enterpriseID);
            notificationHistory.setSigningStatus(signingStatus);

            JSONArray notificationBodyArray = null;
            notificationBodyArray = jsonNotificationHistoryObject.optJSONArray("body");
            if (null != notificationBodyArray) {
                // One body entry per element of body. Non-object elements leave null slots.
                notfBodyArray = new RDNA.RDNANotfHistBody[notificationBodyArray.length()];

                for (int j = 0; j < notificationBodyArray.length(); j++) {
                    JSONObject jsonNotfBodyObj = notificationBodyArray.optJSONObject(j);
                    RDNA.RDNANotfHistBody notfHistBodyObj = null;
                    if (null != jsonNotfBodyObj) {
                        String mLanguage = jsonNotfBodyObj.optString("lng");
                        String mSubject = jsonNotfBodyObj.optString("subject");
                        String mMessage = jsonNotfBodyObj.optString("message");

                        notfHistBodyObj = new RDNA.RDNANotfHistBody(mLanguage, mSubject, mMessage);
                    }
                    notfBodyArray[j] = notfHistBodyObj;
                }
            }
                notificationHistory.setNotfBody(notfBodyArray);
                // The language count is the body length, including null slots, and 0 when there is
                // no body array.
                notificationHistory.setnNumLanguages((null == notfBodyArray) ? 0 : notfBodyArray.length);
        }

        return notificationHistory;
    }

    /**
     * Serializes an {@link RDNA.RDNAError} to JSON.
     */
    public static String serializeError(RDNA.RDNAError error) {
        // Writes the long code, short code and error string under fixed keys; this is the shape
        // buildErrorResponse parses back into a JSONObject.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("longErrorCode", error.getLongErrorCode());
            jsonObject.put("shortErrorCode", error.getShortErrorCode());
            jsonObject.put("errorString", error.getErrorString());
            return jsonObject.toString();
        } catch (JSONException e) {
        }
        // Null only when a put throws.
        return null;
    }

    /**
     * Serializes an {@link RDNA.RDNAService} into JSON.
     */
    public static JSONObject serializeService(RDNA.RDNAService serviceInfo) {
        try {
            // Service fields sit at the top level, and the port fields are nested under portInfo
            // using the same key names parsePort reads.
            JSONObject serviceObject = new JSONObject();
            serviceObject.put("serviceName", serviceInfo.getServiceName());
            serviceObject.put("targetHNIP", serviceInfo.getTargetHNIP());
            serviceObject.put("targetPort", serviceInfo.getTargetPort());
            JSONObject portObject = new JSONObject();
            portObject.put("port", serviceInfo.getPortInfo().getPort());
            portObject.put("isStarted", serviceInfo.getPortInfo().isStarted());
            portObject.put("isLocalhostOnly", serviceInfo.getPortInfo().isLocalhostOnly());
            portObject.put("isAutoStarted", serviceInfo.getPortInfo().isAutoStarted());
            portObject.put("isPrivacyEnabled", serviceInfo.getPortInfo().isPrivacyEnabled());
            portObject.put("portType", serviceInfo.getPortInfo().getPortType());
            serviceObject.put("portInfo", portObject);
            return serviceObject;
        } catch (JSONException jsonEx) {
        }
        return null;
    }

    /**
     * Unpacks the IDV response array ({@code [methodId, jsonPayload]})
     * into {@code [methodId, idvResponse, statusCode, statusMessage,
     * shortErrorCode, longErrorCode]}.  Same output as
     * {@link #parseIdvResponse}.
     */
    public static Object[] parseIdvResultFields(Object[] responseData) {
        // Same slot layout and the same partial-fill behaviour as parseIdvResponse: a missing
        // status gives 0 and "", and a missing error object leaves slots 4 and 5 null.
        Object[] oRespData = new Object[6];
        try {
            oRespData[0] = (String) responseData[0];                    //method ID
            JSONObject jsonObject = new JSONObject((String) responseData[1]);
            oRespData[1] = jsonObject.optString("idvResponse");        //IDV Response String / Encoded Base64 String

            JSONObject jsonStatus = jsonObject.optJSONObject("status");
            if (null != jsonStatus) {
                oRespData[2] = jsonStatus.optInt("statusCode");           //Status Code
                oRespData[3] = jsonStatus.optString("statusMessage");     //Status Message
            } else {
                oRespData[2] = 0;
                oRespData[3] = "";
            }

            JSONObject jsonError = jsonObject.getJSONObject("error");   //error Message
            oRespData[4] = jsonError.optInt("shortErrorCode");
            oRespData[5] = jsonError.optInt("longErrorCode");
        } catch (JSONException ex) {
        }

        return oRespData;
    }

    /**
     * Builds a JSON object holding the serialized {@code recoverableError}
     * under {@code error}.  For the invalid IDV database / app config
     * errors the {@code response} payload is attached; when it is empty
     * the error looked up for {@code errorCode} is used instead.  Falls
     * back to the serialized looked-up error on failure.
     */
    public static String buildErrorResponse(RDNA.RDNAError recoverableError, String response, int errorCode){

        String responseData;

        try {
            // The recoverable error always goes under error first. The branches below may replace
            // it with the non-recoverable error looked up for errorCode.
            String sRecoverableError = serializeError(recoverableError);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", new JSONObject(sRecoverableError));
            // For the database-config error the response must parse as a JSON array; for the
            // app-config error below it must parse as a JSON object. Any other errorCode gives
            // output with only the error key.
            if (RDNA.RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue == errorCode) {
                if ((null != response) && (response.trim().length() > 0))
                    jsonObject.put("response", new JSONArray(response));
                else {
                    // A null or blank response swaps in the looked-up error and sets response to
                    // an empty string, so the key is still present.
                    String sNonRecoverableError = serializeError(((WrapperImpl) RDNABridge.getInstance()).lookupError(errorCode));
                    jsonObject.put("error", new JSONObject(sNonRecoverableError));
                    jsonObject.put("response", "");
                }
            } else if (RDNA.RDNAErrorID.RDNA_ERR_IDV_INVALID_APP_CONFIG.intValue == errorCode) {
                if ((null != response) && (response.trim().length() > 0))
                    jsonObject.put("response", new JSONObject(response));
                else {
                    String sNonRecoverableError = serializeError(((WrapperImpl) RDNABridge.getInstance()).lookupError(errorCode));
                    jsonObject.put("error", new JSONObject(sNonRecoverableError));
                    jsonObject.put("response", "");
                }
            }

            responseData = jsonObject.toString();
        } catch (JSONException ex) {
            // Any failure, such as a response that is not valid JSON for its branch, discards the
            // wrapper object and returns only the serialized looked-up error.
            responseData = serializeError(((WrapperImpl) RDNABridge.getInstance()).lookupError(errorCode));
        } catch (Exception e){
            responseData = serializeError(((WrapperImpl) RDNABridge.getInstance()).lookupError(errorCode));
        }
        return responseData;
    }

}
