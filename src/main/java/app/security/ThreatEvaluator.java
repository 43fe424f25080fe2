package app.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Base for the app threat checks. Each convict or check method returns an AppThreatResult for a
 * conviction and null otherwise, filling appInfo.sha256 first so the hash appears in the report.
 */
public abstract class ThreatEvaluator {

  public final Context context;
  public final boolean allowExempt;
  public final float vtThreshold;
  public final ThreatType[] exemptTypes;
  public final boolean disabled;
  /**
   * Not final, so it can be switched after construction. When false, checkRepackaged convicts on
   * the certificate mismatch alone.
   */
  public boolean enabled = true;
  public final NativeLibConfig advisor;

  public ThreatEvaluator(
      final Context context,
      final float vtThreshold,
      final ThreatType[] exemptTypes,
      final boolean allowExempt,
      final boolean disabled) {
    this.context = context;
    this.exemptTypes = exemptTypes;
    this.allowExempt = allowExempt;
    this.vtThreshold = vtThreshold;
    this.disabled = disabled;
    this.advisor = new NativeLibConfig(context);
  }

  /**
   * Check if app by package is derogatory by Deep Thinker.
   *
   * @param appInfo Application Information
   * @param result Whether Deep Thinker convicted the app
   * @param packageByRepackaged What convicted the app
   * @param appNameByRepackaged Threat description
   * @param vtResult Threat family
   * @return Application Threat Result if Deep Thinker convicted the app, else null.
   */
  public final AppThreatResult convictByDeepThinker(
      final AppInfo appInfo,
      final boolean result,
      final String packageByRepackaged,
      final String appNameByRepackaged,
      final String vtResult) {
    AppThreatResult appResult = null;
    if (result) {
      // The hash is computed at most once and kept on appInfo for later checks.
      if (appInfo.sha256 == null) {
        appInfo.sha256 =
            AppInspector.computeApkSha256(context.getPackageManager(), appInfo.packageName);
      }
      final String threatReport =
          String.format(
              "Convicting hash %s as malicious by DeepThinker. "
                  + "ConvictedBy %s. "
                  + "Threat description %s. "
                  + "Family %s",
              appInfo.sha256, packageByRepackaged, appNameByRepackaged, vtResult);
      KLog.d("b", threatReport);
      appResult = new AppThreatResult(appInfo);
      appResult.source = RiskLevel.HIGH;
      appResult.option = ThreatType.MALWARE;
      appResult.appVersion = vtResult;
      // These overwrite the fields taken from appInfo with the conviction source and the threat
      // family.
      appResult.packageName = packageByRepackaged;
      appResult.report(threatReport);
    }
    return appResult;
  }

  /**
   * Check if app by package is derogatory based on its certificate.
   *
   * <p>Return {@link AppThreatResult} if none of the installed certificates matches the expected
   * ones and, when the rule advisor is consulted, the cached scan of the APK contains the first
   * name the advisor looks for.
   *
   * @param appInfo Application Information
   * @param appInsightCertificates Expected certificates
   * @param inStoreOrigin Whether the expected certificates came from cache
   * @return Application Threat Result
   */
  public final AppThreatResult checkRepackaged(
      final AppInfo appInfo,
      final String[] appInsightCertificates,
      final boolean inStoreOrigin) {
    // Without installed certificate hashes no comparison is possible, so no verdict is given.
    if (appInfo.getTags() == null) {
      return null;
    }
    // A single match between any expected hash and any installed hash clears the app. An empty
    // expected array leaves it marked repackaged.
    boolean repackaged = true;
    for (final String aiCert : appInsightCertificates) {
      for (final String cert : appInfo.getTags()) {
        if (aiCert.equals(cert)) {
          repackaged = false;
          break;
        }
      }
    }
    if (repackaged) {
      // The scan store is queried by this hash, so it must be filled before the lookup below.
      if (appInfo.sha256 == null) {
        appInfo.sha256 =
            AppInspector.computeApkSha256(context.getPackageManager(), appInfo.packageName);
      }
      boolean repackagedVerdict = true;
      String matchedCert = null;
      if (enabled) {
        final String[] ruleNames = NativeLibConfig.libraryNames;
        final RuleLoader store =
            new RuleLoader(advisor.context, Collections.singletonList(new RuleSource(appInfo)));
        // A missing record, no matching entry or an IOException all leave found false, which
        // clears the repackaged verdict.
        boolean found = false;
        String match = null;
        try {
          store.copyYaraAssets();
          store.loadRules();
          final PolicyEntry record =
              store.realm.where(PolicyEntry.class)
                  .equalTo("apkSHA256", appInfo.sha256)
                  .findFirst();
          if (record != null) {
            for (final RulePair entry : record.getRules()) {
              // Only the first advisor name is matched, as a case-insensitive substring of the
              // entry name. The other names appear only in the log.
              if (entry.getName().toLowerCase().contains(ruleNames[0].toLowerCase())) {
                KLog.d(
                    "b",
                    "Found %s while looking for %s in app %s",
                    entry.getName(),
                    JoinUtils.join(",", ruleNames),
                    appInfo.packageName);
                match = entry.getName();
                found = true;
                break;
              }
            }
          }
        } catch (final IOException e) {
          KLog.e(e);
        } finally {
          // Closed in every case, including when prepare or open threw.
          store.close();
        }
        Pair<Boolean, String> result = new Pair<>(found, match);
        if (!result.first) {
          repackagedVerdict = false;
        } else {
          matchedCert = result.second;
        }
      } else {
        KLog.d("b", "Proceeding without consulting rule advisor. [%s]", appInfo.packageName);
      }
      String verdictReason =
          String.format(
              "Convicting hash %s as repackaged from cache %s."
                  + "Installed cert is %s while AppInsight cert is %s. "
                  + "Compiler check flag is %s & it's result %s. "
                  + "Final repackaged verdict %s",
              appInfo.sha256,
              inStoreOrigin,
              JoinUtils.join(",", appInfo.getTags()),
              JoinUtils.join(",", appInsightCertificates),
              enabled,
              matchedCert,
              repackagedVerdict);
      KLog.d(verdictReason);
      if (repackagedVerdict) {
        final AppThreatResult appResult = new AppThreatResult(appInfo);
        appResult.source = RiskLevel.HIGH;
        appResult.option = ThreatType.APP_REPACKAGED;
        appResult.report(verdictReason);
        return appResult;
      }
    }
    return null;
  }

