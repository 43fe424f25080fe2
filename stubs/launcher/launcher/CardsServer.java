// Stand-in for the marketing SDK's data-center server (not served), on 127.0.0.1 at a free port:
// it keeps the cards and in-app campaigns given to it per app id and answers the cards sync, stats
// and delete calls and the in-app meta, stats and test in-app event calls from them. Whoever
// starts it closes it.
package launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardsServer implements AutoCloseable {
  private final HttpServer server;
  private final Map<String, Map<String, JSONObject>> cards = new LinkedHashMap<>();
  private final Map<String, JSONObject> activity = new LinkedHashMap<>();
  private final Map<String, Set<String>> deleted = new LinkedHashMap<>();
  /** Each call as it came: {"path", "appId", "body"}. */
  public final List<JSONObject> calls = new CopyOnWriteArrayList<>();
  /** The account's setting for the "All" tab. */
  public volatile boolean showAllTab = true;

  public CardsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v1/cards/", this::handle);
    server.createContext("/v1/inapp/", this::handleInApp);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public synchronized void addCard(String appId, JSONObject card) throws Exception {
    cards.computeIfAbsent(appId, key -> new LinkedHashMap<>()).put(card.getString("id"), card);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      JSONObject call = received(exchange);
      String appId = call.optString("appId", null);
      JSONObject body = call.getJSONObject("body");
      String path = call.getString("path");
      String user = appId + "/" + body.getString("unique_id");
      Set<String> userDeleted = deleted.computeIfAbsent(user, key -> new HashSet<>());
      JSONObject response = new JSONObject();
      if (path.endsWith("/sync")) {
        response = sync(appId, user, body, userDeleted);
      } else if (path.endsWith("/stats")) {
        JSONArray stats = body.getJSONArray("stats");
        for (int i = 0; i < stats.length(); i++) {
          JSONObject stat = stats.getJSONObject(i);
          recordActivity(appId + "/" + stat.getString("card_id"), body.getString("unique_id"),
              stat.getJSONObject("campaign_state"));
        }
      } else if (path.endsWith("/delete")) {
        JSONArray ids = body.getJSONArray("card_ids");
        for (int i = 0; i < ids.length(); i++) {
          userDeleted.add(ids.getString(i));
        }
      } else {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      reply(exchange, response);
    } catch (Exception e) {
      exchange.sendResponseHeaders(400, -1);
    } finally {
      exchange.close();
    }
  }

  /** The user's cards changed since the last sync or not yet on the device, and those gone. */
  private JSONObject sync(String appId, String user, JSONObject body, Set<String> userDeleted) throws Exception {
    long lastSyncTime = body.getLong("last_sync_time");
    Set<String> known = new HashSet<>();
    JSONArray knownIds = body.getJSONArray("card_ids");
    for (int i = 0; i < knownIds.length(); i++) {
      known.add(knownIds.getString(i));
    }
    JSONArray sent = new JSONArray();
    Set<String> categories = new LinkedHashSet<>();
    Set<String> live = new HashSet<>();
    for (JSONObject card : cards.getOrDefault(appId, Map.of()).values()) {
      String id = card.getString("id");
      if (userDeleted.contains(id)) {
        continue;
      }
      live.add(id);
      categories.add(card.optString("category"));
      if (!known.contains(id) || card.getLong("updated_at") > lastSyncTime) {
        JSONObject copy = new JSONObject(card.toString());
        JSONObject userActivity = activity.get(appId + "/" + id);
        if (userActivity != null) {
          copy.put("user_activity", userActivity);
        }
        sent.put(copy);
      }
    }
    JSONArray gone = new JSONArray();
    for (String id : known) {
      if (!live.contains(id)) {
        gone.put(id);
      }
    }
    return new JSONObject().put("cards", sent).put("categories", new JSONArray(categories))
        .put("deleted_cards", gone).put("show_all_tab", showAllTab);
  }

  /** Keeps the call in calls and returns it. */
  private JSONObject received(HttpExchange exchange) throws Exception {
    JSONObject call = new JSONObject()
        .put("path", exchange.getRequestURI().getPath())
        .put("appId", exchange.getRequestHeaders().getFirst("MOE-APPKEY"))
        .put("body", new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    calls.add(call);
    return call;
  }

  private static void reply(HttpExchange exchange, JSONObject response) throws IOException {
    byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void recordActivity(String key, String uniqueId, JSONObject state) throws Exception {
    JSONObject userActivity = activity.get(key);
    if (userActivity == null) {
      userActivity = new JSONObject().put("show_count", new JSONObject());
      activity.put(key, userActivity);
    }
    userActivity.getJSONObject("show_count").put(uniqueId, state.getLong("localShowCount"));
    userActivity.put("is_clicked", userActivity.optBoolean("is_clicked") || state.getBoolean("isClicked"));
    if (state.getLong("firstSeen") != -1 && !userActivity.has("first_seen")) {
      userActivity.put("first_seen", state.getLong("firstSeen"));
    }
    if (state.getLong("firstReceived") != -1) {
      userActivity.put("first_delivered", state.getLong("firstReceived"));
    }
  }

  /** The in-app meta sync interval the server sets, in seconds. */
  public volatile long inAppSyncInterval = 900;
  private final Map<String, Map<String, JSONObject>> campaigns = new LinkedHashMap<>();

  public synchronized void addCampaign(String appId, JSONObject campaign) throws Exception {
    campaigns.computeIfAbsent(appId, key -> new LinkedHashMap<>()).put(campaign.getString("campaign_id"), campaign);
  }

  /** The meta call gets the app's campaigns; stats and test in-app events are kept in calls. */
  private synchronized void handleInApp(HttpExchange exchange) throws IOException {
    try {
      JSONObject call = received(exchange);
      String appId = call.optString("appId", null);
      JSONObject body = call.getJSONObject("body");
      String path = call.getString("path");
      JSONObject response = new JSONObject();
      if (path.endsWith("/meta")) {
        response.put("campaigns", new JSONArray(campaigns.getOrDefault(appId, Map.of()).values()))
            .put("sync_interval", inAppSyncInterval);
      } else if (!path.endsWith("/stats") && !path.endsWith("/testinapp")) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      reply(exchange, response);
    } catch (Exception e) {
      exchange.sendResponseHeaders(400, -1);
    } finally {
      exchange.close();
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
