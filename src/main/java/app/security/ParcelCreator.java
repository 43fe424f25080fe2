package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<CacheConfig> {
  @Override
  public final CacheConfig createFromParcel(Parcel p) {
    CacheConfig cacheConfig = new CacheConfig();
    cacheConfig.value1 = p.readString();
    cacheConfig.value2 = p.readString();
    cacheConfig.value3 = p.readString();

    cacheConfig.value4= p.readString();
    cacheConfig.value5 = p.readString();
      cacheConfig.value6 = p.readString();
      cacheConfig.value7 = p.readString();
      cacheConfig.value8= p.readString();
    return cacheConfig;
  }

  @Override
  public final CacheConfig[] newArray(
          int size) {
    // Slots start as null.
    return new CacheConfig[size];
  }
}
