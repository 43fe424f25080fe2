// Plays the Android host for the README's start command, with Robolectric as the device: it starts
// MainApplication and MainActivity, then reads lines "Module method arg ..." from standard input and
// calls the module as React Native's JS side would, printing what each Promise gets. Given a class
// name, it runs that example on the same device instead.
package launcher;

import com.belvatec.fn.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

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
    for (String line; (line = in.readLine()) != null; ) {
      String[] words = line.trim().split("\\s+");
      if (words.length < 2) {
        continue;
      }
      String call = words[0] + "." + words[1];
      try {
        manager.callNativeMethod(words[0], words[1], Arrays.asList(words).subList(2, words.length), new Promise() {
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
    }
  }
}
