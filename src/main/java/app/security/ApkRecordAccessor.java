/*
 * Declares get and set accessors for an uploaded APK record: transfer id, app label, file hash,
 * file URL and package name.
 */
package app.security;

public interface ApkRecordAccessor {

    int getTransferId();

    void setTransferId(int transferId);

    String getAppLabel();

    void setAppLabel(String appLabel);

    String getFileSha256();

    void setFileSha256(String fileSha256);

    String getFileUrl();

    void setFileUrl(String fileUrl);

    String getPackageName();

    void setPackageName(String packageName);
}
