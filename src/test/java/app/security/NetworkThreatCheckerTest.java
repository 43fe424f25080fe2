package app.security;

import static app.security.ThreatType.CAPTIVE_PORTAL;
import static app.security.ThreatType.FAKE_CORPORATE_WIFI;
import static app.security.ThreatType.NETWORK_CONTENT_MANIPULATION;
import static app.security.ThreatType.NETWORK_MITM;
import static app.security.ThreatType.NETWORK_SSL_STRIPPING;
import static app.security.ThreatType.PINEAPPLE_WIFI;
import static app.security.ThreatType.ROUGE_WIFI;
import static app.security.ThreatType.UNSECURE_WIFI;
import static app.security.ThreatType.WIFI_CONNECTION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkThreatCheckerTest {
  private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
  private static final String OPEN = "[ESS]";
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void device() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    EngineModule.openRealm(app, true).close();
  }

  /** The device joins this access point. */
  private void join(String ssid, String bssid, String capabilities) {
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    shadowOf(info).setBSSID(bssid);
    shadowOf(wifi).setConnectionInfo(info);
    ScanResult scan = new ScanResult();
    scan.SSID = ssid;
    scan.BSSID = bssid;
    scan.capabilities = capabilities;
    shadowOf(wifi).setScanResults(Collections.singletonList(scan));
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
        .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** The checker as HealthChecker.checkNetworkHealth configures it, the benchmark rules left out. */
  private NetworkThreatChecker checker() {
    NetworkThreatChecker checker = new NetworkThreatChecker(app,
        new ThreatType[] {NETWORK_MITM, NETWORK_SSL_STRIPPING, NETWORK_CONTENT_MANIPULATION, CAPTIVE_PORTAL}, true);
    Notice wifi = NetworkInfoReader.readWifiState(app);
    checker.openNetwork = wifi.open;
    checker.ssid = wifi.ssid;
    checker.bssid = wifi.bssid;
    checker.policy = PolicyMode.DISALLOW;
    checker.setBenchmark("https://benchmark.invalid/", "http://benchmark.invalid/", new String[] {"sha256/pin"});
    checker.rogueScanEnabled = true;
    return checker;
  }

  private static Set<ThreatType> found(List<?> results) {
    Set<ThreatType> rules = EnumSet.noneOf(ThreatType.class);
    for (Object result : results) {
      rules.add(((NetworkResult) result).option);
    }
    return rules;
  }

  @Test
  public void theBenchmarkFlagsBecomeResults() throws Exception {
    String page = "<html><a href=\"https://one.test/\">1</a><a href=\"https://two.test/\">2</a></html>";
    WireAnalysis.benchmarkBodyHash = Hashes.sha1Hex(page.getBytes(StandardCharsets.UTF_8));
    KeyStore keys = LocalServer.testKeyStore();
    try (LocalServer https = new LocalServer(keys, path -> LocalServer.response("200 OK", "", page));
         LocalServer http = new LocalServer(null, path -> path.equals("/generate_204") ? LocalServer.response("204 No Content", "", "")
             : LocalServer.response("200 OK", "", page.replace("https://two", "http://two")))) {
      WireAnalysis.connectivityUrl = http.url("/generate_204");
      join("Cafe", "aa:bb:cc:00:11:22", WPA2);
      NetworkThreatChecker checker = new NetworkThreatChecker(app, null, false);
      checker.ssid = "Cafe";
      checker.bssid = "aa:bb:cc:00:11:22";
      checker.policy = PolicyMode.DISALLOW;
      checker.setBenchmark(https.url("/"), http.url("/bench/page"), new String[] {"sha256/other"});
      assertEquals(EnumSet.of(NETWORK_MITM, NETWORK_SSL_STRIPPING), found(checker.collectThreats()));
    }
  }

  @Test
  public void blacklistedOpenFakeCorporateAndPineappleNetworksAreReported() {
    join("Cafe", "00:13:37:aa:bb:cc", OPEN);
    NetworkThreatChecker cafe = checker();
    cafe.setBlacklistedSsids(new String[] {"Cafe"});
    assertEquals(EnumSet.of(WIFI_CONNECTION, UNSECURE_WIFI, PINEAPPLE_WIFI), found(cafe.collectThreats()));

    join("Corp", "de:ad:be:ef:00:01", WPA2);
    NetworkThreatChecker corp = checker();
    corp.excludedRules.add(new Pair<>("Corp", "aabbcc001122"));
    assertEquals(EnumSet.of(FAKE_CORPORATE_WIFI), found(corp.collectThreats()));
    corp.setBlacklistedBssids(new String[] {"DE:AD:BE:EF:00:01"});
    assertEquals(EnumSet.of(FAKE_CORPORATE_WIFI, WIFI_CONNECTION), found(corp.collectThreats()));
  }

  @Test
  public void aCachedSecureNetworkTurnedOpenIsRogueForFifteenDaysAndATrustedSsidIsNotChecked() {
    join("Home", "aa:bb:cc:00:11:22", WPA2);
    assertEquals(EnumSet.noneOf(ThreatType.class), found(checker().collectThreats()));

    join("Home", "aa:bb:cc:00:11:22", OPEN);
    assertEquals(EnumSet.of(UNSECURE_WIFI, ROUGE_WIFI), found(checker().collectThreats()));

    NetworkThreatChecker trusted = checker();
    trusted.setTrustedSsids(new String[] {"Home"});
    assertEquals(Collections.emptyList(), trusted.collectThreats());

    Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
    realm.beginTransaction();
    realm.where(TrustedNetwork.class).equalTo("open", false).findFirst().lastModifiedTime -= 16L * 24 * 3600 * 1000;
    realm.commitTransaction();
    realm.close();
    assertEquals(EnumSet.of(UNSECURE_WIFI), found(checker().collectThreats()));
  }
}
