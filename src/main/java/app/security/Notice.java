/*
 * A plain holder for a network's SSID, BSSID and open flag; the open flag starts as false.
 */
package app.security;

public final class Notice {
    public String ssid;
    public String bssid;
    public boolean open;

    public Notice() {
        this.open = false;
    }
}
