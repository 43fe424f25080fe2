package com.calveria.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KLogTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(KLogger.GetLogFileDirectory(context), name).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void linesLandInTheLogFileAndRollOver() throws Exception {
    KLog.init(context, true, false, false, true, "10MB", "a0");
    KLog.d("first line");
    KLog.e("a", "Upload error for id %d, %s", 7, "timeout");
    assertTrue(read("_app.log").contains("first line"));
    assertTrue(read("_app.log").contains("[a] Upload error for id 7, timeout"));

    KLog.init(context, false, false, false, true, "10MB", "a0");
    KLog.d("hidden outside debug mode");
    KLog.e("second run");
    assertTrue(read("_app.1.log").contains("first line"));
    assertTrue(read("_app.log").contains("second run"));
    assertFalse(read("_app.log").contains("hidden outside debug mode"));

    KLog.init(context, true, false, false, false, "1KB", "a0");
    for (int i = 0; i < 200; i++) {
      KLog.d("line " + i);
    }
    assertTrue(read("_app.log").length() < 1024 + 200);
    assertTrue(read("_app.1.log").contains("line "));
  }

  @Test
  public void supportBundleIsEncryptedSharedAndCleanedAfterThreeDays() throws Exception {
    KLog.init(context, true, false, false, false, "10MB", "a0");
    KLog.d("for support");
    KLogFile logFile = new KLogFile(context);
    logFile.createEncryptedZip();
    File zip = logFile.getSupportZipLogFile();
    assertTrue(new ZipFile(zip).isEncrypted());

    File out = new File(context.getCacheDir(), "unzipped");
    try {
      new ZipFile(zip, "wrong".toCharArray()).extractAll(out.getPath());
      throw new AssertionError("opened with a wrong password");
    } catch (ZipException expected) {
    }
    new ZipFile(zip, context.getString(R.string.check_support_log).toCharArray()).extractAll(out.getPath());
    assertTrue(new String(Files.readAllBytes(new File(out, "_app.log").toPath()), StandardCharsets.UTF_8).contains("for support"));

    Uri uri = logFile.getUriForFile(zip);
    assertEquals("content://com.belvatec.fn.now.file_provider/support_logs/" + zip.getName(), uri.toString());

    logFile.cleanSupportFile();
    assertTrue(zip.exists());
    zip.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
    logFile.cleanSupportFile();
    assertFalse(zip.exists());
  }
}
