/*
 * Holds anti-threat settings and maps readable threat labels to ThreatType values, so callers can
 * assign an action string to each threat. A static block fills labelsByThreat once per class load
 * and derives threatsByLabel from it, so both maps share one label set and label lookups are exact
 * and case-sensitive. The instance methods write into threatActions, which getThreatActions reads
 * back. setAllThreatActions clears that map, so it must run before any label-based call whose
 * entries should survive. applyActionsAndCollectThreats also rebuilds the public threats array.
 */
package com.norvirex.rdna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.security.ThreatType;

public class ThreatConfig
{

    /**
     * Maps each label to its threat and is filled from labelsByThreat below. Keys are the exact
     * display strings, so "Rooted Device" gives ROOT.
     */
    public static final HashMap threatsByLabel = new HashMap();
    public static final HashMap labelsByThreat = new HashMap();
    static 
    {
        labelsByThreat.clear();
        threatsByLabel.clear();
        labelsByThreat.put(ThreatType.NETWORK_MITM, "Network MITM");
		labelsByThreat.put(ThreatType.NETWORK_SSL_STRIPPING, "Network SSL Stripping");		
		labelsByThreat.put(ThreatType.PINEAPPLE_WIFI, "Pineapple Wifi");
		labelsByThreat.put(ThreatType.CAPTIVE_PORTAL, "Captive Portal");
		labelsByThreat.put(ThreatType.WIFI_CONNECTION, "Blacklisted Network");
		labelsByThreat.put(ThreatType.ROUGE_WIFI, "Rogue Network");
		labelsByThreat.put(ThreatType.FAKE_CORPORATE_WIFI, "Fake Corporate Wifi");
		labelsByThreat.put(ThreatType.NETWORK_CONTENT_MANIPULATION, "Network Content Manipulation");
		labelsByThreat.put(ThreatType.APP_TAMPERED, "App Tampering");
		labelsByThreat.put(ThreatType.APP_FROM_UNKNOWN_SOURCE, "App From Unknown Source");
		labelsByThreat.put(ThreatType.UNKNOWN_SOURCE_INSTALLATION, "Unknown Source Installation");
		labelsByThreat.put(ThreatType.USB_DEBUGGING_ENABLED, "Usb Debugging");
		labelsByThreat.put(ThreatType.DEV_MODE_ENABLED, "Developer Options");
		labelsByThreat.put(ThreatType.FAKE_SSL_CERTIFICATES, "Fake SSL Certificate");
		labelsByThreat.put(ThreatType.THIRD_PARTY_STORES, "Third Party Store");
		labelsByThreat.put(ThreatType.DEVICE_ADMIN_LIST, "Device Admin List");
		labelsByThreat.put(ThreatType.DEVICE_ENCRYPTED, "Device Encrypted");
		labelsByThreat.put(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT, "Screen Passcode Not Present");
		labelsByThreat.put(ThreatType.SE_LINUX_SECURITY, "SELinux Disabled");
		labelsByThreat.put(ThreatType.ROOT, "Rooted Device");
		labelsByThreat.put(ThreatType.APP_REPACKAGED, "Repacked App");
		labelsByThreat.put(ThreatType.MALWARE, "Malware App");
		labelsByThreat.put(ThreatType.APP_BLACK_LIST, "Blacklisted App");
		labelsByThreat.put(ThreatType.OUT_OF_DATE_OS, "OS Outdated");
		labelsByThreat.put(ThreatType.DEVICE_ACCESSIBILITY_OPTION, "Device Accessibility Option");
		labelsByThreat.put(ThreatType.EXTERNAL_DISPLAY, "External Display");
		labelsByThreat.put(ThreatType.SAFETY_NET_MISSING, "Missing Safety Net");
		labelsByThreat.put(ThreatType.PHA_DISABLED, "PHA is Disabled");
		labelsByThreat.put(ThreatType.REMOTE_ACCESS, "Screen Recording");
		labelsByThreat.put(ThreatType.UNSECURE_WIFI, "Unsecured Access Point");

        // Build the reverse lookup from label to threat type
        Set l_threatTypeKeys = labelsByThreat.keySet();
        Iterator iterator = l_threatTypeKeys.iterator();
        while(iterator.hasNext())
        {
            ThreatType l_threatType = (ThreatType)iterator.next();
            // All labels are distinct, so the reverse map holds one entry per threat. A repeated
            // label would keep only the threat the iteration reached last.
            threatsByLabel.put(labelsByThreat.get(l_threatType), l_threatType);
        }
    }

