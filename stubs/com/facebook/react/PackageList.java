// Stand-in for the PackageList that React Native's autolinking generates from node_modules: the
// app's autolinked packages. No package of this tree is autolinked; MyAppPackage is added by hand.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
