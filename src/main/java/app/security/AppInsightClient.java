/*
 * Asks a remote app-insight service about installed apps and turns its per-source verdicts into
 * threat results. It keeps a persisted cache so that verdicts still fresh are not requested again.
 * analyze loads the cached AppList from the single Realm StoredRecord, drops expired sources, and
 * POSTs only the sources each app still needs. It then parses the answer into AppWithInsight
 * entries plus a malware definition and hands them to cacheInsights to merge and persist. Every
 * source, fresh or cached, passes through addSourceThreat, which decodes its result JSON and calls
 * the inherited conviction checks, collecting threats in a map that holds one entry per app
 * version and source.
 */
package app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.gson.Gson;
import com.calveria.log.KLog;
import com.norvirex.mtd.engine.EngineModule;
import com.norvirex.mtd.engine.api.AppList;
import com.norvirex.mtd.engine.api.AppWithInsight;
import com.norvirex.mtd.engine.api.InsightSource;
import com.norvirex.mtd.engine.api.MalwareDefinition;
import com.norvirex.mtd.engine.api.metadata.AppMetadata;
import com.norvirex.mtd.engine.api.metadata.Certificate;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInsightClient extends ThreatEvaluator {
    public final String tenant;
    public final String baseUrl;
    public final String apiKey;
    /**
     * Same threshold handed to the superclass; in this class it is used only to send the
     * X-Agent-VT-Score header.
     */
    public final float vtScore;
    public final String packageName;
    /**
     * Reassigned to a new connection on every analyze call, so after analyze returns it refers to
     * the most recent request.
     */
    public HttpsURLConnection connection;

    public AppInsightClient(Context context, String appInsightBaseUrl, String appInsightsApiKey, float vtScoreThreshold, String tenantName, String packageName, ThreatType[] disabledRuleTypes, boolean collectIPCChannelData, boolean allowExemptException) {
        super(context, vtScoreThreshold, disabledRuleTypes, collectIPCChannelData, allowExemptException);
        tenant = tenantName;
        baseUrl = appInsightBaseUrl;
        apiKey = appInsightsApiKey;
        vtScore = vtScoreThreshold;
        this.packageName = packageName;
    }

    /**
     * Decodes one source's raw result JSON and, if the matching inherited check convicts the app,
     * stores the verdict in threatMap; analyze calls it for both fresh and cached sources, relying
     * on the key to merge duplicates.
     */
    public final void addSourceThreat(final AppInfo app, final InsightSource source, HashMap<String, AppThreatResult> threatMap) {
        String data = source.getResult();

        // A source without a result contributes nothing, and the map is left untouched.
        if (data == null) {
            return;
        }

        AppThreatResult result;
        // Sha256, version, package and source name are concatenated with no separator, so each app
        // version and source yields one slot; a later verdict for the same slot replaces the
        // earlier one.
        String appKey = app.sha256 + app.versionName + app.packageName + source.getName();

        // Expects a "certificates" array whose objects each carry a "sha1" string; the collected
        // hashes go to checkRepackaged.
        if (source.getName().equals(InsightSource.NameEnum.GOOGLEPLAYPROCESSOR)) {
            try {
                JSONObject rootObject = new JSONObject(data);
                JSONArray certs = rootObject.getJSONArray("certificates");
                String[] sha1s = new String[certs.length()];
                for (int i = 0; i < certs.length(); i++) {
                    sha1s[i] = certs.getJSONObject(i).getString("sha1");
                }
                result = checkRepackaged(app, sha1s, false);
            } catch (JSONException e) {
                result = null;
            }
            if (result != null) {
                threatMap.put(appKey, result);
                return;
            }
        }

        if (source.getName().equals(InsightSource.NameEnum.VIRUSTOTAL)) {
            try {
                JSONObject rootObject = new JSONObject(data);
                // The "positives" and "total" fields are required; malware_family defaults to null
                // when absent rather than to an empty string.
                result = convictByVtScore(app, rootObject.getInt("positives"), rootObject.getInt("total"), rootObject.optString("malware_family", null));
            } catch (JSONException e) {
                result = null;
            }
            if (result != null) {
                threatMap.put(appKey, result);
                return;
            }
        }

        if (source.getName().equals(InsightSource.NameEnum.DEEPTHINKER)) {
            try {
                JSONObject rootObject = new JSONObject(data);
                // "malicious" counts only when it equals exactly 1; convicted_by falls back to an
                // empty string, while threat_description and malware_family must be present or the
                // JSONException drops the verdict.
                result = convictByDeepThinker(app, rootObject.getInt("malicious") == 1, rootObject.optString("convicted_by"), rootObject.getString("threat_description"), rootObject.getString("malware_family"));
            } catch (JSONException e) {
                result = null;
            }
            if (result != null) {
                threatMap.put(appKey, result);
            }
        }
    }

    /**
     * Sends one analyze request for all apps that still need verdicts, refreshes the cache from
     * the answer and returns threats built from fresh and cached sources together; I/O failures
     * before the response is read, and malformed response JSON, propagate to the caller.
     */
    @SuppressWarnings({"java:S3776"})
    public final ThreatDefinitions analyze(ArrayList<AppInfo> apps, HashMap<String, String> deepThinker) throws IOException, JSONException {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Bit value 2 is ApplicationInfo.FLAG_DEBUGGABLE; the result only decides whether request
        // and response details are logged below.
        boolean isDebuggable = (0 != (applicationInfo.flags & 2));

        String url;
        if (baseUrl.endsWith("/")) {
            url = baseUrl + "applications/analyze";
        } else {
            url = baseUrl + "/applications/analyze";
        }

        URL requestUrl = new URL(url);
        connection = (HttpsURLConnection) requestUrl.openConnection();

        // The signing certificate hashes of the configured package travel as one comma-joined
        // header value.
        String[] signatures = SignatureHasher.getSignatureHashes(context, packageName);
        String certHashes = JoinUtils.join(",", signatures);

        connection.setRequestProperty("X-API-KEY", apiKey);
        connection.setRequestProperty("X-Package-Name", packageName);
        connection.setRequestProperty("X-Signing-Certificate", certHashes);
        connection.setRequestProperty("X-Tenant", tenant);
        connection.setRequestProperty("X-Agent-Version", "7.1.35");
        connection.setRequestProperty("X-Agent-Version-Code", "7001035");
        connection.setRequestProperty("X-Agent-VT-Score", String.valueOf(vtScore));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setInstanceFollowRedirects(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Connecting may take up to 10 seconds and each read may wait up to 20 seconds before an
        // IOException is raised.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);

        ThreatDefinitions results = new ThreatDefinitions(new ArrayList<>());
        // With no apps the method returns before getOutputStream is called, so nothing is sent.
        if (apps.isEmpty()) {
            return results;
        }
        results = new ThreatDefinitions(null);

        /*
          Local map to prevent duplicate insights on the single request.
         */
        HashMap<String, AppThreatResult> threatMap = new HashMap<>();
        // Insights cached from earlier requests, keyed by sha256, version and bundle id.
        HashMap<String, AppWithInsight> cachedInsights = new HashMap<>();
        AppList appList = null;
        StoredRecord getCachedData;
        try {
            // Loads the previously stored AppList; any failure, including a JSON mismatch, is
            // logged and treated as an empty cache rather than aborting analysis.
            Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            getCachedData = realm.where(StoredRecord.class).findFirst();
            if (null != getCachedData) {
                String savedData = getCachedData.getAppInsightResultJson();
                if (null != savedData) {
                    Gson gson = new Gson();
                    appList = gson.fromJson(savedData, AppList.class);
                }
            }
            realm.close();

        } catch (Exception exception) {
            KLog.e(exception);
            appList = null;
        }

        if (appList != null) {
            List<AppWithInsight> cachedApps = appList.getApplications();
            for (AppWithInsight cachedApp : cachedApps) {
                // Key is sha256 + version + bundle id with no separator; the lookups in the
                // request loop, the final loop and cacheInsights build the same key and must stay
                // in sync.
                String cacheKey = cachedApp.getSha256() + cachedApp.getVersion() + cachedApp.getBundleId();
                cachedInsights.put(cacheKey, cachedApp);
            }
        }

        AppList list = new AppList();
        for (AppInfo app : apps) {
            // An app with neither a version name nor a hash has no usable key, so it is left out
            // of the request.
            if (TextUtils.isEmpty(app.versionName) && TextUtils.isEmpty(app.sha256)) {
                continue;
            }
            boolean gplayCached = false;
            boolean vtCached = false;
            boolean dtCached = false;
            // The local key uses package name in the bundle-id position, matching the cached key
            // order.
            String previousKey = app.sha256 + app.versionName + app.packageName;
            AppWithInsight previousInsight = cachedInsights.get(previousKey);
            List<InsightSource> cachedSources = previousInsight != null ? previousInsight.getSources() : null;
            if (cachedSources != null) {
                List<InsightSource> itemsToRemove = new ArrayList<>();
                for (InsightSource source : cachedSources) {
                    long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                    // cacheable holds an absolute expiry in epoch milliseconds, set after the
                    // previous response was parsed; an expiry not later than now counts as stale.
                    if (source.getCacheable() > currentTimeInMillis) {
                        if (source.getName() == InsightSource.NameEnum.GOOGLEPLAYPROCESSOR) gplayCached = true;
                        if (source.getName() == InsightSource.NameEnum.VIRUSTOTAL) vtCached = true;
                        if (source.getName() == InsightSource.NameEnum.DEEPTHINKER) dtCached = true;
                    } else {
                        itemsToRemove.add(source);
                    }
                }
                // Removal mutates the list held inside cachedInsights, so stale sources also
                // vanish from the final threat loop and from what cacheInsights persists.
                cachedSources.removeAll(itemsToRemove);
            }
            // An app whose three sources are all still fresh is not sent at all; its threats come
            // only from the cache in the final loop.
            if (dtCached && gplayCached && vtCached) {
                continue;
            }
            AppWithInsight item = new AppWithInsight();

            item.setBundleId(app.packageName);
            item.setPlatform(AppWithInsight.PlatformEnum.ANDROID);
            item.setSha256(app.sha256);
            item.setVersion(app.versionName);

            AppMetadata metaData = new AppMetadata();
            // Tags and version are stored on the item, but the hand-built JSON below sends only
            // platform, sha256, bundle_id, binary_url and sources.
            if (app.getTags() != null) {
                Certificate[] certList = new Certificate[app.getTags().length];
                for (int i = 0; i < app.getTags().length; i++) {
                    Certificate certificate = new Certificate(app.getTags()[i]);
                    certList[i] = certificate;
                }
                metaData.setCertificate(certList);
            }
            item.setMetaData(metaData);

            // Only sideloaded apps get the repackaging and DEEPTHINKER checks; VIRUSTOTAL is
            // requested for every app whenever MALWARE is allowed.
            if (AppInspector.isSideloaded(app)) {
                if (!gplayCached && isTypeAllowed(ThreatType.APP_REPACKAGED)) {
                    InsightSource source = new InsightSource();
                    source.setName(InsightSource.NameEnum.GOOGLEPLAYPROCESSOR);
                    source.setReadOnly(false);
                    item.addSource(source);
                }

                if (!dtCached) {
                    // The binary URL is looked up by sha256 and attached even when the MALWARE
                    // type is disabled.
                    String binaryUrl = deepThinker.get(app.sha256);
                    if (!TextUtils.isEmpty(binaryUrl)) {
                        KLog.d("Requesting deep thinker for " + app.packageName, binaryUrl);
                        item.setBinaryUrl(binaryUrl);
                    }
                    if (isTypeAllowed(ThreatType.MALWARE)) {
                        InsightSource source = new InsightSource();
                        source.setName(InsightSource.NameEnum.DEEPTHINKER);
                        source.setReadOnly(false);
                        item.addSource(source);
                    }
                }
            }
            if (!vtCached && isTypeAllowed(ThreatType.MALWARE)) {
                InsightSource source = new InsightSource();
                source.setName(InsightSource.NameEnum.VIRUSTOTAL);
                source.setReadOnly(false);
                item.addSource(source);
            }

            // Apps left with no source to request are omitted, so the body can end up with an
            // empty "applications" array.
            if (item.getSources().size() > 0) {
                list.addApplication(item);
            }
        }

        JSONObject rootJson = new JSONObject();
        JSONArray applicationsArray = new JSONArray();
        for (int i = 0; i < list.getApplications().size(); i++) {
            JSONObject applicationJson = new JSONObject();
            applicationJson.accumulate("platform", list.getApplications().get(i).getPlatform().getValue());
            applicationJson.accumulate("sha256", list.getApplications().get(i).getSha256());
            applicationJson.accumulate("bundle_id", list.getApplications().get(i).getBundleId());

            if (!TextUtils.isEmpty(list.getApplications().get(i).getBinaryUrl())) {
                applicationJson.accumulate("binary_url", list.getApplications().get(i).getBinaryUrl());
            }
            List<InsightSource> sources = list.getApplications().get(i).getSources();
            JSONArray sourcesArray = new JSONArray();
            for (int j = 0; j < sources.size(); j++) {
                JSONObject sourceJson = new JSONObject();
                InsightSource source = sources.get(j);
                sourceJson.accumulate("name", source.getName());
                sourceJson.accumulate("read_only", source.getReadOnly());

                sourcesArray.put(sourceJson);
            }
            applicationJson.accumulate("sources", sourcesArray);
            applicationsArray.put(applicationJson);
        }
        rootJson.accumulate("applications", applicationsArray);

        long start = System.currentTimeMillis();
        if (!isDebuggable) {
            KLog.d(String.format(Locale.ROOT, "AppInsight API Request %s", rootJson));
        }
        // Each connection step is bracketed by monitoring callbacks: requestAboutToBeSent before,
        // requestSent or requestHarvestable after success, networkError then rethrow on
        // IOException so the failure still leaves analyze.
        InstrumentationCallbacks.requestAboutToBeSent(connection);
        OutputStream requestStream;
        try {
            requestStream = connection.getOutputStream();
            InstrumentationCallbacks.requestSent(connection);
        } catch (IOException e) {
            InstrumentationCallbacks.networkError(connection, e);
            throw e;
        }
        // Closing the stream through try-with-resources completes the request body before the
        // response is read.
        try (OutputStream os = requestStream) {
            byte[] input = rootJson.toString().getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }
        StringBuilder body = new StringBuilder();
        // Lines are trimmed and joined with no separator; the joined text still parses as JSON
        // because whitespace between tokens carries no meaning.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(InstrumentationCallbacks.getInputStream(connection), StandardCharsets.UTF_8))) {
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                body.append(responseLine.trim());
            }
        }

        if (!isDebuggable) {
            // Integer division truncates, so a call taking 1999 ms is logged as 1 second.
            long elapsed = (System.currentTimeMillis() - start) / 1000;
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            KLog.d(String.format(Locale.ROOT, "AppInsight API Check Completed. Took %d Seconds. Response code %d, body %s", elapsed, responseCode, body));
        }

        AppList appLst = new AppList();

        // Only IOExceptions from here on are caught and logged; the method then still builds
        // threats from the cache.
        try {
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            boolean failed = false;
            // Both 200 and 201 count as success; any other status reads and logs the error body
            // and sets failed.
            if (responseCode != 200) {
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                int statusCode;
                try {
                    statusCode = connection.getResponseCode();
                    InstrumentationCallbacks.requestHarvestable(connection);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }
                if (statusCode != 201) {
                    StringBuilder error = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(InstrumentationCallbacks.getErrorStream(connection), StandardCharsets.UTF_8))) {
                        String responseLine = null;
                        while ((responseLine = reader.readLine()) != null) {
                            error.append(responseLine.trim());
                        }
                    }
                    KLog.e("Error!  App Insight API " + error);
                    failed = true;
                }
            }
            // On failure, parsing, cache refresh and the missingApks assignment are all skipped.
            if (!failed) {
                JSONObject data = new JSONObject(body.toString());
                JSONArray appsArray = data.optJSONArray("applications");
                JSONObject latestMalwareCache = data.optJSONObject("latest_mc");
                if (latestMalwareCache !=null){
                    MalwareDefinition malwareDefinition = new MalwareDefinition();
                    malwareDefinition.setName(latestMalwareCache.optString("name"));
                    String createdDate = latestMalwareCache.optString("created");
                    // Six S letters in the pattern accept the trimmed three-digit fraction
                    // produced by toMillisFraction; an unparsable date is stored as null instead
                    // of failing the whole response.
                    DateFormat createdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.US);
                    Date createdTime;
                    try{
                         createdTime=createdFormat.parse(toMillisFraction(createdDate));
                    }catch (ParseException e){
                        KLog.e("unable to parse malware cache date");
                         createdTime=null;
                    }
                    malwareDefinition.setCreated(createdTime);
                    String updatedTime = latestMalwareCache.optString("updated");
                    DateFormat updatedTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", Locale.US);
                    Date updatedTimeResult;
                    try{
                        updatedTimeResult=updatedTimeFormat.parse(toMillisFraction(updatedTime));
                    }catch (ParseException e){
                        KLog.e("unable to parse malware cache date");
                        updatedTimeResult=null;
                    }
                    malwareDefinition.setUpdated(updatedTimeResult);
                    malwareDefinition.setHash(latestMalwareCache.optString("sha256"));
                    malwareDefinition.setDownloadURL(latestMalwareCache.optString("download_url"));
                    // A missing version becomes 0 through optInt's default.
                    malwareDefinition.setVersion(latestMalwareCache.optInt("version"));
                    results.definition = malwareDefinition;
                }
                if (appsArray != null) {
                    for (int i = 0; i < appsArray.length(); i++) {
                        JSONObject app = appsArray.getJSONObject(i);
                        AppWithInsight appWithInsight = new AppWithInsight();
                        appWithInsight.setBundleId(app.optString("bundle_id"));
                        appWithInsight.setSha256(app.optString("sha256"));
                        // Platform is read with getString, so an entry without it throws a
                        // JSONException out of analyze.
                        appWithInsight.setPlatform(AppWithInsight.PlatformEnum.fromValue(app.getString("platform")));

                        JSONArray resultsArr = app.optJSONArray("sources");
                        if (resultsArr != null && (resultsArr.length() > 0)) {
                            List<InsightSource> insightSources = new ArrayList<>();
                            for (int j = 0; j < resultsArr.length(); j++) {
                                JSONObject result = resultsArr.optJSONObject(j);
                                if (result != null) {
                                    InsightSource resultItem = new InsightSource();
                                    resultItem.setName(InsightSource.NameEnum.fromValue(result.optString("name")));
                                    // Here cacheable is still the server's relative lifetime in
                                    // seconds; it is converted to an absolute expiry further down.
                                    resultItem.setCacheable(result.optLong("cacheable"));
                                    resultItem.setLastFailReason(result.optString("last_fail_reason"));
                                    resultItem.setEngineVersion(result.optString("engine_version"));
                                    resultItem.setResult(result.optString("result"));
                                    insightSources.add(resultItem);
                                }
                            }
                            appWithInsight.setSources(insightSources);
                        }
                        appLst.addApplication(appWithInsight);
                    }
                }

                ArrayList<AppInfo> apkNotPresentApps = new ArrayList<>();
                List<AppWithInsight> appWithInsight = appLst.getApplications();

                if (appWithInsight != null) {
                    for (int i = 0; i < appLst.getApplications().size(); i++) {
                        AppWithInsight app = appLst.getApplications().get(i);
                        String packageName = app.getBundleId();
                        AppInfo matchedApp = null;
                        // Matching uses the package name only and stops at the first local app
                        // with that name.
                        for (int j = 0; j < apps.size(); j++) {
                            if (apps.get(j).packageName.equals(packageName)) {
                                matchedApp = apps.get(j);
                                // the answer carries no version; the cache is keyed with the app's
                                app.setVersion(matchedApp.versionName);
                                break;
                            }
                        }
                        List<InsightSource> resultsWithCacheable = new ArrayList<>();
                        for (int z = 0; z < app.getSources().size(); z++) {
                            InsightSource source = app.getSources().get(z);
                            // A lifetime of 3600 becomes now plus 3,600,000 ms; a lifetime of 0 or
                            // less keeps the source out of the stored entry, though it is still
                            // evaluated on the next line.
                            if (source.getCacheable() > 0) {
                                long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                                source.setCacheable(currentTimeInMillis + (source.getCacheable() * 1000));
                                resultsWithCacheable.add(source);
                            }
                            // Evaluating fresh sources immediately makes non-cacheable verdicts
                            // count; cacheable ones are evaluated again in the final loop, and the
                            // shared key keeps a single entry.
                            addSourceThreat(matchedApp, source, threatMap);
                            // A DEEPTHINKER source that failed with "APK not present"
                            // (case-insensitive) puts the app into missingApks for the caller to
                            // act on.
                            if (source.getName().equals(InsightSource.NameEnum.DEEPTHINKER)
                                    && (source.getLastFailReason() != null
                                    && source.getLastFailReason().equalsIgnoreCase("APK not present"))) {
                                apkNotPresentApps.add(matchedApp);
                            }
                        }
                        // Replacing the list means only cacheable sources reach cacheInsights and
                        // the persisted cache.
                        app.setSources(resultsWithCacheable);
                    }
                }

                // Merges into the same map the final loop reads, so fresh cacheable verdicts show
                // up there alongside the older cached ones.
                cacheInsights(cachedInsights, appLst);
                results.missingApks = apkNotPresentApps;
            }

        } catch (IOException e) {
            KLog.e("Error! App Insight API " + e);
        }

        /*
         * Go through the results, to build the final list of threats
         */
        for (AppInfo app : apps) {
            // Rebuilds the cache key from each local app; apps with no cached entry or no sources
            // are skipped.
            String key = app.sha256 + app.versionName + app.packageName;
            AppWithInsight insight = cachedInsights.get(key);
            List<InsightSource> sources = insight == null ? null : insight.getSources();
            if (sources == null)
                continue;
            for (int z = 0; z < sources.size(); z++) {
                addSourceThreat(app, sources.get(z), threatMap);
            }
        }

        // HashMap values come back in no defined order, so the threat list order is not stable
        // between calls.
        results.threats = new ArrayList<>(threatMap.values());

        if (!results.threats.isEmpty()) {
            KLog.d("App Threats found -> " + results.threats.size());
            KLog.d(results.threats.toString());
        }
        return results;
    }

    /**
     * Keeps at most three fraction digits so the fraction is read as milliseconds.
     */
    private static String toMillisFraction(String date) {
        int dot = date.lastIndexOf('.');
        // Strings without a dot, or with three or fewer fraction digits, are returned unchanged.
        if (dot >= 0 && date.length() > dot + 4) {
            return date.substring(0, dot + 4);
        }
        return date;
    }

    /**
     * Method used to store updated list of apps with their insights
     */
    public static void cacheInsights(HashMap<String, AppWithInsight> cachedInsights, AppList appLst) {
        for (AppWithInsight item : appLst.getApplications()) {
            if (item.getSources().size() > 0) {
                String cacheKey = item.getSha256() + item.getVersion() + item.getBundleId();
                // For an existing key the new sources are appended to that entry's list, which is
                // the same list the caller iterates afterwards.
                if (cachedInsights.containsKey(cacheKey)) {
                    cachedInsights.get(cacheKey).getSources().addAll(item.getSources());
                } else {
                    cachedInsights.put(cacheKey, item);
                }
            }
        }

        // An empty map writes nothing, so this method never clears an existing stored record.
        if (cachedInsights.size() > 0) {
            ArrayList<AppWithInsight> appList = new ArrayList<>(cachedInsights.values());
            AppList insightMap = new AppList();
            insightMap.setApplications(appList);
            StoredRecord getCachedData;
            try {
                Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
                // Only the first StoredRecord is used, and a new one is created when none exists
                // yet.
                getCachedData = realm.where(StoredRecord.class).findFirst();
                if (null == getCachedData) {
                    getCachedData = new StoredRecord();
                }
                realm.beginTransaction();
                Gson gson = new Gson();
                String jsonData = gson.toJson(insightMap, AppList.class);
                getCachedData.setAppInsightResultJson(jsonData);
                // copyToRealmOrUpdate inserts the new record or overwrites the existing one inside
                // the open transaction.
                realm.copyToRealmOrUpdate(getCachedData);
                realm.commitTransaction();
                realm.close();
            } catch (Exception exception) {
                // Write failures are only logged; analyze still returns the threats it computed.
                KLog.e(exception);
            }
        }
    }
}