    protected String idPool;
    protected String accountID;
    protected String region;
    protected String user;
    protected String tenant;
    protected String authRole;
    protected String unAuthRole;
    protected String playIntegrityAuthJSON;
    protected String playIntegrityProjectNumber;
    protected boolean enableBlockRemoteAccessCheck;
    protected String safetyNetAPIKey;
    protected String appInsightAPIKey;
    protected String appInsightURL;
    protected String benchmarkURLHttp;
    protected String benchmarkURLHttps;
    protected String[] benchmarkURLHttpsCertHash;
    protected boolean includeSystemThreats;
    protected boolean includeAppThreats;
    protected boolean includeNetworkThreats;
    protected boolean allowAsyncCheck;
    protected int minOSVersion;
    protected boolean downloadOnly;
    protected int systemCheckInterval;
    protected int networkCheckInterval;
    protected int networkThreatsTimeout;
    protected String[] whitelistedApps;
    protected String[] whitelistedAdminApps;
    protected String[] blacklistedApps;
    protected String[] whitelistedUnknownSourceApps;
    protected String blacklistingRule;
    protected String[] blacklistedBSSID;
    protected String[] blacklistedSSID;
    protected String[] whitelistedSSID;
    protected String[] networkWhitelistedCertHash;
    protected String minioEndPointURL;
    protected String malwareBucketName;
    protected String minioAccessKey;
    protected String minioSecretKey;
    /**
     * The action for each threat on this instance; threats missing from the map have no action set
     * by this class.
     */
    protected HashMap<ThreatType, String> threatActions = new HashMap();
    /**
     * Replaced on every applyActionsAndCollectThreats call with the recognised threats in input
     * order.
     */
    public  ThreatType[] threats;
    protected String aicAppPackageName = null;
    protected String[] aicAllowedInstallerPackageNames = null;
    protected String[] aicSigningCertificateHash = null;
	protected String[] whitelistedCertificatesHash;

    public HashMap<ThreatType, String> getThreatActions()
	{
		// Returns the live map, so changes made by the caller show up in this object and the other
		// way round.
		return this.threatActions;
	}

    public void applyLabelActions(String[] p_labels, String p_value)
    {
        // Unknown labels are skipped without notice, and a repeated label just rewrites the same
        // entry. Example: {"Rooted Device","Unknown"} with "block" sets only ROOT to "block". A
        // null array fails on length.
        for(int i = 0; i < p_labels.length; i++)
        {
            if(threatsByLabel.containsKey(p_labels[i]))
            {
                threatActions.put((ThreatType)threatsByLabel.get(p_labels[i]), p_value);
            }
        }
    }

    public void setAllThreatActions(String p_action)
    {
        // Covers every ThreatType constant, including any that has no label, after dropping all
        // earlier entries.
        ThreatType[] allThreats = ThreatType.values();

        // The field is protected and not final, so a subclass may have set it to null; the map is
        // rebuilt in that case.
        if(threatActions == null)
        {
            threatActions = new HashMap<ThreatType, String>();
        }
        else
        {
            threatActions.clear();
        }

        for(ThreatType threat : allThreats)
        {
            threatActions.put(threat, p_action);
        }

    }
    public void applyActionsAndCollectThreats(String[] p_labels, String p_value)
    {
        ArrayList<ThreatType> l_tempThreats = new ArrayList<ThreatType>();
        for(int i = 0; i < p_labels.length; i++)
        {
            // Null and empty labels never set an action, and unknown labels are ignored as well.
            if(p_labels[i] != null && p_labels[i].length() > 0)
            {
                if(threatsByLabel.containsKey(p_labels[i]))
                {
                    threatActions.put((ThreatType)threatsByLabel.get(p_labels[i]), p_value);
                }
            }

            // Nulls are also skipped when collecting; an empty label gets past this check but
            // matches no key.
            if(p_labels[i] == null)
            {
                continue;
            }
            StringBuilder threatKeyBuilder = new StringBuilder(p_labels[i]);
            if(threatsByLabel.containsKey(threatKeyBuilder.toString()))
            {
                l_tempThreats.add((ThreatType)threatsByLabel.get(threatKeyBuilder.toString()));
            }
            threatKeyBuilder.setLength(0);
        }
        // Example: {"Malware App", null, "Rooted Device", "Malware App"} gives threats [MALWARE,
        // ROOT, MALWARE]. Duplicates and input order are kept, and input with no known labels
        // yields an empty array.
        threats = l_tempThreats.toArray(new ThreatType[l_tempThreats.size()]);
        l_tempThreats.clear();
    }    
    public void applyNamedActions(String[] p_labels, String p_value)
	{
		// Behaves like applyLabelActions: only exact known labels set the action, and each call
		// adds to the map without clearing it.
		for(int i = 0; i < p_labels.length; i++)
		{
			if(threatsByLabel.containsKey(p_labels[i]))
			{
				threatActions.put((ThreatType)threatsByLabel.get(p_labels[i]), p_value);
			}
		}
	}	
    
}
