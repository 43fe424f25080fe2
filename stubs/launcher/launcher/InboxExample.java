// The inbox example: stores two push messages for the app's account as a push delivery would, then
// fetches, clicks and deletes them through the marketing SDK's inbox plugin, printing the inbox JSON
// that a framework plugin gets.
package launcher;

import android.content.ContentValues;
import android.content.Context;

import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.storage.database.StorageProvider;
import com.moengage.core.internal.storage.database.contract.InboxContractKt;
import com.moengage.plugin.base.inbox.internal.InboxPluginHelper;
import com.moengage.plugin.base.inbox.internal.UtilsKt;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InboxExample {
  private static final String REQUEST = "{\"accountMeta\":{\"appId\":\"YOUR_MOENGAGE_APP_ID\"},\"data\":%s}";

  private final InboxPluginHelper plugin = new InboxPluginHelper();
  private final Context context = RuntimeEnvironment.getApplication();

  private void deliver(SdkInstance sdkInstance, String campaignId, String payload) {
    ContentValues values = new ContentValues();
    values.put("campaign_id", campaignId);
    values.put("payload", payload);
    values.put("received_time", System.currentTimeMillis());
    values.put("expiry", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
    StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance).insert(InboxContractKt.TABLE_NAME_MESSAGES, values);
  }

  private JSONArray printInbox() throws Exception {
    JSONArray messages = UtilsKt.inboxDataToJson(plugin.fetchAllMessages(context, String.format(REQUEST, "{}")))
        .getJSONObject("data").getJSONArray("messages");
    for (int i = 0; i < messages.length(); i++) {
      System.out.println("message: " + messages.getJSONObject(i));
    }
    System.out.println(plugin.getUnClickedMessagesCount(context, String.format(REQUEST, "{}")));
    return messages;
  }

  @Test
  public void run() throws Exception {
    // MainApplication has started the SDK's default instance
    SdkInstance sdkInstance = SdkInstanceManager.INSTANCE.getDefaultInstance();
    deliver(sdkInstance, "welcome", "{\"title\":\"Welcome\",\"message\":\"Good to see you\","
        + "\"actions\":[{\"type\":\"NAVIGATION\",\"navigationType\":\"SCREEN_NAME\",\"value\":\"Home\"}]}");
    deliver(sdkInstance, "spring", "{\"title\":\"Spring sale\",\"message\":\"20% off today\","
        + "\"media\":{\"type\":\"IMAGE\",\"url\":\"https://example.invalid/spring.png\"},"
        + "\"actions\":[{\"type\":\"NAVIGATION\",\"navigationType\":\"DEEP_LINK\",\"value\":\"app://offers\",\"kvPair\":{\"code\":\"SPRING\"}}]}");
    JSONArray messages = printInbox();

    System.out.println("click " + messages.getJSONObject(0).getString("campaignId") + ", delete "
        + messages.getJSONObject(1).getString("campaignId"));
    plugin.trackMessageClicked(context, String.format(REQUEST, messages.getJSONObject(0)));
    plugin.deleteMessage(context, String.format(REQUEST, messages.getJSONObject(1)));
    CountDownLatch latch = new CountDownLatch(1);
    sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
    latch.await(10, TimeUnit.SECONDS);
    printInbox();
  }
}
