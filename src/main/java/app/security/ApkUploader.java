/*
 * For each given app, uploadPackages finds the installed APK path and checks it against the
 * ThreatRecords already in Realm. It then starts, retries or finishes an upload through the
 * S3Client's TransferUtility. Every object goes to the key remoteFolder/<sha256>.apk in bucket,
 * and onUploadComplete stores the matching path-style URL back into the record. Each Realm read or
 * write opens its own instance with the engine configuration and closes it before returning.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * APK uploader — uploads the APK files of installed packages to S3 storage
 * and tracks each transfer in Realm.
 */
public final class ApkUploader {

    /**
     * Log tag for the KLog debug calls in this class.
     */
    private static final String TAG = "a";

    public final Context context;
    /**
     * Provides both the S3 client, whose endpoint builds file URLs, and the transfer utility used
     * to start, look up and delete transfers.
     */
    public final S3Client uploader;
    /**
     * Fixed per instance from tenant, server host, user and device, and used as the prefix of
     * every object key.
     */
    public final String remoteFolder;
    public final String bucket;

    public ApkUploader(Context context, String tenantId, String serverName, String username,
                       String deviceId, CacheConfig config) {
        this.context = context;
        this.uploader = createUploader(context, config);
        this.remoteFolder = buildRemotePath(tenantId, serverName, username, deviceId);
        this.bucket = config.bucket;
    }

