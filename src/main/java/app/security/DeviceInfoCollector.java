package app.security;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaDrm;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON payload of device, network and location fields. Almost every value is Base64 text,
 * and a failed lookup gives an empty string instead of an exception.
 */
public final class DeviceInfoCollector {
    public static final UUID drmSystemUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID fallbackDrmUuid = UUID.fromString("3d5e6d35-9b9a-41e8-b843-dd3c6e72c42c");
    /**
     * Uppercase hex table for getDrmDeviceId, indexed by a 4-bit value from 0 to 15.
     */
    public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    public Context context;


    /**
     * Flag 2 is NO_WRAP, so the output has no line breaks, e.g. "abc" becomes "YWJj". A null
     * argument is caught and returns "".
     */
    public static String base64Encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Null, empty, or the text "null" in any letter case becomes "". Other values are trimmed, so
     * "  x " becomes "x".
     */
    public static String sanitize(String str) {
        return (str == null || str.isEmpty() || "null".equalsIgnoreCase(str)) ? "" : str.trim();
    }

    public final String getPhoneNumber() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            // Any one of the three permissions is enough. With none of them granted the result is
            // "".
            if (ActivityCompat.checkSelfPermission(this.context, "android.permission.READ_SMS") == 0 || ActivityCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_NUMBERS") == 0 || ActivityCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE") == 0) {
                return sanitize(telephonyManager.getLine1Number());
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    public final String getIpAddress2() {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService("wifi");
        if (wifiManager.isWifiEnabled()) {
            // The address is packed with the first octet in the low byte.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return String.format("%d.%d.%d.%d", Integer.valueOf(ipAddress & 255), Integer.valueOf((ipAddress >> 8) & 255), Integer.valueOf((ipAddress >> 16) & 255), Integer.valueOf(ipAddress >>> 24));
        }
        // With Wi-Fi off, this returns the first non-loopback IPv4 address in interface order, or
        // "" if there is none.
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                        return nextElement.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }

    public final String getNetworkOperatorName() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            // Phone type 2 is CDMA and gets a "CDMA-" prefix. The prefix is added before sanitize,
            // so an empty operator name still yields "CDMA-".
            return telephonyManager.getPhoneType() == 2 ? sanitize("CDMA-" + telephonyManager.getNetworkOperatorName()) : sanitize(telephonyManager.getNetworkOperatorName());
        } catch (Exception unused) {
            return "";
        }
    }

    public final String getTotalMemory() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) this.context.getSystemService("activity")).getMemoryInfo(memoryInfo);
            // Total RAM in bytes, as a decimal string.
            return memoryInfo.totalMem + "";
        } catch (Exception unused) {
            return "";
        }
    }

    public final String getServiceState() {
        try {
            int i = Build.VERSION.SDK_INT;
            // Both permissions are required. If either is missing the result is "".
            if (ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0 || ActivityCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE") != 0) {
                return "";
            }
            // API 33 and later use the overload that takes a location-info level.
            ServiceState serviceState = i >= 33 ? ((TelephonyManager) this.context.getSystemService("phone")).getServiceState(2) : ((TelephonyManager) this.context.getSystemService("phone")).getServiceState();
            int state = serviceState.getState();
            // State codes 0 to 3 map to names, and any other code gives "".
            return state != 0 ? state != 1 ? state != 2 ? state != 3 ? "" : "STATE_POWER_OFF" : "STATE_EMERGENCY_ONLY" : "STATE_OUT_OF_SERVICE" : "STATE_IN_SERVICE";
        } catch (Exception unused) {
            return "";
        }
    }

    public static String getFingerprintedPartitions() {
        try {
            ArrayList arrayList = new ArrayList();
            List<Build.Partition> fingerprintedPartitions = Build.getFingerprintedPartitions();
            for (int i = 0; i < fingerprintedPartitions.size(); i++) {
                // Each entry reads "name: fingerprint", and entries are joined by ", ". With no
                // partitions the result is "".
                arrayList.add(fingerprintedPartitions.get(i).getName() + ": " + fingerprintedPartitions.get(i).getFingerprint());
            }
            return sanitize(String.valueOf(TextUtils.join(", ", arrayList)));
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Always returns two slots, {BSSID, SSID}. Both stay "" when Wi-Fi is off or the lookup
     * throws.
     */
    public final String[] getWifiBssidAndSsid() {
        String[] strArr = {"", ""};
        try {
            WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                strArr[0] = connectionInfo.getBSSID();
                strArr[1] = connectionInfo.getSSID();
            }
        } catch (Exception unused) {
        }
        return strArr;
    }


    // Hex-encoded MediaDrm "deviceUniqueId" for the given DRM scheme, or "" on failure.
    public static String getDrmDeviceId(UUID uuid) {
        try {
            byte[] propertyByteArray = new MediaDrm(uuid).getPropertyByteArray("deviceUniqueId");
            // Two hex characters per byte, high nibble first. Byte 0xA7 becomes "A7", and a
            // 16-byte id becomes 32 characters.
            byte[] bArr = new byte[propertyByteArray.length << 1];
            for (int i = 0; i < propertyByteArray.length; i++) {
                byte b = propertyByteArray[i];
                int i2 = i << 1;
                byte[] bArr2 = HEX_DIGITS;
                // The mask & 255 keeps negative bytes from sign-extending into a bad index.
                bArr[i2] = bArr2[(b & 255) >>> 4];
                bArr[i2 + 1] = bArr2[b & 15];
            }
            return new String(bArr, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
            return "";
        }
    }

    /**
     * Stores context for the instance getters, which all read this.context, so it must be set
     * first. str is the app name, str2 the app version, and z selects the reduced payload. A
     * JSONException keeps the fields already added.
     */
    public final String collectDeviceInfo(String str, String str2, LocationTracker locationTracker, Context context, boolean z) {
        this.context = context;
        JSONObject jSONObject = new JSONObject();
        if (z) {
            // Only the network and location fields are collected.
            addNetworkAndLocation(str, str2, locationTracker, jSONObject);
        } else {
            // Any JSON failure stops the collection of the remaining fields.
            try {
                jSONObject.put("Board", base64Encode(sanitize(Build.BOARD)));
                jSONObject.put("BootLoader", base64Encode(sanitize(Build.BOOTLOADER)));
                jSONObject.put("Brand", base64Encode(sanitize(Build.BRAND)));
                jSONObject.put("Device", base64Encode(sanitize(Build.DEVICE)));
                jSONObject.put("Display", base64Encode(sanitize(Build.DISPLAY)));
                jSONObject.put("DeriveFingerPrint", base64Encode(sanitize(Build.FINGERPRINT)));
                jSONObject.put("Hardware", base64Encode(sanitize(Build.HARDWARE)));
                jSONObject.put("Manufacturer", base64Encode(sanitize(Build.MANUFACTURER)));
                jSONObject.put("Model", base64Encode(sanitize(Build.MODEL)));
                jSONObject.put("Product", base64Encode(sanitize(Build.PRODUCT)));
                jSONObject.put("Radio", base64Encode(sanitize(Build.getRadioVersion())));
                jSONObject.put("Tags", base64Encode(sanitize(Build.TAGS)));
                jSONObject.put("Type", base64Encode(sanitize(Build.TYPE)));
                // HardwareSerialNumber, IMEI and IMSI are always sent as empty values.
                jSONObject.put("HardwareSerialNumber", base64Encode(""));
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
                } catch (Exception unused2) {
                }
                jSONObject.put("IMEI", base64Encode(""));
                jSONObject.put("AndroidID", base64Encode(sanitize(Settings.Secure.getString(this.context.getContentResolver(), "android_id"))));
                jSONObject.put("BtMacAddr", base64Encode(getBluetoothMacAddress()));
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
                } catch (Exception unused3) {
                }
                jSONObject.put("IMSI", base64Encode(""));
                String networkCountryIso = "";
                try {
                    networkCountryIso = sanitize(((TelephonyManager) this.context.getSystemService("phone")).getNetworkCountryIso());
                } catch (Exception unused5) {
                }
                jSONObject.put("NetworkCountryISO", base64Encode(networkCountryIso));
                // The key "NetworkOperator" carries the operator name, and "NetworkOperatorName"
                // below carries the numeric code from getNetworkOperator.
                jSONObject.put("NetworkOperator", base64Encode(getNetworkOperatorName()));
                String networkOperator = "";
                try {
                    networkOperator = sanitize(((TelephonyManager) this.context.getSystemService("phone")).getNetworkOperator());
                } catch (Exception unused7) {
                }
                jSONObject.put("NetworkOperatorName", base64Encode(networkOperator));
                String simCountryIso = "";
                try {
                    simCountryIso = sanitize(((TelephonyManager) this.context.getSystemService("phone")).getSimCountryIso());
                } catch (Exception unused9) {
                }
                jSONObject.put("CarrierCountryCode", base64Encode(simCountryIso));
                String simOperator = "";
                try {
                    simOperator = sanitize(((TelephonyManager) this.context.getSystemService("phone")).getSimOperator());
                } catch (Exception unused11) {
                }
                jSONObject.put("CarrierNetworkCode", base64Encode(simOperator));
                jSONObject.put("PhoneNumber", base64Encode(getPhoneNumber()));
                String screenHeight = "";
                try {
                    Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getSize(point);
                    screenHeight = String.valueOf(point.y);
                } catch (Exception unused13) {
                }
                jSONObject.put("ScreenHeight", base64Encode(screenHeight));
                String screenWidth = "";
                try {
                    Display defaultDisplay2 = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
                    Point point2 = new Point();
                    defaultDisplay2.getSize(point2);
                    screenWidth = point2.x + "";
                } catch (Exception unused15) {
                }
                jSONObject.put("ScreenWidth", base64Encode(screenWidth));
                String dpi = "";
                try {
                    dpi = this.context.getResources().getDisplayMetrics().densityDpi + "";
                } catch (Exception unused17) {
                }
                jSONObject.put("DPI", base64Encode(dpi));
                String screenSize;
                try {
                    // The low four bits of screenLayout hold the size class. Values 1 to 4 map to
                    // SMALL through XLARGE, and 0 maps to UNDEFINED.
                    int i2 = this.context.getResources().getConfiguration().screenLayout & 15;
                    screenSize = i2 == 0 ? "UNDEFINED" : i2 == 3 ? "LARGE" : i2 == 15 ? "<MASK>" : i2 == 1 ? "SMALL" : i2 == 2 ? "NORMAL" : i2 == 4 ? "XLARGE" : "";
                } catch (Exception e) {
                    screenSize = "";
                }
                jSONObject.put("ScreenSize", base64Encode(screenSize));
                jSONObject.put("Memory", base64Encode(getTotalMemory()));
                String deviceType;
                try {
                    int phoneType = ((TelephonyManager) this.context.getSystemService("phone")).getPhoneType();
                    // Phone types 0 to 3 map to names, and any other value gives "".
                    deviceType = phoneType == 0 ? "NONE" : phoneType == 2 ? "CDMA" : phoneType == 1 ? "GSM" : phoneType == 3 ? "SIP" : "";
                } catch (Exception e3) {
                    deviceType = "";
                }
                jSONObject.put("DeviceType", base64Encode(deviceType));
                jSONObject.put("OsVersion", base64Encode(sanitize(Build.VERSION.RELEASE)));
                jSONObject.put("CPU_ABIS", base64Encode(TextUtils.join(",", Build.SUPPORTED_ABIS)));
                jSONObject.put("Host", base64Encode(sanitize(Build.HOST)));
                jSONObject.put("ID", base64Encode(sanitize(Build.ID)));
                jSONObject.put("USER", base64Encode(sanitize(Build.USER)));
                int i3 = Build.VERSION.SDK_INT;
                // These Build fields exist only from API 31. Older releases send "".
                jSONObject.put("SKU", base64Encode(i3 >= 31 ? sanitize(Build.SKU) : ""));
                jSONObject.put("ODM_SKU", base64Encode(i3 >= 31 ? sanitize(Build.ODM_SKU) : ""));
                jSONObject.put("SOC_MANUFACTURER", base64Encode(i3 >= 31 ? sanitize(Build.SOC_MANUFACTURER) : ""));
                jSONObject.put("SOC_MODEL", base64Encode(i3 >= 31 ? sanitize(Build.SOC_MODEL) : ""));
                jSONObject.put("FingerprintedPartitions", base64Encode(getFingerprintedPartitions()));
                jSONObject.put("ServiceState", base64Encode(getServiceState()));
                String drmDeviceId = getDrmDeviceId(drmSystemUuid);
                // The second DRM scheme is queried only when the first one yields "".
                jSONObject.put("MediaDRMId", base64Encode(drmDeviceId.isEmpty() ? getDrmDeviceId(fallbackDrmUuid) : drmDeviceId));
                addNetworkAndLocation(str, str2, locationTracker, jSONObject);
            } catch (JSONException unused) {
            }
        }
        return jSONObject.toString();
    }

    public final String getBluetoothMacAddress() {
        return "";
    }

    /**
     * Both payload modes call this, so its keys appear in every payload. A JSONException stops at
     * the first put that fails.
     */
    public final void addNetworkAndLocation(String str, String str2, LocationTracker locationTracker, JSONObject jSONObject) {
        try {
            jSONObject.put("IPAddress", base64Encode(getIpAddress2()));
            jSONObject.put("NwMacAddr", base64Encode(getNwMacAddress()));
            String simOperatorName = "";
            try {
                simOperatorName = sanitize(((TelephonyManager) this.context.getSystemService("phone")).getSimOperatorName());
            } catch (Exception unused2) {
            }
            jSONObject.put("CarrierNameOprator", base64Encode(simOperatorName));
            String simSerialNumber = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
                // The SIM serial is read only with this permission, otherwise it is "".
                if (ActivityCompat.checkSelfPermission(this.context, "android.permission.USE_ICC_AUTH_WITH_DEVICE_IDENTIFIER") == 0) {
                    simSerialNumber = sanitize(telephonyManager.getSimSerialNumber());
                }
            } catch (Exception unused4) {
            }
            jSONObject.put("CarrierSerialNumber", base64Encode(simSerialNumber));
            if (locationTracker != null) {
                LogLevel logLevel = LogLevel.LOG_I;
                Location location = locationTracker.lastLocation;
                if (location != null) {
                    location.getProvider();
                    locationTracker.lastLocation.getLatitude();
                    locationTracker.lastLocation.getLongitude();
                }
                Location location2 = locationTracker.lastLocation;
                if (location2 != null) {
                    if (location2 != null) {
                        location2.getProvider();
                        locationTracker.lastLocation.getLatitude();
                        locationTracker.lastLocation.getLongitude();
                    }
                    jSONObject.put("Latitude", base64Encode(String.valueOf(locationTracker.lastLocation.getLatitude())));
                    Location location3 = locationTracker.lastLocation;
                    if (location3 != null) {
                        location3.getProvider();
                        locationTracker.lastLocation.getLatitude();
                        locationTracker.lastLocation.getLongitude();
                    }
                    jSONObject.put("Longitude", base64Encode(String.valueOf(locationTracker.lastLocation.getLongitude())));
                    Location location4 = locationTracker.lastLocation;
                    if (location4 != null) {
                        location4.getProvider();
                        locationTracker.lastLocation.getLatitude();
                        locationTracker.lastLocation.getLongitude();
                    }
                    jSONObject.put("Altitude", base64Encode(String.valueOf(locationTracker.lastLocation.getAltitude())));
                } else {
                    jSONObject.put("Latitude", base64Encode("0"));
                    jSONObject.put("Longitude", base64Encode("0"));
                    jSONObject.put("Altitude", base64Encode("0"));
                }
            } else {
                jSONObject.put("Latitude", base64Encode("0"));
                jSONObject.put("Longitude", base64Encode("0"));
                jSONObject.put("Altitude", base64Encode("0"));
            }
            String[] wifiBssidAndSsid = getWifiBssidAndSsid();
            jSONObject.put("BSSID", base64Encode(wifiBssidAndSsid[0]));
            jSONObject.put("SSID", base64Encode(wifiBssidAndSsid[1]));
            jSONObject.put("AppVersion", base64Encode(str2));
            jSONObject.put("AppName", base64Encode(str));
            // Platform is the only value that is not Base64-encoded.
            jSONObject.put("Platform", "Android");
        } catch (JSONException unused) {
        }
    }

    public static String getNwMacAddress() {
        return "";
    }
}
