// Stand-in for Expo's ReactNativeHostWrapper (npm expo): hands every call to the host it wraps.
package expo.modules;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public class ReactNativeHostWrapper extends ReactNativeHost {
  private final ReactNativeHost host;

  public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
    super(application);
    this.host = host;
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return host.getUseDeveloperSupport();
  }

  @Override
  public List<ReactPackage> getPackages() {
    return host.getPackages();
  }

  @Override
  public String getJSMainModuleName() {
    return host.getJSMainModuleName();
  }
}
