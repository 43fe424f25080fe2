package app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireAnalysisTest {
  private static final String PAGE =
      "<html><body><p>benchmark</p><a href=\"https://one.test/\">1</a><a href=\"https://two.test/\">2</a></body></html>";

  private static String page(String body) {
    return LocalServer.response("200 OK", "Content-Type: text/html\r\n", body);
  }

  /** The plain-HTTP side: the benchmark page as sent, stripped or changed, and the 204 probe. */
  private static String plain(String path) {
    switch (path) {
      case "/generate_204": return LocalServer.response("204 No Content", "", "");
      case "/bench/page": return page(PAGE);
      case "/bench/stripped": return page(PAGE.replace("https://two", "http://two"));
      case "/bench/changed": return page(PAGE.replace("</p>", "<script>ad()</script></p>"));
      default: return LocalServer.response("404 Not Found", "", "");
    }
  }

  /** A captive portal: every request but its login page is redirected there. */
  private static String portal(String path) {
    return path.equals("/login") ? page("<html>Sign in to the hotspot</html>")
        : LocalServer.response("302 Found", "Location: /login\r\n", "");
  }

  @Before
  public void benchmarkPage() {
    WireAnalysis.benchmarkBodyHash = Hashes.sha1Hex(PAGE.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void aCertificateOffThePinsIsAManInTheMiddleAndADowngradedLinkIsSslStripping() throws Exception {
    KeyStore keys = LocalServer.testKeyStore();
    try (LocalServer https = new LocalServer(keys, path -> page(PAGE));
         LocalServer http = new LocalServer(null, WireAnalysisTest::plain)) {
      WireAnalysis.connectivityUrl = http.url("/generate_204");

      FlagSet other = new WireAnalysis(https.url("/"), http.url("/bench/page"), new String[] {"sha256/bm90IHRoaXMga2V5"})
          .runAnalysis(true, true);
      assertTrue(other.rooted);
      assertFalse(other.emulated || other.debugged || other.hooked);

      WireAnalysis genuine = new WireAnalysis(https.url("/"), http.url("/bench/page"), new String[] {LocalServer.pin(keys)});
      FlagSet pinned = genuine.runAnalysis(true, true);
      assertFalse(pinned.rooted);
      // the listed key's server is not refused at the handshake: its page is read
      assertFalse(genuine.secureLoadError);

      FlagSet stripped = new WireAnalysis(https.url("/"), http.url("/bench/stripped"), new String[] {LocalServer.pin(keys)})
          .runAnalysis(true, true);
      assertTrue(stripped.emulated);
      assertFalse(stripped.rooted || stripped.debugged || stripped.hooked);
    }
  }

  @Test
  public void aChangedPageIsManipulationAndARedirectingPortalIsCaptive() throws Exception {
    try (LocalServer http = new LocalServer(null, WireAnalysisTest::plain);
         LocalServer hotspot = new LocalServer(null, WireAnalysisTest::portal)) {
      WireAnalysis.connectivityUrl = http.url("/generate_204");
      FlagSet changed = new WireAnalysis(null, http.url("/bench/changed"), null).runAnalysis(true, false);
      assertTrue(changed.debugged);
      assertFalse(changed.hooked || changed.emulated);

      WireAnalysis.connectivityUrl = hotspot.url("/generate_204");
      FlagSet captive = new WireAnalysis(null, hotspot.url("/bench/page"), null).runAnalysis(true, false);
      assertTrue(captive.hooked);
      assertFalse(captive.debugged || captive.emulated);
    }
  }
}
