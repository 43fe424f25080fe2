/*
 * Carries a network threat finding on top of the Report fields: the Wi-Fi identity, certificate
 * details seen on the wire, benchmark probe data and ARP entries. Both constructors set the type
 * to NETWORK. The certificate arrays are copied on the way in and out through their setters and
 * getters. writeToParcel fixes the order that NetworkResultCreator reads back, and logDetails
 * renders all of it into the description.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.calveria.log.KLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public final class NetworkResult extends Report {
    public String ssid;
    public String macAddress;
    public boolean open;
    public String[] certIssuers;
    public String[] certSubjects;
    public String[] certSha1s;
    public String benchmarkPin;
    public String wireCertificate;
    public String benchmarkUrl;
    public String wireResponse;
    public int responseTime;

    /**
     * This is null after the no-argument constructor and only becomes a list once setNetwork runs;
     * WifiRecord.joinRecords renders it when logging.
     */
    public ArrayList arpEntries;

    public static final Parcelable.Creator<NetworkResult> CREATOR = new NetworkResultCreator();

    public NetworkResult() {
        setType(ThreatCategory.NETWORK);
    }

    public NetworkResult(String ssid, String macAddress) {
        setType(ThreatCategory.NETWORK);
        setNetwork(ssid, macAddress);
    }

    /**
     * Besides storing the network identity, this replaces arpEntries with a new empty list, so
     * calling it again discards any entries gathered so far.
     */
    public void setNetwork(String ssid, String macAddress) {
        this.ssid = ssid;
        this.macAddress = macAddress;

        this.arpEntries = new ArrayList();
    }

    /**
     * A null argument clears the field; otherwise a copy is stored, so later changes to the
     * caller's array do not reach this object. The getters return copies for the same reason.
     */
    public void setCertIssuers(String[] values) {
        if (values != null) {
            this.certIssuers = Arrays.copyOf(values, values.length);
        } else {
            this.certIssuers = null;
        }
    }

    public String[] getCertIssuers() {
        if (this.certIssuers != null) {
            return Arrays.copyOf(this.certIssuers, this.certIssuers.length);
        }

        return null;
    }

    public void setCertSubjects(String[] values) {
        if (values != null) {
            this.certSubjects = Arrays.copyOf(values, values.length);
        } else {
            this.certSubjects = null;
        }
    }

    public String[] getCertSubjects() {
        if (this.certSubjects != null) {
            return Arrays.copyOf(this.certSubjects, this.certSubjects.length);
        }

        return null;
    }

    public void setCertSha1s(String[] values) {
        if (values != null) {
            this.certSha1s = Arrays.copyOf(values, values.length);
        } else {
            this.certSha1s = null;
        }
    }

    public String[] getCertSha1s() {
        if (this.certSha1s != null) {
            return Arrays.copyOf(this.certSha1s, this.certSha1s.length);
        }

        return null;
    }

    /**
     * This field order is the wire format, and NetworkResultCreator reads in exactly this order,
     * so any change must be made in both places. The boolean is sent as an int: 1 when open, 0
     * otherwise.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ssid);
        dest.writeString(macAddress);
        dest.writeInt(open ? 1 : 0);
        dest.writeStringArray(certIssuers);
        dest.writeStringArray(certSubjects);
        dest.writeStringArray(certSha1s);
        dest.writeString(benchmarkUrl);
        dest.writeString(benchmarkPin);
        dest.writeString(wireResponse);
        dest.writeString(wireCertificate);
        dest.writeInt(this.responseTime);
        dest.writeList(this.arpEntries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The log shows the url and pins passed in, not the benchmarkUrl and benchmarkPin fields. The
     * response is Base64-encoded from its UTF-8 bytes, so "ok" becomes "b2s=", followed by the
     * trailing line break that Base64.DEFAULT adds. A null response leaves the Wire Response entry
     * empty.
     */
    public void logDetails(String url, String response, String reason, String[] pins) {
        String body = "";

        if (response != null) {
            body = Base64.encodeToString(response.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }

        StringBuilder logs = new StringBuilder();

        logs.append(String.format("SSID -> %s\nBSSID -> %s\nOpen -> %s\nBenchmark URL -> %s\nBenchmark Pin -> %s\nWire Response -> %s\nWire HTTPS Cert Issuer -> %s\nWire HTTPS Cert Subject -> %s\nWire HTTPS Cert SHA1 -> %s\nDevice ARP Table -> %s\n",
                this.ssid,
                this.macAddress,
                this.open,
                url,

                JoinUtils.join(",", pins),
                body,
                JoinUtils.join(",", getCertIssuers()),
                JoinUtils.join(",", getCertSubjects()),
                JoinUtils.join(",", getCertSha1s()),
                WifiRecord.joinRecords(this.arpEntries)
                ));

        // The format string already ends with a newline, so a non-empty reason appears after one
        // blank line.
        if (!TextUtils.isEmpty(reason)) {
            logs.append("\n");
            logs.append(reason);
        }

        setDescription(logs.toString(), true);

        KLog.d(logs);
    }

}
