// Example of the logger: file logging through KLog, then the encrypted support bundle.
package launcher;

import android.content.Context;

import com.calveria.log.KLog;
import com.calveria.log.KLogFile;
import com.calveria.log.KLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogExample {
  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    KLog.init(context, true, false, false, true, "10MB", "a0");
    KLog.d("example", "logged at %d", System.currentTimeMillis());
    KLog.e("example error", new IllegalStateException("shown with its stack"));
    File log = KLogger.GetMainLogFile(context);
    System.out.println("log file " + log + " (" + log.length() + " bytes)");

    KLogFile logFile = new KLogFile(context);
    logFile.createEncryptedZip();
    File zip = logFile.getSupportZipLogFile();
    System.out.println("support zip " + zip + " (" + zip.length() + " bytes), shared as " + logFile.getUriForFile(zip));
  }
}
