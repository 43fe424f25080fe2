// Stand-in for the identity-verification SDK (document, selfie and palm capture with the camera):
// there is no capture device here, so every capture answers IDV_ERROR_NO_CAPTURE_DEVICE; the
// configuration and database id it is given are kept and handed back.
package com.norvirex.rdnaidvsdk;

import android.app.AlertDialog;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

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
  }

  public enum IDVCoreErrorID {
    IDV_ERROR_NONE, IDV_ERROR_NO_CAPTURE_DEVICE;

    public int getError() {
      return ordinal();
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

  public RDNAIDVError setIDVConfig(Context context, String configJson, String appId, String sessionId, RDNAIDVCallbacks cb) {
    config = configJson;
    return none();
  }

  public String getIDVConfig(Context context, String appId, String sessionId, RDNAIDVCallbacks cb) {
    return config;
  }

  public RDNAIDVError setIDVDatabaseID(Context context, String dbId, String configJson, RDNAIDVCallbacks cb) {
    databaseId = dbId;
    return none();
  }

  public String getIDVDatabaseID(Context context, String configJson, RDNAIDVCallbacks cb) {
    return databaseId;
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

  public RDNAIDVError getIDVSelfiDataForServerBiometricAuthentication(Context context, String data, int requestId,
      String userId, String selfie, String challenge, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVSelfieConfirmationPostLoginKYC(Context context, String userId, int requestId,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVSelfieDataForActivatedCustomerKYCWithError(Context context, String selfie, int requestId,
      String userId, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVSelfieDataForServerBiometricOptIn(Context context, String selfie, String userId,
      String signedMessage, String privateKey, RDNAIDVCallbacks cb) {
    return noDevice();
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
    return noDevice();
  }

  public RDNAIDVError initiatePalmVerification(Context context, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError performIDVActivatedCustomerKYC(Context context, String userId, String documentId, int requestId,
      String documentType, String message, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError performIDVAgentBasedKYC(Context context, String message, String userData, String agentInfo,
      int requestId, String type, String info, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError setIDVProcessStartConfirmation(Context context, boolean start, int workflow, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError setIDVPalmProcessStartConfirmation(Context context, boolean start, int workflow, int palmType,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError setIDVSelfieProcessStartConfirmation(Context context, boolean start, boolean useBackCamera,
      int workflow, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVOptInCapturedFrameConfirmation(Context context, int status, String frame,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError getIDVBiometricOptInConsent(Context context, boolean consent, int requestId, RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError setIDVConfirmDocumentDetails(Context context, boolean confirmed, int requestId,
      RDNAIDVCallbacks cb) {
    return noDevice();
  }

  public RDNAIDVError onTransactionRecordedResponse(Context context, String refId, String response, int statusCode,
      String statusMessage, int errorCode) {
    return none();
  }
}
