package app.security;

public final class ScanStatus {

    public String message;

    public String ssid;

    public String state;

    public String bssid;

    public String security;

    /**
     * Defaults of "NA" and "PRE_INIT" stand for a status before any scan has reported.
     */
    public ScanStatus() {
        this.message = "";
        this.ssid = "NA";
        this.state = "PRE_INIT";
        this.bssid = "NA";
        this.security = "NA";
    }
}
