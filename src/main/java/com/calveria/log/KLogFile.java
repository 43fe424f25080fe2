/*
 * Collects the app's log files, packs them into a password-protected AES-256 zip for support, and
 * exposes that zip for sharing. Log files are read from the directory KLogger provides, and any
 * .zip entries there are skipped. The archive is written to an as_logs folder under the cache
 * directory, and its name includes the device's ANDROID_ID. createEncryptedZip writes that
 * archive, cleanSupportFile deletes it once it is older than three days, and getUriForFile turns a
 * file into a FileProvider content URI.
 */
package com.calveria.log;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class KLogFile
{
    private static final String LOGS_FOLDER = "as_logs";
    private static final String AS_FILE_PROVIDER = ".now.file_provider";
    private static final String MAX_LOG_FILE_SIZE = "20MB";
    /**
     * 1000*60*60*24*3 = 259,200,000 ms, which is three days and still fits in int range before
     * being widened to long.
     */
    private static final long MAX_SUPPORT_FILE_LIFETIME = 1000 * 60 * 60 * 24 * 3;



    private Context mContext;
    private String mUUID = null;

    public KLogFile(Context context)
    {
        mContext = context;
        mUUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private ArrayList<File> listFiles()
    {
        ArrayList<File> files = new ArrayList<>();
        File mFileDir = KLogger.GetLogFileDirectory(mContext);

        if (mFileDir != null)
        {
            String[] mainFiles = mFileDir.list();
            for (String s : mainFiles)
            {
                // Leaves out archives so that a zip is never packed into another zip.
                if (!s.endsWith(".zip"))
                    files.add(new File(mFileDir, s));
            }
            return files;
        }
        return files;
    }


    public void createEncryptedZip() throws IOException
    {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

        // The password is read from the check_support_log string resource. The target path is the
        // same one that getSupportZipLogFile and cleanSupportFile use.
        ZipFile zipFile = new ZipFile(getSupportZipLogFile(), mContext.getString(R.string.check_support_log).toCharArray());
        zipFile.addFiles(listFiles(), parameters);
    }

    public File getSupportZipLogFile()
    {
        // The "unknown" part is a constant, so on one device every call returns the same path.
        String filename = "support_logs_" + mUUID + "_" + "unknown" + ".zip";
        File folder = new File(mContext.getCacheDir(), LOGS_FOLDER);
        if (!folder.exists())
            folder.mkdirs();
        return new File(folder, filename);
    }

    public void  cleanSupportFile()
    {
        File file = getSupportZipLogFile();
        long lastModified = file.lastModified();
        long delta = System.currentTimeMillis() - lastModified;

        // lastModified gives 0 for a missing file, which makes delta huge, so the exists check is
        // what stops a delete attempt on a file that isn't there.
        if (file.exists() && delta > MAX_SUPPORT_FILE_LIFETIME)
            if (file.delete())
                KLog.d("Support zip file deleted");
    }

    public Uri getUriForFile(File file) {
        // The authority is the package name plus ".now.file_provider", for example
        // com.example.app.now.file_provider.
        return FileProvider.getUriForFile(mContext,  mContext.getPackageName() + AS_FILE_PROVIDER, file);
    }
}
