// The in-app example: starts the stand-in server on 127.0.0.1, gives it a pop-up and a nudge for
// the app's account, starts the app under Robolectric (its app open syncs the campaign meta through
// the marketing SDK's core), asks MoEInAppHelper for an in-app and the controller for a nudge, and
// prints the campaigns on the screen.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.belvatec.fn.MainActivity;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.inapp.MoEInAppHelper;
import com.moengage.inapp.internal.InAppInstanceProvider;
import com.moengage.inapp.model.enums.InAppPosition;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InAppExample {
  private static JSONObject campaign(String id, String templateType) throws Exception {
    return new JSONObject().put("campaign_id", id).put("campaign_name", id).put("template_type", templateType)
        .put("position", "BOTTOM").put("expiry_time", System.currentTimeMillis() / 1000 + 3600);
  }

  private static void settle(SdkInstance sdkInstance) throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      CountDownLatch latch = new CountDownLatch(1);
      sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
      latch.await(10, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void run() throws Exception {
    try (CardsServer server = new CardsServer()) {
      System.setProperty("moengage.host", server.url());
      server.addCampaign("YOUR_MOENGAGE_APP_ID", campaign("welcome-offer", "POP_UP"));
      server.addCampaign("YOUR_MOENGAGE_APP_ID", campaign("rate-us", "NON_INTRUSIVE"));
      Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      SdkInstance sdkInstance = SdkInstanceManager.INSTANCE.getDefaultInstance();
      Context context = RuntimeEnvironment.getApplication();
      MoEInAppHelper.getInstance().showInApp(context, "YOUR_MOENGAGE_APP_ID");
      InAppInstanceProvider.INSTANCE.getControllerForInstance(sdkInstance)
          .showNudgeIfPossible(context, InAppPosition.BOTTOM);
      settle(sdkInstance);
      for (String id : new String[] {"welcome-offer", "rate-us"}) {
        View view = activity.getWindow().getDecorView().findViewWithTag(id);
        System.out.println(id + (view != null ? ": shown on " + activity.getLocalClassName() : ": not shown"));
      }
    }
  }
}