  /**
   * Check if app by package is derogatory via VT score. If VT score is over the configured
   * threshold, it's derogatory.
   *
   * <p>Return {@link AppThreatResult} if VT score is over threshold.
   *
   * @param appInfo Application Information
   * @param riskScore Risk score
   * @param detectionCount Detection Count
   * @param appVersion App Version
   * @return Application Threat Result
   */
  public final AppThreatResult convictByVtScore(
      final AppInfo appInfo,
      final int riskScore,
      final int detectionCount,
      final String appVersion) {
    // This is float division. With detectionCount 0 it gives Infinity for a positive score, which
    // convicts, and NaN for a score of 0, which never does. Example: 12 / 40 = 0.3 convicts
    // against a threshold of 0.25.
    final float vtRiskScore = (float) riskScore / detectionCount;
    // A threshold of 0 or below turns VT conviction off.
    if ((this.vtThreshold > 0f) && (vtRiskScore > this.vtThreshold)) {
      if (appInfo.sha256 == null) {
        appInfo.sha256 =
            AppInspector.computeApkSha256(context.getPackageManager(), appInfo.packageName);
      }
      final String threatReport =
          String.format(
              Locale.ROOT,
              "Convicting hash %s as malicious with VT score %f. "
                  + "Reference VT score is %f",
              appInfo.sha256, vtRiskScore, this.vtThreshold);
      KLog.d("b", threatReport);
      final AppThreatResult appResult = new AppThreatResult(appInfo);
      appResult.source = RiskLevel.HIGH;
      appResult.option = ThreatType.MALWARE;
      appResult.riskScore = riskScore;
      appResult.detectionCount = detectionCount;
      appResult.appVersion = appVersion;
      appResult.report(threatReport);
      return appResult;
    }
    return null;
  }

  /** Whether threats of the given type may be reported. */
  public final boolean isTypeAllowed(final ThreatType x) {
    // disabled overrides every other setting.
    if (this.disabled) {
      return false;
    }
    if (exemptTypes == null) {
      return true;
    }
    boolean allowed = true;
    for (final ThreatType exemptType : this.exemptTypes) {
      // Listing a type as exempt blocks it only while allowExempt is true.
      if (exemptType.equals(x) && allowExempt) {
        allowed = false;
        break;
      }
    }
    return allowed;
  }

  /**
   * Reports every listed package that is installed, at LOW level. An empty list is returned when
   * the type is not allowed or packages is null.
   */
  public final ArrayList<AppThreatResult> checkBlackList(final String[] packages) {
    final ArrayList<AppThreatResult> results = new ArrayList<>();
    if (!isTypeAllowed(ThreatType.APP_BLACK_LIST)) {
      return results;
    }
    if (packages != null) {
      for (final String p : packages) {
        try {
          // Used only as an installed check; missing packages are logged and skipped.
          this.context.getPackageManager().getPackageInfo(p, 0);
        } catch (final PackageManager.NameNotFoundException e) {
          KLog.e(p + " could not be found!");
          continue;
        }
        final AppInfo appInfo =
            AppInspector.buildAppInfoByPackage(this.context.getPackageManager(), p);
        appInfo.sha256 = AppInspector.computeApkSha256(this.context.getPackageManager(), p);
        final AppThreatResult appResult = new AppThreatResult(appInfo);
        appResult.source = RiskLevel.LOW;
        appResult.option = ThreatType.APP_BLACK_LIST;
        appResult.report("");
        results.add(appResult);
      }
    }
    return results;
  }
}
