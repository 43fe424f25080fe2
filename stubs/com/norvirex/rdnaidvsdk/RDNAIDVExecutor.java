// Stand-in for the identity-verification SDK (document, selfie and palm capture with the camera):
// no camera here, so a capture is a record of what was asked for (workflow, transaction, camera,
// palm). It runs the flows' steps through the host's callbacks, keeps the configuration given to
// it and downloads a database through the host's HTTP. Captures no flow asks for answer
// IDV_ERROR_NO_CAPTURE_DEVICE.
package com.norvirex.rdnaidvsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.norvirex.rdna.RDNA.RDNAErrorID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RDNAIDVExecutor {
  private static RDNAIDVExecutor instance;
  private String config;
  private String databaseId;

  public static synchronized RDNAIDVExecutor getInstance() {
    if (instance == null) {
      instance = new RDNAIDVExecutor();
    }
    return instance;
  }

  public void terminate() {
    config = null;
    databaseId = null;
    flow = null;
  }

  /**
   * The codes the host reads: it passes them on as its own error ids, and its IdvCallbackHandler
   * reads 6 as cancelled by the user.
   */
  public enum IDVCoreErrorID {
    IDV_ERROR_NONE(RDNAErrorID.RDNA_ERR_NONE.intValue),
    IDV_ERROR_NO_CAPTURE_DEVICE(RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue),
    IDV_ERROR_INVALID_DATABASE(RDNAErrorID.RDNA_ERR_IDV_INVALID_DATABASE_CONFIG.intValue),
    IDV_ERROR_NO_FLOW(RDNAErrorID.RDNA_ERR_IDV_PROCESS_FAILED.intValue),
    IDV_ERROR_CANCELLED(RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue);

    private final int code;

    IDVCoreErrorID(int code) {
      this.code = code;
    }

    public int getError() {
      return code;
    }
  }

  public enum RDNADownloadStatus { DOWNLOAD_STARTED, DOWNLOAD_IN_PROGRESS, DOWNLOAD_COMPLETED, DOWNLOAD_FAILED }

  public enum RDNAIDVDocSDKConfig { RDNA_IDV_DOC_SCAN_v3, RDNA_IDV_DOC_SCAN_v1, RDNA_IDV_DB }

  public static final class RDNAIDVError {
    private final IDVCoreErrorID error;

    public RDNAIDVError(IDVCoreErrorID error) {
      this.error = error;
    }

    public int getErrorCode() {
      return error.getError();
    }

    public String getErrorString() {
      return error.name();
    }
  }

  public static final class RDNAIDVStatus {
    private final RDNAIDVError error;
    private final String response;

    public RDNAIDVStatus(RDNAIDVError error, String response) {
      this.error = error;
      this.response = response;
    }

    public RDNAIDVError getError() {
      return error;
    }

    public String getResponse() {
      return response;
    }
  }

  public interface IDVHTTPResponseCallback {
    void onHttpRequestSyncFailure(int requestId, int errorCode, int statusCode, String message, String databaseId,
        AlertDialog dialog);

    void onHttpResponseFailure(int requestId, int errorCode, int statusCode, String message,
        HashMap<String, String> requestHeaders, String databaseId, AlertDialog dialog);

    void onHttpResponseSuccess(int requestId, int errorCode, int statusCode, String message,
        HashMap<String, String> requestHeaders, byte[] requestBody, HashMap responseHeaders, byte[] body,
        String databaseId, ByteArrayInputStream stream, AlertDialog dialog);
  }

  /** What the SDK calls back; IdvCallbackHandler implements it. */
  public interface RDNAIDVCallbacks {
    void getIDVPalmProcessStartConfirmation(int workflow, ArrayList palmTypes);

    void getHttpRequestData(Context context, String databaseId, String url, HashMap userData, HashMap headers,
        IDVHTTPResponseCallback callback, AlertDialog dialog);

    void recordTransaction(String message);

    void onIDVProcessStartConfirmation(int workflow);

    void onIDVSelfieProcessStartConfirmation(int workflow);

    void onIDVOptInCapturedFrameConfirmation(RDNAIDVStatus status);

    void onIDVDocumentScan(RDNAIDVStatus status, int requestId, String info);

    void onGetIDVBiometricOptInConsent(RDNAIDVStatus status, int requestId, String info);

    void onIDVBiometricForVerification(RDNAIDVStatus status, int requestId);

    void onDatabaseDownloadProgress(RDNADownloadStatus status, String databaseType);

    void onSubmitIDVSelfieBiometricTemplate(RDNAIDVStatus status, String info, int requestId);

    void onIDVSubmitSeverBiometricAuthenticationData(RDNAIDVStatus status, String databaseId, int type, int requestId);

    void onIDVDocumentSelfieDataConfirmation(String databaseId, int requestId);

    void onIDVDocumentOCRInfoConfirm(String ocrInfo, int requestId);

    void onGetIDVSelfie(RDNAIDVStatus status, int requestId, String info);

    String onIdvSDKDocScanConfig(String config);

    void onIDVDataForKYC(RDNAIDVStatus status, int requestId, String info, String kycResult, boolean inProgress);

    void onIDVPostLoginKYCError(RDNAIDVStatus status, int errorType, String message, String type, String info);

    void onIDVPalmVerifyResponse(RDNAIDVStatus status, String info);

    void onAdditionalDocumentScanResult(String type, String info, int requestId, RDNAIDVStatus status);

    void onIDVBiometricOptInResponse(RDNAIDVStatus status);
  }

  private static RDNAIDVError noDevice() {
    return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_CAPTURE_DEVICE);
  }

  private static RDNAIDVError none() {
    return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NONE);
  }

  // The host's workflow numbers (its RDNAIDVWorkflow order).
  private static final int KYC_WORKFLOW = 1;
  private static final int AGENT_KYC_WORKFLOW = 2;
  private static final int ADDITIONAL_DOC_SCAN_WORKFLOW = 3;
  private static final int STEP_UP_WORKFLOW = 5;

  private static String takeSelfie(String userId) {
    try {
      return new JSONObject().put("camera", "front").put("userID", userId).put("takenAt", System.currentTimeMillis())
          .toString();
    } catch (JSONException e) {
      return null;
    }
  }

  /** The capture flow in progress: its workflow, the host's request and what has been captured. */
  private static final class Flow {
    final int workflow;
    final int requestId;
    final String transactionId;
    final String useCase;
    JSONObject document;
    JSONObject selfie;

    Flow(int workflow, int requestId, String transactionId, String useCase) {
      this.workflow = workflow;
      this.requestId = requestId;
      this.transactionId = transactionId;
      this.useCase = useCase;
    }
  }

  private Flow flow;

  /** A flow starts by asking the user to start the document scan. */
  private RDNAIDVError start(Flow started, RDNAIDVCallbacks cb) {
    flow = started;
    cb.onIDVProcessStartConfirmation(started.workflow);
    return none();
  }

  private RDNAIDVError cancel(RDNAIDVCallbacks cb) {
    Flow cancelled = flow;
    flow = null;
    RDNAIDVStatus status = new RDNAIDVStatus(new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_CANCELLED), "");
    if (cancelled.workflow == ADDITIONAL_DOC_SCAN_WORKFLOW) {
      cb.onAdditionalDocumentScanResult(cancelled.transactionId, "", cancelled.requestId, status);
    } else {
      cb.onIDVPostLoginKYCError(status, cancelled.requestId, cancelled.useCase, cancelled.transactionId, "");
    }
    return none();
  }

  public RDNAIDVError setIDVConfig(Context context, String configJson, String appId, String sessionId, RDNAIDVCallbacks cb) {
    config = configJson;
    return none();
  }

  public String getIDVConfig(Context context, String appId, String sessionId, RDNAIDVCallbacks cb) {
    return config;
  }

  /**
   * Downloads the database that database_config lists under dbId through the host's HTTP (the
   * callbacks' getHttpRequestData), reporting its progress; the id is kept once it is downloaded.
   */
  public RDNAIDVError setIDVDatabaseID(Context context, String dbId, String configJson, RDNAIDVCallbacks cb) {
    JSONObject database = null;
    try {
      JSONArray databases = new JSONObject(configJson).getJSONArray("database_config");
      for (int i = 0; i < databases.length(); i++) {
        if (dbId.equals(databases.getJSONObject(i).optString("id"))) {
          database = databases.getJSONObject(i);
        }
      }
    } catch (JSONException e) {
      database = null;
    }
    if (database == null) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_INVALID_DATABASE);
    }
    String type = database.optString("type");
    cb.onDatabaseDownloadProgress(RDNADownloadStatus.DOWNLOAD_STARTED, type);
    cb.getHttpRequestData(context, dbId, database.optString("url"), new HashMap(), new HashMap(),
        new IDVHTTPResponseCallback() {
          private boolean done;

          private synchronized void finish(RDNADownloadStatus status) {
            if (!done) {
              done = true;
              if (status == RDNADownloadStatus.DOWNLOAD_COMPLETED) {
                databaseId = dbId;
              }
              cb.onDatabaseDownloadProgress(status, type);
            }
          }

          @Override
          public void onHttpRequestSyncFailure(int requestId, int errorCode, int statusCode, String message,
              String databaseId, AlertDialog dialog) {
            finish(RDNADownloadStatus.DOWNLOAD_FAILED);
          }

          @Override
          public void onHttpResponseFailure(int requestId, int errorCode, int statusCode, String message,
              HashMap<String, String> requestHeaders, String databaseId, AlertDialog dialog) {
            finish(RDNADownloadStatus.DOWNLOAD_FAILED);
          }

          @Override
          public void onHttpResponseSuccess(int requestId, int errorCode, int statusCode, String message,
              HashMap<String, String> requestHeaders, byte[] requestBody, HashMap responseHeaders, byte[] body,
              String databaseId, ByteArrayInputStream stream, AlertDialog dialog) {
            finish(statusCode == 200 ? RDNADownloadStatus.DOWNLOAD_COMPLETED : RDNADownloadStatus.DOWNLOAD_FAILED);
          }
        }, null);
    return none();
  }

  /** The downloaded database's id, as a JSON array. */
  public String getIDVDatabaseID(Context context, String configJson, RDNAIDVCallbacks cb) {
    JSONArray ids = new JSONArray();
    if (databaseId != null) {
      ids.put(databaseId);
    }
    return ids.toString();
  }

  public RDNAIDVError getIDVDocumentScan(Context context, String userId, String documentId, String documentType,
      String message, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVBiometricForVerification(Context context, String userId, String message, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVBiometricForVerificationForKYC(Context context, String userId, String message,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVSelfie(Context context, String userId, String message, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVDataForKYC(Context context, String userId, String message, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  /** Takes the selfie the server authenticates the user with and hands it up for submission. */
  public RDNAIDVError getIDVSelfiDataForServerBiometricAuthentication(Context context, String data, int requestId,
      String userId, String selfie, String challenge, RDNAIDVCallbacks cb) {
    cb.onIDVSubmitSeverBiometricAuthenticationData(new RDNAIDVStatus(none(), takeSelfie(userId)), databaseId,
        requestId, requestId);
    return none();
  }
  /** The user confirmed the KYC selfie: the KYC's document and selfie are recorded as its transaction. */
  public RDNAIDVError getIDVSelfieConfirmationPostLoginKYC(Context context, String userId, int requestId,
      RDNAIDVCallbacks cb) {
    if (flow == null || flow.selfie == null) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    Flow kyc = flow;
    flow = null;
    try {
      cb.recordTransaction(new JSONObject().put("transaction_id", kyc.transactionId)
          .put("orchestration_use_case", kyc.useCase).put("document", kyc.document).put("selfie", kyc.selfie).toString());
    } catch (JSONException e) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    return none();
  }
  public RDNAIDVError getIDVSelfieDataForActivatedCustomerKYCWithError(Context context, String selfie, int requestId,
      String userId, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  /** Takes the selfie the server keeps as the user's biometric template. */
  public RDNAIDVError getIDVSelfieDataForServerBiometricOptIn(Context context, String selfie, String userId,
      String signedMessage, String privateKey, RDNAIDVCallbacks cb) {
    cb.onIDVBiometricOptInResponse(new RDNAIDVStatus(none(), takeSelfie(userId)));
    return none();
  }
  public RDNAIDVError getIDVSelfieDataForServerBiometricOptInWithError(Context context, String selfie, String userId,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError onGetIDVSelfieBiometricTemplate(Context context, String selfie, int requestId, String userId,
      String challenge, String info, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError setIDVDocumentSelfieDataConfirm(String userId, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError initiateAdditionalIDVDocumentScan(Context context, String message, String userId, int requestId,
      String type, String info, RDNAIDVCallbacks cb) {
    return start(new Flow(ADDITIONAL_DOC_SCAN_WORKFLOW, requestId, message, type), cb);
  }
  /** Palm-vein verification starts by asking the user which palm to scan: left or right. */
  public RDNAIDVError initiatePalmVerification(Context context, RDNAIDVCallbacks cb) {
    ArrayList<Integer> palms = new ArrayList<>();
    palms.add(0);
    palms.add(1);
    cb.getIDVPalmProcessStartConfirmation(STEP_UP_WORKFLOW, palms);
    return none();
  }
  public RDNAIDVError performIDVActivatedCustomerKYC(Context context, String userId, String documentId, int requestId,
      String documentType, String message, RDNAIDVCallbacks cb) {
    return start(new Flow(KYC_WORKFLOW, requestId, userId, documentType), cb);
  }
  public RDNAIDVError performIDVAgentBasedKYC(Context context, String message, String userData, String agentInfo,
      int requestId, String type, String info, RDNAIDVCallbacks cb) {
    return start(new Flow(AGENT_KYC_WORKFLOW, requestId, message, type), cb);
  }
  /** Once the user agrees, the document is scanned and its details are handed up for confirmation. */
  public RDNAIDVError setIDVProcessStartConfirmation(Context context, boolean start, int workflow, RDNAIDVCallbacks cb) {
    if (flow == null || flow.workflow != workflow) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    if (!start) {
      return cancel(cb);
    }
    try {
      flow.document = new JSONObject().put("workflow", workflow).put("transactionId", flow.transactionId)
          .put("scannedAt", System.currentTimeMillis());
    } catch (JSONException e) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    cb.onIDVDocumentOCRInfoConfirm(flow.document.toString(), workflow);
    return none();
  }
  public RDNAIDVError setIDVPalmProcessStartConfirmation(Context context, boolean start, int workflow, int palmType,
      RDNAIDVCallbacks cb) {
    if (!start) {
      cb.onIDVPalmVerifyResponse(new RDNAIDVStatus(new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_CANCELLED), ""), "");
      return none();
    }
    try {
      String scan = new JSONObject().put("workflow", workflow).put("palmType", palmType)
          .put("scannedAt", System.currentTimeMillis()).toString();
      cb.onIDVPalmVerifyResponse(new RDNAIDVStatus(none(), scan), scan);
      return none();
    } catch (JSONException e) {
      return noDevice();
    }
  }
  /** Once the user agrees, the selfie is taken and handed up for confirmation. */
  public RDNAIDVError setIDVSelfieProcessStartConfirmation(Context context, boolean start, boolean useBackCamera,
      int workflow, RDNAIDVCallbacks cb) {
    if (flow == null || flow.workflow != workflow || flow.document == null) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    if (!start) {
      return cancel(cb);
    }
    try {
      flow.selfie = new JSONObject().put("camera", useBackCamera ? "back" : "front")
          .put("transactionId", flow.transactionId).put("takenAt", System.currentTimeMillis());
    } catch (JSONException e) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    cb.onIDVDocumentSelfieDataConfirmation(flow.selfie.toString(), flow.requestId);
    return none();
  }
  public RDNAIDVError getIDVOptInCapturedFrameConfirmation(Context context, int status, String frame,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  /** Hands the user's answer to the opt-in consent request back to the host. */
  public RDNAIDVError getIDVBiometricOptInConsent(Context context, boolean consent, int requestId, RDNAIDVCallbacks cb) {
    try {
      cb.onGetIDVBiometricOptInConsent(new RDNAIDVStatus(none(), new JSONObject().put("consent", consent).toString()),
          requestId, "");
      return none();
    } catch (JSONException e) {
      return noDevice();
    }
  }
  /**
   * A confirmed document ends an additional document scan with its result and moves a KYC on to the
   * selfie; a rejected one is scanned again.
   */
  public RDNAIDVError setIDVConfirmDocumentDetails(Context context, boolean confirmed, int workflow,
      RDNAIDVCallbacks cb) {
    if (flow == null || flow.workflow != workflow || flow.document == null) {
      return new RDNAIDVError(IDVCoreErrorID.IDV_ERROR_NO_FLOW);
    }
    if (!confirmed) {
      flow.document = null;
      cb.onIDVProcessStartConfirmation(workflow);
    } else if (workflow == ADDITIONAL_DOC_SCAN_WORKFLOW) {
      Flow scan = flow;
      flow = null;
      cb.onAdditionalDocumentScanResult(scan.transactionId, scan.document.toString(), scan.requestId,
          new RDNAIDVStatus(none(), scan.document.toString()));
    } else {
      cb.onIDVSelfieProcessStartConfirmation(workflow);
    }
    return none();
  }
  public RDNAIDVError onTransactionRecordedResponse(Context context, String refId, String response, int statusCode,
      String statusMessage, int errorCode) {
    return none();
  }
}
