// Plays the Android host for the README's start command, with Robolectric as the device: it starts
// MainApplication and MainActivity, then reads lines "Module method arg ..." from standard input (an
// argument in double quotes is taken whole) and calls the module as React Native's JS side would,
// printing what each Promise gets and what the device then shows of the call (the SMS it last sent,
// MainActivity.messagestatus). Given a class name, it runs that example on the same device instead.
package launcher;

import com.belvatec.fn.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  public static void main(String[] args) throws ClassNotFoundException {
    Result result = new JUnitCore().run(args.length > 0 ? Class.forName(args[0]) : AppLauncher.class);
    for (Failure failure : result.getFailures()) {
      failure.getException().printStackTrace();
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    ReactInstanceManager manager =
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    System.out.println("app started; type: Module method arg ...");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    Pattern word = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    ShadowSmsManager.TextSmsParams shownSms = null;
    boolean shownStatus = MainActivity.messagestatus;
    for (String line; (line = in.readLine()) != null; ) {
      List<String> words = new ArrayList<>();
      for (Matcher m = word.matcher(line); m.find(); ) {
        words.add(m.group(1) != null ? m.group(1) : m.group(2));
      }
      if (words.size() < 2) {
        continue;
      }
      String call = words.get(0) + "." + words.get(1);
      try {
        manager.callNativeMethod(words.get(0), words.get(1), words.subList(2, words.size()), new Promise() {
          @Override
          public void resolve(Object value) {
            System.out.println(call + " resolved: " + value);
          }

          @Override
          public void reject(String code, Throwable throwable) {
            System.out.println(call + " rejected: " + code + ": " + throwable);
          }
        });
      } catch (Exception e) {
        System.out.println(call + " failed: " + e);
      }
      ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
      if (sms != shownSms || MainActivity.messagestatus != shownStatus) {
        System.out.println("device: " + (sms == null ? "no SMS sent"
            : "last SMS sent to " + sms.getDestinationAddress() + ": \"" + sms.getText() + "\"")
            + ", MainActivity.messagestatus " + MainActivity.messagestatus);
        shownSms = sms;
        shownStatus = MainActivity.messagestatus;
      }
    }
  }
}
