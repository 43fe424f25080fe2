// The cards example: starts the stand-in server on 127.0.0.1, gives it two cards for the app's
// account, starts the app under Robolectric (its app open syncs the cards through the marketing
// SDK's core) and prints what MoECardHelper then reads.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belvatec.fn.MainActivity;
import com.moengage.cards.core.MoECardHelper;
import com.moengage.cards.core.model.Card;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardsExample {
  private static JSONObject card(String id, String category, String text) throws Exception {
    return new JSONObject().put("id", id).put("category", category).put("status", "active")
        .put("updated_at", System.currentTimeMillis() / 1000).put("display_controls", new JSONObject())
        .put("template_data", new JSONObject("{\"type\":\"basic\",\"containers\":[{\"id\":1,\"type\":\"basic\","
            + "\"widgets\":[{\"id\":1,\"type\":\"text\",\"content\":\"" + text + "\"}]}]}"));
  }

  @Test
  public void run() throws Exception {
    try (CardsServer server = new CardsServer()) {
      System.setProperty("moengage.host", server.url());
      server.addCard("YOUR_MOENGAGE_APP_ID", card("welcome", "News", "Welcome aboard"));
      server.addCard("YOUR_MOENGAGE_APP_ID", card("spring", "Offers", "Spring offer"));
      Robolectric.buildActivity(MainActivity.class).setup();
      SdkInstance sdkInstance = SdkInstanceManager.INSTANCE.getDefaultInstance();
      for (int i = 0; i < 3; i++) {
        CountDownLatch latch = new CountDownLatch(1);
        sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
      }
      Context context = RuntimeEnvironment.getApplication();
      System.out.println("categories: " + MoECardHelper.INSTANCE.getCardCategories(context));
      for (Card card : MoECardHelper.INSTANCE.getCardsInfo(context).getCards()) {
        System.out.println(card.getCategory() + ": " + card.getCardId() + ": "
            + card.getTemplate().getContainers().get(0).getWidgetList().get(0).getContent());
      }
    }
  }
}
