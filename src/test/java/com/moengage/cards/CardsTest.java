package com.moengage.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.belvatec.fn.MainActivity;
import com.moengage.cards.core.MoECardHelper;
import com.moengage.cards.core.internal.CardHandlerImpl;
import com.moengage.cards.core.model.Card;
import com.moengage.cards.core.model.CardInfo;
import com.moengage.cards.core.model.SyncCompleteData;
import com.moengage.cards.core.model.action.NavigationAction;
import com.moengage.cards.core.model.enums.NavigationType;
import com.moengage.cards.core.model.enums.SyncType;
import com.moengage.core.DataCenter;
import com.moengage.core.MoECoreHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.config.LogConfig;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.model.database.QueryParams;
import com.moengage.core.internal.storage.database.DbAdapter;
import com.moengage.core.internal.storage.database.StorageProvider;
import com.moengage.plugin.base.cards.CardsPluginHelper;
import com.moengage.plugin.base.cards.internal.PluginInstanceProvider;

import launcher.CardsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
  private static int instances;

  private final CardsPluginHelper plugin = new CardsPluginHelper();
  private final MoECardHelper cards = MoECardHelper.INSTANCE;
  private CardsServer server;
  private Context context;
  private String appId;
  private SdkInstance sdkInstance;

  @Before
  public void start() throws Exception {
    server = new CardsServer();
    System.setProperty("moengage.host", server.url());
    context = RuntimeEnvironment.getApplication();
    // a new app id each test: the SDK keeps its instances for the life of the process
    appId = "cards-app-" + (++instances);
    MoEngage.initialiseDefaultInstance(new MoEngage.Builder(RuntimeEnvironment.getApplication(), appId,
        DataCenter.DATA_CENTER_3).configureLogs(new LogConfig(5, true)).build());
    sdkInstance = SdkInstanceManager.INSTANCE.getInstanceForAppId(appId);
    long now = System.currentTimeMillis() / 1000;
    server.addCard(appId, card("offer", "Offers", now, "{\"campaign\":\"spring\"}", "{\"is_pin\":true}"));
    server.addCard(appId, card("news", "News", now, "{}", "{}"));
    server.addCard(appId, card("old", "Offers", now, "{}", "{\"expire_at\":" + (now - 60) + "}"));
  }

  @After
  public void stop() {
    server.close();
    System.clearProperty("moengage.host");
  }

  private static JSONObject card(String id, String category, long updatedAt, String metaData,
      String displayControls) throws Exception {
    return new JSONObject("{\"id\":\"" + id + "\",\"category\":\"" + category + "\",\"status\":\"active\","
        + "\"updated_at\":" + updatedAt + ",\"display_controls\":" + displayControls + ",\"meta_data\":" + metaData
        + ",\"template_data\":{\"type\":\"basic\",\"containers\":[{\"id\":1,\"type\":\"basic\","
        + "\"style\":{\"bgColor\":\"#ffffff\"},\"widgets\":[{\"id\":2,\"type\":\"text\",\"content\":\"" + id
        + " text\",\"style\":{\"fontSize\":14}}],\"actions\":[{\"name\":\"navigate\",\"type\":\"deep_link\","
        + "\"value\":\"app://" + id + "\"}]}]}}");
  }

  private String request(String data) {
    return "{\"accountMeta\":{\"appId\":\"" + appId + "\"},\"data\":" + data + "}";
  }

  /** Lets the SDK's worker thread and then the main thread finish what was queued. */
  private void settle() throws InterruptedException {
    for (int i = 0; i < 4; i++) {
      CountDownLatch latch = new CountDownLatch(1);
      sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private void sync() throws InterruptedException {
    cards.refreshCards(context, appId, data -> { });
    settle();
  }

  private List<String> query(DbAdapter dbAdapter, String table, String column) {
    List<String> values = new ArrayList<>();
    try (Cursor cursor = dbAdapter.query(table, new QueryParams(new String[] {column}, null, null))) {
      while (cursor.moveToNext()) {
        values.add(cursor.getString(0));
      }
    }
    return values;
  }

  private List<String> stored(String column) {
    return query(StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance), "CARDS", column);
  }

  private List<JSONObject> events(String name) throws Exception {
    List<JSONObject> events = new ArrayList<>();
    for (String event : query(StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance), "DATAPOINTS", "event")) {
      JSONObject json = new JSONObject(event);
      if (json.getString("name").equals(name)) {
        events.add(json);
      }
    }
    return events;
  }

  private List<JSONObject> calls(String path) throws Exception {
    List<JSONObject> bodies = new ArrayList<>();
    for (JSONObject call : server.calls) {
      if (call.getString("path").equals("/v1/cards/" + path) && call.getString("appId").equals(appId)) {
        bodies.add(call.getJSONObject("body"));
      }
    }
    return bodies;
  }

  private static List<String> ids(List<Card> list) {
    return list.stream().map(Card::getCardId).collect(Collectors.toList());
  }

  private JSONObject pluginCard(String category, int index) throws Exception {
    return new JSONObject(plugin.getCardsForCategory(context, request("{\"category\":\"" + category + "\"}")))
        .getJSONObject("data").getJSONArray("cards").getJSONObject(index);
  }

  private static boolean logged(String text) {
    return ShadowLog.getLogsForTag("MoEngage").stream().anyMatch(item -> item.msg.contains(text));
  }

  @Test
  public void appOpenInboxOpenAndRefreshSyncCardsWithinTheirIntervals() throws Exception {
    List<SyncCompleteData> synced = new ArrayList<>();
    cards.setSyncCompleteListener(appId, synced::add);
    Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    assertEquals(SyncType.APP_OPEN, synced.get(0).getSyncType());
    assertTrue(synced.get(0).getHasUpdates());
    assertEquals(List.of("offer", "news", "old"), stored("card_id"));

    // synced a moment ago: the pull-to-refresh (5 s) and inbox (5 min) intervals have not passed
    cards.refreshCards(context, appId, synced::add);
    cards.onCardSectionLoaded(context, appId, synced::add);
    settle();
    assertEquals(SyncType.PULL_TO_REFRESH, synced.get(1).getSyncType());
    assertFalse(synced.get(1).getHasUpdates());
    assertEquals(SyncType.INBOX_OPEN, synced.get(2).getSyncType());
    assertFalse(synced.get(2).getHasUpdates());
    assertEquals(1, calls("sync").size());
    assertEquals(1, events("MOE_CARD_INBOX_CLICKED").size());

    List<String> emitted = new ArrayList<>();
    PluginInstanceProvider.INSTANCE.getCardsEventHandlerForInstance(appId)
        .setEventEmitter((type, payload) -> emitted.add(type + " " + payload.optJSONObject("data")));
    plugin.initialise(request("{}"));
    plugin.onCardSectionLoaded(context, request("{}"));
    settle();
    assertEquals(List.of("INBOX_OPEN_SYNC {\"hasUpdates\":false,\"syncType\":\"INBOX_OPEN\"}"), emitted);
  }

  @Test
  public void readsGiveTheShowableCardsTheCategoriesAndTheAllTab() throws Exception {
    sync();
    List<Card> offers = cards.getCardsForCategory(context, "Offers", appId).getCards();
    assertEquals(List.of("offer"), ids(offers));
    assertEquals("offer text", offers.get(0).getTemplate().getContainers().get(0).getWidgetList().get(0).getContent());
    NavigationAction action = (NavigationAction) offers.get(0).getTemplate().getContainers().get(0).getAction().get(0);
    assertEquals(NavigationType.DEEP_LINK, action.getNavigationType());
    assertEquals("spring", offers.get(0).getMetaData().getMetaData().get("campaign"));
    assertEquals(List.of("Offers", "News"), cards.getCardCategories(context, appId));
    assertTrue(cards.isAllCategoryEnabled(context, appId));
    CardInfo info = cards.getCardsInfo(context, appId);
    assertEquals(List.of("offer", "news"), ids(info.getCards()));
    assertTrue(cards.getCardsForCategory(context, " ", appId).getCards().isEmpty());

    JSONObject categories = new JSONObject(plugin.getCardsCategories(context, request("{}")));
    assertEquals(appId, categories.getJSONObject("accountMeta").getString("appId"));
    assertEquals(new JSONArray(List.of("Offers", "News")).toString(),
        categories.getJSONObject("data").getJSONArray("categories").toString());
    assertEquals("offer", pluginCard("Offers", 0).getString("card_id"));
    assertTrue(new JSONObject(plugin.isAllCategoryEnabled(context, request("{}")))
        .getJSONObject("data").getBoolean("isAllCategoryEnabled"));
    JSONObject pluginInfo = new JSONObject(plugin.getCardsInfo(context, request("{}"))).getJSONObject("data");
    assertEquals(2, pluginInfo.getJSONArray("cards").length());
    assertNull(plugin.getCardsForCategory(context, request("{}")));
    assertNull(plugin.getCardsInfo(context, " "));
  }

  @Test
  public void aCardWithoutUserActivityIsShownUntilItsDeliveryExpiry() throws Exception {
    server.addCard(appId, card("welcome", "News", System.currentTimeMillis() / 1000, "{}",
        "{\"expire_after_delivered\":3600}"));
    sync();
    assertTrue(ids(cards.getCardsForCategory(context, "News", appId).getCards()).contains("welcome"));
  }

  @Test
  public void countsNewAndUnclickedCards() throws Exception {
    sync();
    assertEquals(2, cards.getNewCardCount(context, appId).getCount());
    assertEquals(2, cards.getUnClickedCardCount(context, appId).getCount());
    Card news = cards.getCardsForCategory(context, "News", appId).getCards().get(0);
    cards.cardClicked(context, news, -1, appId);
    cards.cardDelivered(context, appId);
    settle();
    assertEquals(2, events("MOE_CARD_DELIVERED").size());

    List<Long> counts = new ArrayList<>();
    cards.getNewCardCountAsync(context, appId, data -> counts.add(data.getCount()));
    cards.getUnClickedCardCountAsync(context, appId, data -> counts.add(data.getCount()));
    settle();
    assertEquals(List.of(0L, 1L), counts);
    assertEquals(0, new JSONObject(plugin.getNewCardsCount(context, request("{}")))
        .getJSONObject("data").getLong("newCardsCount"));
    assertEquals(1, new JSONObject(plugin.getUnClickedCardsCount(context, request("{}")))
        .getJSONObject("data").getLong("unClickedCardsCount"));

    // an app id with no SDK instance answers null
    assertNull(cards.getNewCardCount(context, "no-such-app"));
    List<Object> missing = new ArrayList<>();
    cards.getUnClickedCardCountAsync(context, "no-such-app", missing::add);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, missing.size());
    assertNull(missing.get(0));
  }

  @Test
  public void actionsAreTrackedAndSentAndADeletedCardStaysGone() throws Exception {
    sync();
    Card offer = cards.getCardsForCategory(context, "Offers", appId).getCards().get(0);
    cards.cardClicked(context, offer, 2, appId);
    JSONObject news = pluginCard("News", 0);
    plugin.cardShown(context, request("{\"card\":" + news + "}"));
    plugin.cardShown(context, request("{\"card\":" + news + "}"));
    plugin.deleteCards(context, request("{\"cards\":[" + news + "]}"));
    settle();
    JSONObject clicked = events("MOE_CARD_CLICKED").get(0).getJSONObject("attributes");
    assertEquals("Offers", clicked.getString("moe_card_category"));
    assertEquals("spring", clicked.getString("campaign"));
    assertEquals(2, clicked.getInt("moe_widget_id"));
    List<JSONObject> impressions = events("MOE_CARD_IMPRESSION");
    assertEquals(1, impressions.size());
    assertTrue(impressions.get(0).getBoolean("non_interactive"));
    assertEquals(1, events("MOE_CARD_DISMISSED").size());
    assertEquals(List.of("offer"), ids(cards.getCardsInfo(context, appId).getCards()));

    // going to the background sends the stats and the deletion
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    activity.pause().stop();
    settle();
    assertEquals("news", calls("delete").get(0).getJSONArray("card_ids").getString(0));
    JSONObject stat = calls("stats").get(0).getJSONArray("stats").getJSONObject(0);
    assertEquals("offer", stat.getString("card_id"));
    assertTrue(stat.getJSONObject("campaign_state").getBoolean("isClicked"));
    assertFalse(stored("card_id").contains("news"));

    // after logout the data is gone; the next sync brings back the clicked offer, not the deleted card
    MoECoreHelper.INSTANCE.logoutUser(context);
    settle();
    assertTrue(stored("card_id").isEmpty());
    sync();
    assertEquals(List.of("offer", "old"), stored("card_id"));
    assertEquals(0, cards.getUnClickedCardCount(context, appId).getCount());
  }

  @Test
  public void resetSyncsThenClearsAndMigrationCopiesTheCardsTable() throws Exception {
    sync();
    Card offer = cards.getCardsForCategory(context, "Offers", appId).getCards().get(0);
    cards.cardShown(context, offer, appId);
    cards.deleteCard(context, cards.getCardsForCategory(context, "News", appId).getCards().get(0), appId);
    settle();
    CardHandlerImpl hook = new CardHandlerImpl();
    DbAdapter encrypted = new DbAdapter(context, "cards-migrated");
    hook.onDatabaseMigration(context, sdkInstance, sdkInstance,
        StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance), encrypted);
    assertEquals(stored("campaign_state"), query(encrypted, "CARDS", "campaign_state"));
    assertEquals(stored("is_deleted"), query(encrypted, "CARDS", "is_deleted"));

    // with the server down, the deletion waits in storage for the next background
    server.close();
    cards.onCardSectionUnloaded(context, appId);
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    activity.pause().stop();
    settle();
    assertTrue(stored("card_id").contains("news"));

    server = new CardsServer();
    System.setProperty("moengage.host", server.url());
    hook.syncAndResetData(context, sdkInstance);
    assertEquals("news", calls("delete").get(0).getJSONArray("card_ids").getString(0));
    assertEquals(1, calls("stats").size());
    assertTrue(stored("card_id").isEmpty());
    assertEquals(List.of(), cards.getCardCategories(context, appId));
  }

  @Test
  public void pluginInitialiseReleasesItsEventsAndRefusesBadPayloads() throws Exception {
    List<String> emitted = new ArrayList<>();
    PluginInstanceProvider.INSTANCE.getCardsEventHandlerForInstance(appId)
        .setEventEmitter((type, payload) -> emitted.add(type + " " + payload.optJSONObject("data").optBoolean("hasUpdates")));
    plugin.refreshCards(context, request("{}"));
    settle();
    assertTrue(emitted.isEmpty());
    plugin.initialise(request("{}"));
    assertEquals(List.of("PULL_TO_REFRESH_SYNC true"), emitted);

    plugin.initialise(" ");
    assertTrue(logged("initialise() : Payload empty."));
    plugin.initialise("{\"accountMeta\":");
    assertTrue(ShadowLog.getLogsForTag("MoEngage").stream().anyMatch(
        item -> item.msg.contains("initialise() : ") && item.throwable != null));

    plugin.onFrameworkDetached();
    plugin.refreshCards(context, request("{}"));
    settle();
    assertEquals(1, emitted.size());
  }
}
