/*
 * Turns raw security reports into threat objects, records them, tracks which still need a user
 * decision and decides whether the session must end. evaluateThreats builds the threats,
 * auto-approves those remembered for the session, persists them and calls dispatchThreats.
 * dispatchThreats either posts a termination, asks for consent, or posts a consent task and blocks
 * on a CountDownLatch. applyUserDecisions takes the user's answers, removes them from the
 * session's pending list and releases that latch, handing any refused threats over through
 * threatsAwaitingResponse. threatKey is the identity used to match threats across scans and
 * against remembered approvals.
 */
package com.norvirex.rdna;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import android.util.Log;

import app.security.AppInfo;
import app.security.AppThreatResult;
import app.security.NetworkResult;
import app.security.Report;
import app.security.ThreatCategory;
import app.security.ThreatReport;
import app.security.ThreatType;

public final class ThreatProcessor {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile ThreatProcessor instance;
    /**
     * Non-null while a thread waits in dispatchThreats for the user's answers. releaseLatch counts
     * it down once and clears it, so later releases do nothing until a new latch is made.
     */
    public volatile CountDownLatch countDownLatch = null;
    /**
     * Hand-off from the deciding side to the waiting thread. A non-null list holds refused or
     * terminating threats that should end the session; the waiter reads it and clears it.
     */
    public List threatsAwaitingResponse = null;
    public boolean multiSessionActivated = false;

    public static ThreatProcessor getInstance() {
        if (instance == null) {
            synchronized (ThreatProcessor.class) {
                if (instance == null) {
                    instance = new ThreatProcessor();
                }
            }
        }
        return instance;
    }

    public final void releaseLatch() {
        if (this.countDownLatch != null) {
            this.countDownLatch.countDown();
            this.countDownLatch = null;
        }
    }

    /**
     * Matches each answer to pending events by threat id; an answer consumes only the first
     * matching event, and answers with no match are ignored. It always returns 0, so callers learn
     * the outcome only through the latch and threatsAwaitingResponse.
     */
    public final int applyUserDecisions(SdkInitState sessionState, RDNA.RDNAThreat[] userActions) {
        if (userActions != null) {
            ArrayList<RDNA.RDNAThreat> decisionsToPersist = new ArrayList<>();
            for (RDNA.RDNAThreat action : userActions) {
                int index = 0;
                while (true) {
                    if (index >= sessionState.pendingEvents.size()) {
                        break;
                    }
                    if (action.getThreatId() == ((RDNA.RDNAThreat) sessionState.pendingEvents.get(index)).getThreatId()) {
                        RDNA.RDNAThreat threatItem = (RDNA.RDNAThreat) sessionState.pendingEvents.remove(index);
                        threatItem.setShouldProceedWithThreats(action.isShouldProceedWithThreats());
                        threatItem.setRememberActionForSession(action.isRememberActionForSession());
                        decisionsToPersist.add(threatItem);
                        // Remembered approvals are stored as threat keys, which evaluateThreats
                        // checks to auto-approve the same threat in later scans. The contains
                        // check keeps the key list free of duplicates.
                        if (action.isRememberActionForSession() && action.isShouldProceedWithThreats() && !sessionState.listeners.contains(threatKey(action))) {
                            sessionState.listeners.add(threatKey(action));
                        }
                        break;
                    } else {
                        index++;
                    }
                }
            }
            if (decisionsToPersist.size() > 0) {
                // Download-only sessions keep decisions in memory and skip the log database.
                if (!sessionState.threatConfig.downloadOnly) {
                    SecurityThreatLogDb.getInstance(sessionState.context).updateThreatActions(decisionsToPersist);
                }
                ArrayList<RDNA.RDNAThreat> terminatingDecisions = new ArrayList<>();
                for (RDNA.RDNAThreat persistedAction : decisionsToPersist) {
                    if (!persistedAction.isShouldProceedWithThreats()) {
                        terminatingDecisions.add(persistedAction);
                    }
                }
                boolean noTerminatingDecision = terminatingDecisions.isEmpty();
                // Any refusal ends processing at once: the refused threats are handed over and the
                // waiter is woken, even if other events are still pending. For example, two
                // answers, one proceed and one refuse, leave only the refused one in
                // threatsAwaitingResponse.
                if (terminatingDecisions.size() > 0) {
                    this.threatsAwaitingResponse = terminatingDecisions;
                }
                if (!noTerminatingDecision) {
                    releaseLatch();
                    return 0;
                }
            }
            // No refusal, but events are still pending: ask again and keep the latch held, so the
            // waiting thread stays blocked.
            if (sessionState.pendingEvents.size() > 0) {
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(new ThreatConsentNotifier(sessionState));
                return 0;
            }
            // Everything was resolved with approvals, so clear the hand-off; the waiter then sees
            // null and does not terminate.
            this.threatsAwaitingResponse = null;
        } else if (sessionState.pendingEvents.size() > 0) {
            ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(new ThreatConsentTask(sessionState));
            return 0;
        }
        // Reached when all pending events are resolved, or when no answers were given and nothing
        // is pending.
        releaseLatch();
        return 0;
    }

