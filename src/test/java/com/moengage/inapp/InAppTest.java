package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvatec.fn.MainActivity;
import com.moengage.core.DataCenter;
import com.moengage.core.MoECoreHelper;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.config.LogConfig;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.model.database.QueryParams;
import com.moengage.core.internal.storage.database.StorageProvider;
import com.moengage.inapp.internal.InAppController;
import com.moengage.inapp.internal.InAppInstanceProvider;
import com.moengage.inapp.internal.PushToInAppHandler;
import com.moengage.inapp.internal.model.testinapp.TestInAppCampaignData;
import com.moengage.inapp.internal.repository.InAppCache;
import com.moengage.inapp.internal.repository.InAppRepository;
import com.moengage.inapp.listeners.InAppLifeCycleListener;
import com.moengage.inapp.model.InAppData;
import com.moengage.inapp.model.SelfHandledCampaignData;
import com.moengage.inapp.model.enums.InAppPosition;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
  private static int instances;

  private CardsServer server;
  private Context context;
  private String appId;
  private SdkInstance sdkInstance;
  private InAppController controller;
  private InAppCache cache;
  private final List<String> lifecycle = new ArrayList<>();

  @Before
  public void start() throws Exception {
    server = new CardsServer();
    System.setProperty("moengage.host", server.url());
    context = RuntimeEnvironment.getApplication();
    // a new app id each test: the SDK keeps its instances for the life of the process
    appId = "inapp-app-" + (++instances);
    MoEngage.initialiseDefaultInstance(new MoEngage.Builder(RuntimeEnvironment.getApplication(), appId,
        DataCenter.DATA_CENTER_3).configureLogs(new LogConfig(5, true)).build());
    sdkInstance = SdkInstanceManager.INSTANCE.getInstanceForAppId(appId);
    controller = InAppInstanceProvider.INSTANCE.getControllerForInstance(sdkInstance);
    cache = InAppInstanceProvider.INSTANCE.getCacheForInstance(sdkInstance);
    cache.getLifeCycleListeners().add(new InAppLifeCycleListener() {
      @Override
      public void onShown(InAppData inAppData) {
        lifecycle.add("shown " + inAppData.getInAppBaseData().getCampaignData().getCampaignId());
      }

      @Override
      public void onDismiss(InAppData inAppData) {
        lifecycle.add("dismissed " + inAppData.getInAppBaseData().getCampaignData().getCampaignId());
      }
    });
  }

  @After
  public void stop() {
    server.close();
    System.clearProperty("moengage.host");
  }

  private static JSONObject campaign(String id, String templateType) throws Exception {
    return new JSONObject().put("campaign_id", id).put("campaign_name", id + " name")
        .put("template_type", templateType).put("expiry_time", System.currentTimeMillis() / 1000 + 3600);
  }

  /** Lets the SDK's worker thread and then the main thread finish what was queued. */
  private void settle() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      CountDownLatch latch = new CountDownLatch(1);
      sdkInstance.getTaskHandler().submitRunnable(latch::countDown);
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private ActivityController<MainActivity> openApp() throws InterruptedException {
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    return activity;
  }

  private static View shown(Activity activity, String campaignId) {
    return activity.getWindow().getDecorView().findViewWithTag(campaignId);
  }

  private InAppRepository repository() {
    return InAppInstanceProvider.INSTANCE.getRepositoryForInstance(context, sdkInstance);
  }

  private List<JSONObject> calls(String path) throws Exception {
    List<JSONObject> bodies = new ArrayList<>();
    for (JSONObject call : server.calls) {
      if (call.getString("path").equals("/v1/inapp/" + path) && call.getString("appId").equals(appId)) {
        bodies.add(call.getJSONObject("body"));
      }
    }
    return bodies;
  }

  private int impressions() {
    int count = 0;
    try (Cursor cursor = StorageProvider.INSTANCE.getDbAdapter(context, sdkInstance)
        .query("DATAPOINTS", new QueryParams(new String[] {"event"}, null, null))) {
      while (cursor.moveToNext()) {
        count += cursor.getString(0).contains("\"MOE_IN_APP_SHOWN\"") ? 1 : 0;
      }
    }
    return count;
  }

  @Test
  public void appOpenSyncsWithinTheIntervalAndReplaysThePendingShow() throws Exception {
    server.addCampaign(appId, campaign("welcome", "POP_UP"));
    // the worker is held so that the show request comes before the app open's sync
    CountDownLatch hold = new CountDownLatch(1);
    sdkInstance.getTaskHandler().submitRunnable(() -> {
      try {
        hold.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    MoEInAppHelper.getInstance().showInApp(context, appId);
    assertTrue(controller.isShowInAppPending());
    hold.countDown();
    settle();
    assertTrue(controller.isInAppSynced());
    assertFalse(controller.isShowInAppPending());
    assertNotNull(shown(activity.get(), "welcome"));
    assertEquals(1, calls("meta").size());

    // a new app open within the server's interval does not sync; one after it does
    activity.pause().stop();
    ActivityController<MainActivity> again = openApp();
    assertEquals(1, calls("meta").size());
    context.getSharedPreferences("moe_inapp_" + appId, Context.MODE_PRIVATE).edit()
        .putLong("last_sync_time", System.currentTimeMillis() / 1000 - 901).apply();
    again.pause().stop();
    openApp();
    assertEquals(2, calls("meta").size());
  }

  @Test
  public void showsOnTheScreenANudgeAndASelfHandledCampaign() throws Exception {
    server.addCampaign(appId, campaign("popup", "POP_UP").put("max_times_to_show", 1));
    server.addCampaign(appId, campaign("nudge", "NON_INTRUSIVE").put("position", "BOTTOM"));
    server.addCampaign(appId, campaign("data", "SELF_HANDLED").put("content", "{\"offer\":10}"));
    Activity activity = openApp().get();

    MoEInAppHelper.getInstance().showInApp(context, appId);
    controller.showNudgeIfPossible(context, InAppPosition.BOTTOM);
    List<SelfHandledCampaignData> selfHandled = new ArrayList<>();
    controller.getSelfHandledInApp(context, selfHandled::add);
    settle();
    assertNotNull(shown(activity, "popup"));
    View nudge = shown(activity, "nudge");
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) nudge.getLayoutParams()).gravity);
    assertEquals(List.of("shown popup", "shown nudge"), lifecycle);
    assertEquals(2, impressions());
    assertEquals("{\"offer\":10}", selfHandled.get(0).getPayload());

    controller.selfHandledShown(context, selfHandled.get(0));
    settle();
    assertEquals(3, impressions());
    assertEquals(1, repository().getShownCount("data"));
    assertEquals(1, repository().getShownCount("popup"));
  }

  @Test
  public void eventTriggeredAndPushCampaignsAreShown() throws Exception {
    server.addCampaign(appId, campaign("cart", "NON_INTRUSIVE").put("position", "TOP")
        .put("trigger_event", "ADDED_TO_CART"));
    server.addCampaign(appId, campaign("pushed", "POP_UP"));
    // tracked before the meta is synced, the event waits for the sync
    MoEAnalyticsHelper.INSTANCE.trackEvent(context, "ADDED_TO_CART", new Properties(), appId);
    Activity activity = openApp().get();
    assertNotNull(shown(activity, "cart"));
    assertNull(shown(activity, "pushed"));

    Bundle push = new Bundle();
    push.putString(PushToInAppHandler.PUSH_CAMPAIGN_ID, "pushed");
    controller.showInAppFromPush(context, push);
    settle();
    assertNotNull(shown(activity, "pushed"));
    assertEquals(List.of("shown cart", "shown pushed"), lifecycle);
  }

  @Test
  public void delayedCampaignShowsAfterItsDelayAndIsCancelledOnBackground() throws Exception {
    server.addCampaign(appId, campaign("soon", "POP_UP").put("delay", 2));
    server.addCampaign(appId, campaign("later", "SELF_HANDLED").put("delay", 60));
    ActivityController<MainActivity> activity = openApp();
    MoEInAppHelper.getInstance().showInApp(context, appId);
    List<SelfHandledCampaignData> selfHandled = new ArrayList<>();
    controller.getSelfHandledInApp(context, selfHandled::add);
    settle();
    assertNull(shown(activity.get(), "soon"));
    assertEquals(Set.of("soon", "later"), cache.getScheduledCampaigns().keySet());
    for (int i = 0; i < 100 && cache.getScheduledCampaigns().containsKey("soon"); i++) {
      Thread.sleep(100);
    }
    settle();
    assertNotNull(shown(activity.get(), "soon"));
    assertEquals(Set.of("later"), cache.getScheduledCampaigns().keySet());

    // the background cancels what waits, sends the stats and takes the in-app off the screen
    activity.pause().stop();
    settle();
    assertTrue(cache.getScheduledCampaigns().isEmpty());
    JSONObject stat = calls("stats").get(0).getJSONArray("stats").getJSONObject(0);
    assertEquals("later", stat.getString("campaign_id"));
    assertEquals("CANCELLED_BEFORE_DELAY", stat.getString("reason"));
    assertNull(shown(activity.get(), "soon"));
    assertEquals(List.of("shown soon", "dismissed soon"), lifecycle);
    assertTrue(selfHandled.isEmpty());
  }

  @Test
  public void contextChangeRemovesOnlyTheInAppsOutOfContext() throws Exception {
    server.addCampaign(appId, campaign("checkout", "POP_UP").put("context", new JSONArray(List.of("checkout"))));
    server.addCampaign(appId, campaign("tip", "NON_INTRUSIVE").put("position", "BOTTOM_LEFT"));
    Activity activity = openApp().get();
    // out of its context the campaign is not shown
    MoEInAppHelper.getInstance().showInApp(context, appId);
    settle();
    assertNull(shown(activity, "checkout"));

    controller.updateInAppContext(Set.of("checkout", "cart"));
    MoEInAppHelper.getInstance().showInApp(context, appId);
    controller.showNudgeIfPossible(context, InAppPosition.BOTTOM_LEFT);
    settle();
    assertNotNull(shown(activity, "checkout"));
    assertNotNull(shown(activity, "tip"));

    controller.updateInAppContext(Set.of("home"));
    settle();
    assertNull(shown(activity, "checkout"));
    assertNotNull(shown(activity, "tip"));
    assertEquals(List.of("shown checkout", "shown tip", "dismissed checkout"), lifecycle);
  }

  @Test
  public void testInAppEventsWaitWhileTheServerCannotBeReached() throws Exception {
    ActivityController<MainActivity> activity = openApp();
    controller.startTestInAppSession(context, new TestInAppCampaignData("t1", "2"), new JSONObject());
    settle();
    System.clearProperty("moengage.host");
    activity.pause().stop();
    settle();
    System.setProperty("moengage.host", server.url());
    repository().syncTestInAppEvents();
    assertEquals("TEST_INAPP_SESSION_STARTED",
        calls("testinapp").get(0).getJSONArray("events").getJSONObject(0).getString("name"));
  }

  @Test
  public void testInAppSessionStartsRestoresExpiresAndEndsOnANewOne() throws Exception {
    ActivityController<MainActivity> activity = openApp();
    controller.startTestInAppSession(context, new TestInAppCampaignData("t1", "2"), new JSONObject().put("k", "v"));
    settle();
    assertEquals("t1", repository().getTestInAppMetaData().getCampaignId());
    assertEquals("t1", cache.getTestInAppMeta().getCampaignId());
    // the session forces a meta sync
    assertEquals(2, calls("meta").size());

    // its events go to the server with the next background
    activity.pause().stop();
    settle();
    JSONObject sent = calls("testinapp").get(0);
    assertEquals("t1", sent.getString("campaign_id"));
    assertEquals("TEST_INAPP_SESSION_STARTED", sent.getJSONArray("events").getJSONObject(0).getString("name"));

    // within the hour the stored session is restored
    cache.updateTestInAppSession(null);
    controller.handleTestInAppSession(context);
    assertEquals("t1", cache.getTestInAppMeta().getCampaignId());

    // a new session ends the running one first
    controller.startTestInAppSession(context, new TestInAppCampaignData("t2", "2"), new JSONObject());
    settle();
    assertEquals("t2", repository().getTestInAppMetaData().getCampaignId());
    assertFalse(controller.isSessionTerminationInProgress$fn());

    // after the hour the session ends and nothing takes its place
    repository().storeTestInAppMeta("{\"campaignId\":\"t3\",\"campaignAttributes\":{},\"sessionStartTime\":"
        + (System.currentTimeMillis() - 3600001) + ",\"testInAppVersion\":\"2\"}");
    controller.handleTestInAppSession(context);
    settle();
    assertNull(repository().getTestInAppMetaData());
    assertNull(cache.getTestInAppMeta());
  }

  @Test
  public void logoutClearAndResetDropTheDataThenSyncAgain() throws Exception {
    server.addCampaign(appId, campaign("later", "SELF_HANDLED").put("delay", 60));
    openApp();
    controller.getSelfHandledInApp(context, data -> { });
    settle();

    // logout cancels the waiting campaign, sends its stats, clears the data and syncs again
    MoECoreHelper.INSTANCE.logoutUser(context);
    settle();
    assertEquals("later", calls("stats").get(0).getJSONArray("stats").getJSONObject(0).getString("campaign_id"));
    assertTrue(cache.getScheduledCampaigns().isEmpty());
    assertEquals(2, calls("meta").size());
    assertEquals(1, cache.getCampaigns().size());

    controller.clearData(context, sdkInstance);
    assertTrue(cache.getCampaigns().isEmpty());

    // after a reset, requests wait for the next sync
    controller.syncAndResetData(context, sdkInstance);
    assertFalse(controller.isInAppSynced());
    MoEInAppHelper.getInstance().showInApp(context, appId);
    assertTrue(controller.isShowInAppPending());
    controller.syncMeta(context);
    assertEquals(3, calls("meta").size());
    assertFalse(controller.isShowInAppPending());
  }
}
