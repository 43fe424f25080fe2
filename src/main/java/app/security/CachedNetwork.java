package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Arrays;

public class CachedNetwork extends RealmObject implements EntryFields {

    public String ssid;
    public String bssid;
    public String security;
    public String label;
    public String status;
    public String key;
    public String extra;
    public RealmList tags;
    public String detail;
    public long timestamp;
    public boolean trusted;
    public boolean active;

    /**
     * Defaults: no BSSID, timestamp -1, not trusted, not active, empty tag list.
     */
    public CachedNetwork() {

        setBssid((String) null);
        setTimestamp(-1L);
        setTrusted(false);
        setActive(false);
        setTags(new RealmList());
    }

    /**
     * A null source leaves the defaults from the no-argument constructor in place.
     */
    public CachedNetwork(AppInfo source) {
        setBssid((String) null);
        setTimestamp(-1L);
        setTrusted(false);
        setActive(false);
        setTags(new RealmList());
        if (source != null) {
            setSsid(source.getSsid());
            setTimestamp(source.getTimestamp());
            setSecurity(source.getSecurity());
            setLabel(source.getLabel());
            setStatus(source.getStatus());
            setTrusted(source.getTrusted());
            setExtra(source.getExtra());
            setBssid(source.getBssid());
            setDetail(source.getDetail());
            setActive(source.getActive());
            setKey(source.getKey());
            // Assigns the source's tag list itself, so both objects then refer to the same list.
            setTags(source.getTags());
        }
    }

    @Override
    public String getSecurity() {
        return this.security;
    }

    @Override
    public RealmList getTags() {
        return this.tags;
    }

    @Override
    public String getBssid() {
        return this.bssid;
    }

    @Override
    public String getDetail() {
        return this.detail;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean getActive() {
        return this.active;
    }

    @Override
    public boolean getTrusted() {
        return this.trusted;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public String getSsid() {
        return this.ssid;
    }

    @Override
    public String getExtra() {
        return this.extra;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    @Override
    public void setSecurity(String security) {
        this.security = security;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setTags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Replaces all tags with the given array, in order and with duplicates kept.
     */
    public final void replaceTags(String[] tags) {
        getTags().clear();
        getTags().addAll(Arrays.asList(tags));
    }
}
