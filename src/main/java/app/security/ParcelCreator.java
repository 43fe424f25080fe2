/*
 * Rebuilds a CacheConfig from a Parcel by reading eight strings in a fixed order.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<CacheConfig> {
  @Override
  public final CacheConfig createFromParcel(Parcel p) {
    // The reads must follow the exact order in which the strings were written, because Parcel
    // values carry no field names.
    CacheConfig cacheConfig = new CacheConfig();
    cacheConfig.accessKey = p.readString();
    cacheConfig.secretKey = p.readString();
    cacheConfig.sessionToken = p.readString();

    cacheConfig.region= p.readString();
    cacheConfig.bucket = p.readString();
      cacheConfig.clientCert = p.readString();
      cacheConfig.clientKey = p.readString();
      cacheConfig.keyPassword= p.readString();
    return cacheConfig;
  }

  @Override
  public final CacheConfig[] newArray(
          int size) {
    // Returns an array of the requested size with every slot null.
    return new CacheConfig[size];
  }
}
