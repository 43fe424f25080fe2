package app.security;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class AppInfo implements Parcelable {
    public static final Parcelable.Creator<AppInfo> CREATOR = new WrappedParcelCreator();
    public final String id;
    public String address;
    public boolean checked;
    public long endTime;
    public long startTime;
    public Bitmap icon;
    public String key;
    public int level;
    public String path;
    public boolean selected;
    public String source;
    public String ssid;
    public String subtitle;
    public String summary;
    public String title;
    public String[] tags;

    public boolean hidden;

    public AppInfo(Parcel in) {
        selected = false;
        checked = false;
        hidden = false;
        startTime = -1;
        endTime = 0;
        id = in.readString();
        title = in.readString();
        path = in.readString();
        subtitle = in.readString();
        key = in.readString();
        level = in.readInt();
        tags = in.createStringArray();
        summary = in.readString();
        source = in.readString();
        address = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        if (in.readInt() == 1) {
            selected = true;
        } else {
            selected = false;
        }
        if (in.readInt() == 1) {
            checked = true;
        } else {
            checked = false;
        }
        if (in.readInt() == 1) {
            hidden = true;
        } else {
            hidden = false;
        }
        icon = (Bitmap) in.readParcelable(AppInfo.class.getClassLoader());
    }

    public AppInfo(String id) {
        title = null;
        selected = false;
        checked = false;
        hidden = false;
        startTime = -1;
        endTime = 0;
        this.id = id;
    }

    public AppInfo(String id, String subtitle) {
        selected = false;
        checked = false;
        hidden = false;
        startTime = -1;
        endTime = 0;
        this.id = id;
        this.subtitle = subtitle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeString(subtitle);
        parcel.writeString(key);
        parcel.writeInt(level);
        parcel.writeStringArray(tags);
        parcel.writeString(summary);
        parcel.writeString(source);
        parcel.writeString(address);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        if (selected) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        if (checked) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        if (hidden) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeParcelable(this.icon, flags);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        String str = this.id;
        if (str != null) {
            String str2 = this.key;
            if (str2 != null) {
                return str2.equals(other.key);
            }
            return str.equals(other.id);
        } else if (other.id != null) {
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.id, this.key});
    }

    public String toString() {
        return this.id;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getPath() {
        return this.path;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getKey() {
        return this.key;
    }

    public String getId() {
        return this.id;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSsid() {
        return this.ssid;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String[] getTags() {
        String[] strArr = this.tags;
        if (strArr != null) {
            return Arrays.copyOf(strArr, strArr.length);
        }
        return null;
    }

    public String getSource() {
        return this.source;
    }
}
