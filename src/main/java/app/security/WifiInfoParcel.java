/*
 * Plain holder for Wi-Fi and device details, filled field by field by WifiInfoParcelCreator. Its
 * static getters take the instance as an argument and each returns one field, so a null argument
 * throws NullPointerException.
 */
package app.security;

public final class WifiInfoParcel {
   public String bssid;
   public String ssid;
   public String mode;
   public String vendor;
   public String deviceName;
   public String imei;
   public String osVersion;
   public String ipAddress;
   public String gateway;
   public String model;
   public String serial;
   public String hostname;

   public static String getBssid(WifiInfoParcel info) {
      return info.bssid;
   }

   public static String getSsid(WifiInfoParcel info) {
      return info.ssid;
   }

   public static String getMode(WifiInfoParcel info) {
      return info.mode;
   }

   public static String getVendor(WifiInfoParcel info) {
      return info.vendor;
   }

   public static String getDeviceName(WifiInfoParcel info) {
      return info.deviceName;
   }

   public static String getOsVersion(WifiInfoParcel info) {
      return info.osVersion;
   }

   public static String getImei(WifiInfoParcel info) {
      return info.imei;
   }

   public static String getSerial(WifiInfoParcel info) {
      return info.serial;
   }

   public static String getModel(WifiInfoParcel info) {
      return info.model;
   }

   public static String getIpAddress(WifiInfoParcel info) {
      return info.ipAddress;
   }

   public static String getGateway(WifiInfoParcel info) {
      return info.gateway;
   }

   public static String getHostname(WifiInfoParcel info) {
      return info.hostname;
   }
}