    /**
     * Returns true when the session may continue and false when dispatchThreats decided it must
     * terminate. An empty report list returns true without touching any state. Reports that are
     * null, or whose threat cannot be built, are skipped.
     */
    public final boolean evaluateThreats(SdkInitState activeSessionState, List threats, boolean awaitUserAction, boolean isDownloadOnly, String securityEventId) {
        boolean shouldTerminate;
        if (threats.size() <= 0) {
            return true;
        }
        AbstractMap configuredActions = activeSessionState.threatConfig.threatActions;
        ArrayList<RDNA.RDNAThreat> detectedThreats = new ArrayList<>();
        for (Report detectedThreat : (List<Report>) threats) {
            ArrayList arrayList = new ArrayList();
            if (detectedThreat != null) {
                // The action name comes from the configured actions keyed by the report's option,
                // and is null when that option has no configured action.
                String actionName = (String) configuredActions.get(detectedThreat.option);
                // A device report that names packages yields one threat per package, so a report
                // listing three apps gives three threats. Other reports yield one threat, which
                // carries the endpoint only for application reports.
                if (detectedThreat.type == ThreatCategory.DEVICE && ((ThreatReport) detectedThreat).reportPackages != null && ((ThreatReport) detectedThreat).reportPackages.size() > 0) {
                    Iterator it = ((ThreatReport) detectedThreat).reportPackages.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        RDNA.RDNAThreat threatItem = buildThreat(detectedThreat, (AppInfo) it.next(), actionName, securityEventId);
                        if (threatItem != null) {
                            arrayList.add(threatItem);
                        }
                    }
                } else {
                    RDNA.RDNAThreat threatItem = buildThreat(detectedThreat, detectedThreat.type == ThreatCategory.APPLICATION ? ((AppThreatResult) detectedThreat).endpoint : null, actionName, securityEventId);
                    if (threatItem != null) {
                        arrayList.add(threatItem);
                    }
                }
            }
            detectedThreats.addAll(arrayList);
        }
        // Threats whose key matches a remembered approval are marked proceed and remember, which
        // keeps them out of the pending list below.
        if (activeSessionState.listeners != null && activeSessionState.listeners.size() > 0) {
            for (RDNA.RDNAThreat threatToCheck : detectedThreats) {
                if (activeSessionState.listeners.contains(threatKey(threatToCheck))) {
                    threatToCheck.setRememberActionForSession(true);
                    threatToCheck.setShouldProceedWithThreats(true);
                }
            }
        }
        ArrayList<RDNA.RDNAThreat> terminationThreats = new ArrayList<>();
        for (RDNA.RDNAThreat candidateThreat : detectedThreats) {
            // Termination depends on the configured action for the threat's name mapped back
            // through threatsByLabel, not on the actionName given to buildThreat. A missing
            // mapping counts as not TERMINATE.
            if (((String) activeSessionState.threatConfig.getThreatActions().get(ThreatConfig.threatsByLabel.get(candidateThreat.getThreatName()))) != null && ((String) activeSessionState.threatConfig.getThreatActions().get(ThreatConfig.threatsByLabel.get(candidateThreat.getThreatName()))).equals("TERMINATE")) {
                terminationThreats.add(candidateThreat);
            }
        }
        if (terminationThreats.size() > 0) {
            shouldTerminate = true;
        } else {
            shouldTerminate = false;
        }
        // Unless the session is download-only, the database gets every detected threat together
        // with the overall termination flag.
        if (!isDownloadOnly) {
            SecurityThreatLogDb.getInstance(activeSessionState.owner.getContext()).insertThreats(detectedThreats, activeSessionState, activeSessionState.threatConfig.threatActions, shouldTerminate);
        }
        // Threats configured as REPORT replace any pending entry with the same key
        outer:
        for (RDNA.RDNAThreat reportedThreat : detectedThreats) {
            if ("REPORT".equals(activeSessionState.threatConfig.threatActions.get(ThreatConfig.threatsByLabel.get(reportedThreat.getThreatName())))) {
                for (int pendingIndex = 0; pendingIndex < activeSessionState.pendingEvents.size(); pendingIndex++) {
                    if (threatKey(reportedThreat).equals(threatKey((RDNA.RDNAThreat) activeSessionState.pendingEvents.get(pendingIndex)))) {
                        activeSessionState.pendingEvents.remove(pendingIndex);
                        // A threat already approved or remembered is dropped from pending rather
                        // than re-added, so a remembered approval clears an earlier pending copy.
                        if (!reportedThreat.isShouldProceedWithThreats() && !reportedThreat.isRememberActionForSession()) {
                            activeSessionState.pendingEvents.add(reportedThreat);
                        }
                        continue outer;
                    }
                }
                if (!reportedThreat.isShouldProceedWithThreats() && !reportedThreat.isRememberActionForSession()) {
                    activeSessionState.pendingEvents.add(reportedThreat);
                }
            }
        }
        // Only the terminating threats are passed on; dispatchThreats reads the pending list from
        // the session itself.
        return !dispatchThreats(shouldTerminate, activeSessionState, terminationThreats, awaitUserAction, false);
    }

    /**
     * Builds one threat from a report and an optional app. Any exception is logged and null is
     * returned, which evaluateThreats skips.
     */
    public static RDNA.RDNAThreat buildThreat(Report threatSnapshot, AppInfo appEndpoint, String actionName, String securityEventId) {
        String detailText;
        String appVersion;
        RDNA.RDNANetworkInfo networkDetails;
        try {
            RDNA.RDNAAppInfo appDetails = new RDNA.RDNAAppInfo();
            RDNA.RDNANetworkInfo networkInfo = new RDNA.RDNANetworkInfo();
            String threatCategory = threatSnapshot.type.name();
            // Device reports get SYSTEM as the threat's category.
            if (threatSnapshot.type == ThreatCategory.DEVICE) {
                threatCategory = "SYSTEM";
            }
            String severityLabel = threatSnapshot.source.name();
            String threatDescription = toTrimmedUtf8(describeThreat(threatSnapshot.option, appEndpoint));
            String threatlabel = (String) ThreatConfig.labelsByThreat.get(threatSnapshot.option);
            String debugText = "";
            // When flags are present, the debug text is the label followed directly by "Error
            // Codes : " and the flags list's string form, with no space after the label.
            if (threatSnapshot.flags != null && threatSnapshot.flags.size() > 0) {
                assert threatlabel != null;
                debugText = threatlabel.concat("Error Codes : ").concat(String.valueOf(threatSnapshot.flags));
            }
            if (appEndpoint != null) {
                appDetails = new RDNA.RDNAAppInfo(toTrimmedUtf8(appEndpoint.name), toTrimmedUtf8(appEndpoint.sha256), toTrimmedUtf8(appEndpoint.packageName));
            }
            if (threatSnapshot.message != null) {
                detailText = toTrimmedUtf8(threatSnapshot.message);
            } else {
                detailText = "";
            }
            // The detail text joins the message, the debug text and, for application reports with
            // an event id, the session id, using " | " and leaving out empty parts. For example,
            // message "m", debug "d" and id "s" give "m | d | MTD Session Id : s".
            if (!debugText.isEmpty()) {
                appVersion = !detailText.isEmpty() ? detailText + " | " + debugText : debugText;
            } else {
                appVersion = detailText;
            }
            if (threatSnapshot.type == ThreatCategory.APPLICATION && securityEventId != null) {
                String mtdSessionId = "MTD Session Id : " + securityEventId;
                appVersion = !appVersion.isEmpty() ? appVersion + " | " + mtdSessionId : mtdSessionId;
            }
            // Only network reports fill the network info; other reports keep the empty info object
            // made above, just as app details stay empty when no app is given.
            if (threatSnapshot.type == ThreatCategory.NETWORK) {
                NetworkResult networkSnapshot = (NetworkResult) threatSnapshot;
                networkDetails = new RDNA.RDNANetworkInfo(toTrimmedUtf8(networkSnapshot.ssid), toTrimmedUtf8(networkSnapshot.macAddress), toTrimmedUtf8(networkSnapshot.benchmarkPin), toTrimmedUtf8(networkSnapshot.wireResponse));
            } else {
                networkDetails = networkInfo;
            }
            return new RDNA.RDNAThreat(threatlabel, threatDescription, threatCategory, severityLabel, actionName, appVersion, appDetails, networkDetails);
        } catch (Exception e) {
            Log.w("ThreatProcessor", "Failed to build threat", e);
            return null;
        }
    }

    /**
     * Concatenates the identifying fields with no separators. Equal keys mark the same threat,
     * both for remembered approvals and for replacing pending entries.
     */
    public static String threatKey(RDNA.RDNAThreat threatInstance) {
        String threatjsonKey = threatInstance.getThreatName() + threatInstance.getThreatCategory() + threatInstance.getThreatSeverity();
        if (threatInstance.getAppInfo() != null) {
            threatjsonKey = threatjsonKey + threatInstance.getAppInfo().getAppName() + threatInstance.getAppInfo().getAppSha256() + threatInstance.getAppInfo().getPackageName();
        }
        if (threatInstance.getNetworkInfo() != null) {
            return threatjsonKey + threatInstance.getNetworkInfo().getSSID() + threatInstance.getNetworkInfo().getBSSID() + threatInstance.getNetworkInfo().getMaliciousAddress() + threatInstance.getNetworkInfo().getMaliciousMacAddress();
        }
        return threatjsonKey;
    }

    /**
     * Maps a threat type to a user-facing message, naming the package in some cases when an app
     * with a package name is given. Types not listed fall to "Threat detected".
     */
    public static String describeThreat(ThreatType threatLabel, AppInfo appEndpoint) {
        switch (threatLabel) {
            case DEVICE_ADMIN_LIST: {
                if (appEndpoint != null && appEndpoint.packageName != null) {
                    return "Unsafe device admin app " + appEndpoint.packageName + " detected.";
                }
                return "Unsafe device admin app detected.";
            }
            case USB_DEBUGGING_ENABLED: {
                return "Device is insecure, usb debugging is enabled.";
            }
            case UNKNOWN_SOURCE_INSTALLATION: {
                if (appEndpoint != null && appEndpoint.packageName != null) {
                    return "The app with the package name " + appEndpoint.packageName + " may allow installation of unsafe apps.";
                }
                return "Device is insecure, installation from unknown source is allowed.";
            }
            case WIFI_CONNECTION: {
                return "Connected wifi network is insecure. This network is blacklisted by the enterprise.";
            }
            case DEV_MODE_ENABLED: {
                return "Device is insecure, developer option is enabled.";
            }
            case OUT_OF_DATE_OS: {
                return "Device is insecure, OS is outdated.";
            }
            case ROOT: {
                return "Device is rooted.";
            }
            case NETWORK_CONTENT_MANIPULATION: {
                return "Content manipulation detected on connected network.";
            }
            case NETWORK_MITM: {
                return "MITM is detected on connected network.";
            }
            case NETWORK_SSL_STRIPPING: {
                return "SSL stripping is detected on connected network.";
            }
            case CAPTIVE_PORTAL: {
                return "Captive portal is detected on connected network.";
            }
            case PINEAPPLE_WIFI: {
                return "Pineapple WiFi detected on connected network.";
            }
            case FAKE_CORPORATE_WIFI: {
                return "Fake corporate wifi detected.";
            }
            case ROUGE_WIFI: {
                return "Rouge WiFi detected on connected network.";
            }
            case SCREEN_PASS_CODE_NOT_PRESENT: {
                return "Device is insecure, passcode not enabled.";
            }
            case MALWARE: {
                return "The app with the package name " + appEndpoint.packageName + " could be malicious.";
            }
            case UNSECURE_WIFI: {
                return "Device is connected to open or unsecure WiFi.";
            }
            case DEVICE_ENCRYPTED: {
                return "Device is not encrypted.";
            }
            case THIRD_PARTY_STORES: {
                return "Third party store with package name " + appEndpoint.packageName + " is detected.";
            }
            case FAKE_SSL_CERTIFICATES: {
                return "Fake SSL certificate detected.";
            }
            case DEVICE_ACCESSIBILITY_OPTION: {
                if (appEndpoint != null && appEndpoint.packageName != null) {
                    return "Device is insecure, accessibility option is enabled for package name " + appEndpoint.packageName;
                }
                return "Device is insecure, accessibility option is enabled.";
            }
            case MALICIOUS_IP: {
                return "Malicious IP detected.";
            }
            case SE_LINUX_SECURITY: {
                return "Device is insecure, selinux security is disabled.";
            }
            case REMOTE_ACCESS: {
                return "The device screen might be getting captured and recorded.";
            }
            case SYSTEM_EVENT: {
                return "System event threat detected.";
            }
            case APP_TAMPERED: {
                return "This app is tampered and not safe to proceed.";
            }
            case APP_BLACK_LIST: {
                if (appEndpoint != null && appEndpoint.packageName != null) {
                    return "App with package name " + appEndpoint.packageName + " is blacklisted.";
                }
                return "Blacklisted application detected.";
            }
            case APP_REPACKAGED: {
                return "The app with the package name " + appEndpoint.packageName + " is repackaged.";
            }
            case APP_FROM_UNKNOWN_SOURCE: {
                if (appEndpoint != null && appEndpoint.packageName != null) {
                    return "The app with the package name " + appEndpoint.packageName + " is installed from unknown source.";
                }
                return "Apps from unknown sources are detected.";
            }
            case SAFETY_NET_MISSING: {
                return "Safety Net is missing.";
            }
            case PHA_DISABLED: {
                return "Protection from Potentially Harmful Applications is disabled";
            }
            case EXTERNAL_DISPLAY: {
                return "External Display detected";
            }
            default:
                return "Threat detected";
        }
    }

    /**
     * Returns whether the session is to terminate. With awaitUserAction on and multi-session off,
     * consent is asked for without blocking. Otherwise, when events are pending and nothing
     * terminates, this thread posts a consent task and blocks.
     */
    public final boolean dispatchThreats(boolean shouldTerminate, SdkInitState activeSessionState, List threats, boolean awaitUserAction, boolean isMultiSessionActivated) {
        if (shouldTerminate) {
            // Terminating without waiting: the termination task gets every pending event, followed
            // by the terminating threats.
            if (!awaitUserAction || isMultiSessionActivated) {
                ArrayList terminationThreatsList = new ArrayList();
                terminationThreatsList.addAll(activeSessionState.pendingEvents);
                terminationThreatsList.addAll(threats);
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(new TerminateThreatsTask(activeSessionState, terminationThreatsList));
            } else {
                if (threats != null && threats.size() > 0) {
                    this.threatsAwaitingResponse = threats;
                }
                // If no one is waiting, request consent; if someone is waiting, wake them so they
                // read the threats stored just above.
                if (this.countDownLatch == null) {
                    ((WrapperImpl) RDNABridge.getInstance()).requestReportThreatConsent();
                } else {
                    releaseLatch();
                }
            }
        } else if (activeSessionState.pendingEvents.size() > 0) {
            if (awaitUserAction && !isMultiSessionActivated) {
                if (this.countDownLatch == null) {
                    ((WrapperImpl) RDNABridge.getInstance()).requestReportThreatConsent();
                } else {
                    ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(new UserConsentThreatsTask(activeSessionState));
                }
            } else {
                // Only the call that creates the latch waits; a call that finds a latch already
                // set reads threatsAwaitingResponse at once.
                CountDownLatch latch = null;
                if (this.countDownLatch == null) {
                    latch = this.countDownLatch = new CountDownLatch(1);
                }
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(new UserConsentThreatsAltTask(activeSessionState));
                // Wait until the user's decisions release the latch
                if (latch != null) {
                    try {
                        // If this runs on the thread that mainHandler serves, the posted consent
                        // task cannot run while this call blocks.
                        latch.await();
                    } catch (InterruptedException e) {
                        // The interrupt status is restored and processing goes on as if the latch
                        // had been released.
                        Thread.currentThread().interrupt();
                    }
                }
                List pendingList = this.threatsAwaitingResponse;
                this.threatsAwaitingResponse = null;
                // A non-null hand-off means the user refused something. The recursive call then
                // takes the first branch with the same flags. Since this path has awaitUserAction
                // off or multi-session on, that call posts the termination task.
                shouldTerminate = pendingList != null;
                if (shouldTerminate) {
                    dispatchThreats(shouldTerminate, activeSessionState, pendingList, awaitUserAction, isMultiSessionActivated);
                }
            }
        }
        return shouldTerminate;
    }

    /**
     * Null becomes empty. getBytes uses the default charset, which is UTF-8 on Android, so the
     * round trip keeps the text and the net effect is trimming.
     */
    public static String toTrimmedUtf8(String source) {
        if (source == null) {
            return "";
        }
        byte[] encoded = source.getBytes();
        return new String(encoded, StandardCharsets.UTF_8).trim();
    }
}
