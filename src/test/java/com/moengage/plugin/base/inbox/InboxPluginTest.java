package com.moengage.plugin.base.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.config.LogConfig;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.model.database.QueryParams;
import com.moengage.core.internal.storage.database.DbAdapter;
import com.moengage.core.internal.storage.database.StorageProvider;
import com.moengage.core.internal.storage.database.contract.InboxContractKt;
import com.moengage.plugin.base.inbox.internal.InboxPluginHelper;
import com.moengage.plugin.base.inbox.internal.UtilsKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InboxPluginTest {
  private static int instances;

  private final InboxPluginHelper plugin = new InboxPluginHelper();
  private Context context;
  private String appId;
  private SdkInstance sdkInstance;

  @Before
  public void start() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // a new app id each test: the SDK keeps its instances for the life of the process
    appId = "inbox-app-" + (++instances);
    MoEngage.initialiseDefaultInstance(new MoEngage.Builder(RuntimeEnvironment.getApplication(), appId,
        DataCenter.DATA_CENTER_3).configureLogs(new LogConfig(5, true)).build());
    sdkInstance = SdkInstanceManager.INSTANCE.getInstanceForAppId(appId);
    long now = System.currentTimeMillis();
    deliver("spring", null, now - 2000, "{\"title\":\"Spring sale\",\"message\":\"20% off\",\"summary\":\"today\","
        + "\"media\":{\"type\":\"IMAGE\",\"url\":\"https://img/spring.png\"},\"actions\":[{\"type\":\"NAVIGATION\",\"navigationType\":"
        + "\"DEEP_LINK\",\"value\":\"app://spring\",\"kvPair\":{\"code\":\"SPRING\"}},{\"type\":\"DISMISS\"}]}");
    deliver("news", "updates", now - 1000, "{\"title\":\"News\",\"message\":\"What is new\","
        + "\"actions\":[{\"type\":\"NAVIGATION\",\"navigationType\":\"SCREEN_NAME\",\"value\":\"Settings\",\"kvPair\":{}}]}");
  }

  /** Stores a push message as the SDK does when the push is delivered. */
  private void deliver(String campaignId, String tag, long receivedTime, String payload) {
    ContentValues values = new ContentValues();
    values.put("campaign_id", campaignId);
    values.put("payload", payload);
    if (tag != null) {
      values.put("tag", tag);
    }
    values.put("received_time", receivedTime);
    values.put("expiry", receivedTime + TimeUnit.DAYS.toMillis(1));
    StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance).insert(InboxContractKt.TABLE_NAME_MESSAGES, values);
  }

  private String request(String data) {
    return "{\"accountMeta\":{\"appId\":\"" + appId + "\"},\"data\":" + data + "}";
  }

  /** Lets the SDK's worker thread finish what was queued. */
  private void settle() throws InterruptedException {
    CountDownLatch latch = new CountDownLatch(1);
    sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
    assertTrue(latch.await(10, TimeUnit.SECONDS));
  }

  private JSONArray messages() throws Exception {
    JSONObject inbox = UtilsKt.inboxDataToJson(plugin.fetchAllMessages(context, request("{}")));
    return inbox.getJSONObject("data").getJSONArray("messages");
  }

  private long unClicked(String appId) throws Exception {
    String request = "{\"accountMeta\":{\"appId\":\"" + appId + "\"}}";
    return new JSONObject(plugin.getUnClickedMessagesCount(context, request)).getJSONObject("data")
        .getLong("unClickedCount");
  }

  private static boolean logged(String text, boolean withThrowable) {
    return ShadowLog.getLogsForTag("MoEngage").stream()
        .anyMatch(item -> item.msg.contains(text) && (item.throwable != null) == withThrowable);
  }

  @Test
  public void fetchesTheStoredMessagesNewestFirst() throws Exception {
    JSONObject inbox = UtilsKt.inboxDataToJson(plugin.fetchAllMessages(context, request("{}")));
    assertEquals(appId, inbox.getJSONObject("accountMeta").getString("appId"));
    assertEquals("android", inbox.getJSONObject("data").getString("platform"));
    JSONArray messages = inbox.getJSONObject("data").getJSONArray("messages");
    assertEquals(2, messages.length());

    JSONObject news = messages.getJSONObject(0);
    assertEquals("news", news.getString("campaignId"));
    assertEquals("updates", news.getString("tag"));
    assertEquals("screenName", news.getJSONArray("action").getJSONObject(0).getString("navigationType"));
    assertFalse(news.has("media"));

    JSONObject spring = messages.getJSONObject(1);
    assertEquals("general", spring.getString("tag"));
    assertFalse(spring.getBoolean("isClicked"));
    JSONObject text = spring.getJSONObject("text");
    assertEquals("Spring sale", text.getString("title"));
    assertEquals("20% off", text.getString("message"));
    assertEquals("today", text.getString("summary"));
    // only navigation actions reach the plugin
    assertEquals(1, spring.getJSONArray("action").length());
    JSONObject action = spring.getJSONArray("action").getJSONObject(0);
    assertEquals("navigation", action.getString("actionType"));
    assertEquals("deepLink", action.getString("navigationType"));
    assertEquals("app://spring", action.getString("value"));
    assertEquals("SPRING", action.getJSONObject("kvPair").getString("code"));
    assertEquals("image", spring.getJSONObject("media").getString("type"));
    assertEquals("https://img/spring.png", spring.getJSONObject("media").getString("url"));
    assertEquals("20% off", spring.getJSONObject("payload").getString("message"));
  }

  @Test
  public void aClickMarksTheMessageAndIsTrackedAsAnEvent() throws Exception {
    JSONObject spring = messages().getJSONObject(1);
    // an action of a type that the plugin does not build is left out of the message
    spring.getJSONArray("action").put(new JSONObject().put("actionType", "dismiss"));
    plugin.trackMessageClicked(context, request(spring.toString()));
    settle();
    JSONArray messages = messages();
    assertFalse(messages.getJSONObject(0).getBoolean("isClicked"));
    assertTrue(messages.getJSONObject(1).getBoolean("isClicked"));

    List<String> clicks = new ArrayList<>();
    DbAdapter dbAdapter = StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance);
    try (Cursor cursor = dbAdapter.query("DATAPOINTS", new QueryParams(new String[] {"event"}, null, null))) {
      while (cursor.moveToNext()) {
        JSONObject event = new JSONObject(cursor.getString(0));
        if (event.getString("name").equals("MOE_INBOX_MESSAGE_CLICKED")) {
          clicks.add(event.getJSONObject("attributes").getString("campaign_id"));
        }
      }
    }
    assertEquals(List.of("spring"), clicks);
  }

  @Test
  public void aDeletedMessageIsGone() throws Exception {
    plugin.deleteMessage(context, new JSONObject(request(messages().getJSONObject(0).toString())));
    settle();
    JSONArray messages = messages();
    assertEquals(1, messages.length());
    assertEquals("spring", messages.getJSONObject(0).getString("campaignId"));
  }

  @Test
  public void theUnclickedCountIsAddedToTheRequest() throws Exception {
    JSONObject count = new JSONObject(plugin.getUnClickedMessagesCount(context, request("{}")));
    assertEquals(appId, count.getJSONObject("accountMeta").getString("appId"));
    assertEquals(2, count.getJSONObject("data").getLong("unClickedCount"));
    plugin.trackMessageClicked(context, request(messages().getJSONObject(0).toString()));
    settle();
    assertEquals(1, unClicked(appId));
    // an app id with no SDK instance counts none
    assertEquals(0, unClicked("no-such-app"));
  }

  @Test
  public void blankAndMalformedPayloadsAreRefusedWithALogLine() throws Exception {
    assertNull(plugin.fetchAllMessages(context, " "));
    assertTrue(logged("fetchAllMessages() : Payload Empty", false));
    assertNull(plugin.getUnClickedMessagesCount(context, ""));
    assertTrue(logged("getUnClickedMessagesCount() : Payload empty.", false));
    plugin.trackMessageClicked(context, " ");
    assertTrue(logged("trackMessageClicked() : Payload Empty.", false));
    plugin.deleteMessage(context, "");
    assertTrue(logged("deleteMessage() : Payload is empty.", false));

    assertNull(plugin.fetchAllMessages(context, "{\"accountMeta\":"));
    assertTrue(logged("fetchAllMessages() ", true));
    assertNull(plugin.getUnClickedMessagesCount(context, "{\"data\":{}}"));
    assertTrue(logged("getUnClickedMessagesCount() : ", true));

    // a message without its "data", or with a navigation type that has no name, is neither clicked nor deleted
    JSONObject message = messages().getJSONObject(0);
    plugin.deleteMessage(context, request("{}"));
    assertTrue(logged("deleteMessage() : ", true));
    message.getJSONArray("action").getJSONObject(0).put("navigationType", "screen");
    plugin.trackMessageClicked(context, request(message.toString()));
    assertTrue(logged("trackMessageClicked() : ", true));
    settle();
    assertEquals(2, messages().length());
    assertEquals(2, unClicked(appId));
  }
}
