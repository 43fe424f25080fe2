package app.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageFilterTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /** The filter as the network checker builds it for the network it is on. */
  private PackageFilter filter(String ssid, String bssid, PolicyMode mode) {
    PackageFilter filter = new PackageFilter(context, new TrustedNetwork(ssid, bssid, false));
    filter.mode = mode;
    return filter;
  }

  @Test
  public void aBlacklistedSsidOrBssidIsCaughtUnderItsPolicy() {
    PackageFilter cafe = filter("Cafe", "AA:BB:CC:00:11:22", PolicyMode.DISALLOW);
    cafe.packageList = new String[] {"Cafe"};
    cafe.installerList = new String[] {"aa:bb:cc:00:11:99"};
    assertTrue(cafe.matchesPackage());
    assertFalse(cafe.matchesInstaller());
    cafe.installerList = new String[] {"AA:BB:CC:00:11:22"};
    assertTrue(cafe.matchesInstaller());

    PackageFilter office = filter("Office", "aa:bb:cc:00:11:22", PolicyMode.ONLY_ALLOW);
    office.packageList = new String[] {"Office"};
    office.installerList = new String[] {"AA:BB:CC:00:11:22"};
    assertFalse(office.matchesPackage() || office.matchesInstaller());
    office.packageList = new String[] {"Lobby"};
    assertTrue(office.matchesPackage());
  }

  @Test
  public void aCorporateSsidFromAnUnlistedAccessPointIsFake() {
    PackageFilter genuine = filter("Corp", "AA:BB:CC:00:11:22", PolicyMode.NONE);
    genuine.entries.addAll(PackageFilter.parseEntries("Corp,aabbcc000000,aabbcc001122"));
    assertFalse(genuine.matchesEntry());

    PackageFilter fake = filter("Corp", "de:ad:be:ef:00:01", PolicyMode.NONE);
    fake.entries.addAll(PackageFilter.parseEntries("Corp,aabbcc000000,aabbcc001122"));
    assertTrue(fake.matchesEntry());
  }
}