    /**
     * Builds the object URL as endpoint, bucket, folder and hash (path-style). A trailing slash is removed first, so an
     * endpoint ending in "/" gives no double slash. Precondition: a ThreatRecord with this
     * fileSha256 must already be stored.
     */
    public final void onUploadComplete(String sha256) {
        String fileUrl = uploader.s3Client.getEndpoint();
        if (fileUrl.endsWith("/")) {
            fileUrl = fileUrl.substring(0, fileUrl.length() - 1);
        }
        // Example: endpoint "e/", bucket "b", folder "f" and hash "h" give "e/b/f/h.apk", the same
        // key the uploads use.
        fileUrl = fileUrl + "/" + bucket + "/" + remoteFolder + "/" + sha256 + ".apk";
        KLog.d(TAG, "Upload complete -> ".concat(String.valueOf(fileUrl)));
        // The record is found by hash alone, so the first stored record with this hash receives
        // the URL.
        Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
        ThreatRecord threatRealmModel = realm.where(ThreatRecord.class).equalTo("fileSha256", sha256).findFirst();
        realm.beginTransaction();
        if (fileUrl != null) threatRealmModel.setFileUrl(fileUrl);
        realm.copyToRealmOrUpdate(threatRealmModel);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * The access key, secret and endpoint set is used only when all three are non-empty.
     * Otherwise the Cognito account, pool and roles are used.
     */
    public static S3Client createUploader(Context context, CacheConfig config) {
        // The session-token constructor is chosen only when accessKey, secretKey and sessionToken
        // are all non-empty; if any is null or empty, the client is built from clientCert,
        // clientKey, keyPassword, bucket and region.
        if (!TextUtils.isEmpty(config.accessKey) 
            && !TextUtils.isEmpty(config.secretKey) 
            && !TextUtils.isEmpty(config.sessionToken)) {
            return new S3Client(context, config.sessionToken, config.accessKey, 
                config.secretKey, config.region);
        } else {
            return new S3Client(context, config.clientCert, config.clientKey, 
                config.keyPassword, config.bucket, config.region);
        }
    }

    public static String buildRemotePath(String tenantId, String serverName, String username,
                                         String deviceId) {
        // When serverName is not a valid URL, new URL throws MalformedURLException and the raw
        // string is used. Example: tenant "t", host "h", user "u", device "d" give
        // "t/malware_up/h/u/d".
        String vendorHost = serverName;
        try {
            vendorHost = new URL(serverName).getHost();
        } catch (MalformedURLException ignored) {
        }
        return tenantId + "/malware_up/" + vendorHost + "/" + username + "/" + deviceId;
    }

    /**
     * Returns detached copies of every stored ThreatRecord: copyFromRealm makes them usable after
     * the Realm is closed below. Returns an empty list when nothing is stored.
     */
    public static ArrayList loadAllRecords() {
        ArrayList records = new ArrayList();
        Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
        RealmResults results = realm.where(ThreatRecord.class).findAll();
        for (int i = 0; i < results.size(); i++) {
            ThreatRecord threatRealmModel = realm.copyFromRealm((ThreatRecord) results.get(i));
            records.add(threatRealmModel);
            KLog.d(TAG, threatRealmModel.getPackageName() + " , " + threatRealmModel.getFileSha256() + " , " + threatRealmModel.getFileUrl());
        }
        realm.close();
        return records;
    }

    /**
     * Returns observers only for uploads started in this call, whether new or retried. A null list
     * gives an empty result, and apps whose package is not installed are skipped.
     */
    public final ArrayList uploadPackages(List list) {
        ArrayList observers = new ArrayList();
        if (list != null) {
            AbstractList allRecords = loadAllRecords();
            int i = 0;
            while (i < list.size()) {
                String sha256 = ((AppInfo) list.get(i)).sha256;
                PackageManager packageManager = this.context.getPackageManager();
                String packageName = ((AppInfo) list.get(i)).packageName;
                String apkPath;
                try {
                    // sourceDir is the path of the installed APK. NameNotFoundException means the
                    // package is not installed, so apkPath stays null and the app is skipped.
                    apkPath = packageManager.getApplicationInfo(packageName, 0).sourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    KLog.e("unable to get APK path");
                    apkPath = null;
                }
                if (apkPath != null) {
                    File apkFile = new File(apkPath);
                    try {
                        // Permission changes are best-effort: a failure is logged and the upload
                        // still goes ahead.
                        apkFile.setWritable(false);
                        apkFile.setReadable(true);
                        apkFile.setExecutable(false);
                    } catch (Exception e) {
                        KLog.e("unable to set the correct permission for apk file");
                    }
                    // ArrayList.indexOf compares with equals, so whether a record matches depends
                    // on how ThreatRecord defines equality for a package name and hash pair.
                    int indexOf = allRecords.indexOf(new ThreatRecord(((AppInfo) list.get(i)).packageName, sha256));
                    if (indexOf != -1) {
                        int transferId = ((ThreatRecord) allRecords.get(indexOf)).getTransferId();
                        KLog.d(TAG, "Transfer ID --> ".concat(String.valueOf(transferId)));
                        // If no transfer is found for the stored id, the observer is null and this
                        // app is left untouched in this call.
                        TransferObserver observer = this.uploader.transferUtility.getTransferById(transferId);
                        // A COMPLETED transfer only has its URL recorded. States other than
                        // COMPLETED and FAILED, such as one still running, are only logged and are
                        // checked again on a later call.
                        if (observer != null && observer.getState() == TransferState.COMPLETED) {
                            onUploadComplete(sha256);
                        } else if (observer != null) {
                            KLog.d(TAG, observer.getState());
                            if (observer.getState() == TransferState.FAILED) {
                                KLog.d(TAG, "Upload failed for %d. Retrying ....", Integer.valueOf(observer.getId()));
                                // The failed transfer record is deleted before re-uploading to the
                                // same key. The stored transferId is then replaced, so later calls
                                // track the retry instead of the failed transfer.
                                this.uploader.transferUtility.deleteTransferRecord(transferId);
                                TransferObserver retryObserver = this.uploader.transferUtility.upload(this.bucket, this.remoteFolder + "/" + sha256 + ".apk", apkFile);
                                observers.add(retryObserver);
                                new ThreatRecord(((AppInfo) list.get(i)).packageName, sha256).transferId = retryObserver.getId();
                                int id = retryObserver.getId();
                                Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
                                ThreatRecord threatRealmModel = realm.where(ThreatRecord.class).equalTo("fileSha256", sha256).findFirst();
                                realm.beginTransaction();
                                // An id of -1 leaves the previous transferId in place.
                                if (id != -1) threatRealmModel.setTransferId(id);
                                realm.copyToRealmOrUpdate(threatRealmModel);
                                realm.commitTransaction();
                                realm.close();
                            }
                        }
                    } else {
                        // No record exists yet, so the upload is started and a new record holding
                        // its transfer id is stored, letting the next call check its state.
                        TransferObserver observer = this.uploader.transferUtility.upload(this.bucket, this.remoteFolder + "/" + sha256 + ".apk", apkFile);
                        observers.add(observer);
                        KLog.d(TAG, "Starting uploading", ((AppInfo) list.get(i)).packageName, apkPath, observer.getId());
                        ThreatRecord threatRealmModel = new ThreatRecord(((AppInfo) list.get(i)).packageName, sha256);
                        threatRealmModel.transferId = observer.getId();
                        Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(threatRealmModel);
                        realm.commitTransaction();
                        realm.close();
                    }
                }
                i++;
            }
        }
        return observers;
    }

}
