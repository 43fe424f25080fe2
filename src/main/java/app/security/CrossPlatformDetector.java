/*
 * Keeps one process-wide set of detection rules for five named frameworks, each rule listing
 * marker class names, asset paths and native library names. getInstance builds the single instance
 * lazily with double-checked locking. The constructor creates the rules in a fixed order, and an
 * empty array means that framework has no markers of that kind. hasNativeLibrary is a static
 * helper that checks this app's own shared library files for a name. When that list is absent it
 * falls back to loading the library.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Detector for cross-platform app development frameworks
 */
public final class CrossPlatformDetector
{
    /**
     * volatile makes the fully constructed instance visible to other threads once it is assigned,
     * which the unlocked first check in getInstance relies on.
     */
    public static volatile CrossPlatformDetector instance = null;
    public final List frameworks;
    public final int[] versionCodes = new int[] { 1, 1, 1 };
    public String lastDetected;

    public CrossPlatformDetector() {

        String[] flutterClasses = { "io.flutter.app.FlutterApplication", "io.flutter.app.FlutterActivity" };
        String[] reactClasses = { "com.facebook.react.ReactActivity", "com.facebook.react.ReactRootView", "com.facebook.react.bridge.ReactBridge" };
        String[] cordovaClasses = { "org.apache.cordova.CordovaActivity", "org.apache.cordova.CordovaWebView", "org.apache.cordova.CordovaWebViewEngine" };
        String[] xamarinClasses = {};
        String[] konyClasses = { "com.konylabs.android.KonyMain", "com.konylabs.vm.Function", "com.konylabs.android.KonyApplication",
                                 "com.konylabs.ffi.KonyActivityLifeCycleListener" };

        String[] flutterFiles = {};
        String[] reactFiles = { "index.android.bundle" };
        String[] cordovaFiles = { "www/index.html", "cordova.js", "cordova_plugins.js" };
        String[] xamarinFiles = {};
        String[] konyFiles = { "application.properties", "pluginversions.properties", "js/common-jslibs.kfm" };

        String[] flutterLibraries = { "libflutter.so" };
        String[] reactLibraries = { "libreactnativejni.so" };
        String[] cordovaLibraries = {};
        String[] xamarinLibraries = { "Sikur.dll", "Xamarin.Mobile.dll",
                                      "Sikur.Monodroid.dll", "Mono.Android.dll", "Mono.Android.dll", "mscorlibv",
                                      "Mono.Securityv",
                                      "libmonodroid.dll", "libxamarin-app.dll" };
        String[] konyLibraries = { "konyjsvm.so" };

        // Every rule goes through the five-argument constructor, which drops its last argument, so
        // all rules keep priority 0 and compare as equal. Arrays.asList gives a fixed-size list:
        // entries can be replaced but not added or removed.
        this.frameworks = Arrays.asList(
                new FrameworkRule("React Native", reactClasses, reactFiles, reactLibraries, 0),
                new FrameworkRule("Flutter", flutterClasses, flutterFiles, flutterLibraries, 0),
                new FrameworkRule("Cordova", cordovaClasses, cordovaFiles, cordovaLibraries, 0),
                new FrameworkRule("Xamarin", xamarinClasses, xamarinFiles, xamarinLibraries, 0),
                new FrameworkRule("Kony", konyClasses, konyFiles, konyLibraries, 0));
        this.versionCodes[0] = 1;
        this.versionCodes[1] = 1;
        this.versionCodes[2] = 1;
    }

    /**
     * Checks this app's own package only and returns true as soon as a shared library path ends
     * with libraryName. If sharedLibraryFiles is null, the for loop throws NullPointerException,
     * and that is what sends control to the load fallback. A failed package lookup returns false,
     * as does a list with no matching path.
     */
    public static boolean hasNativeLibrary(Context context, String libraryName) {
        boolean found = false;

        try {
            String[] nativeLibraries = null;
            nativeLibraries = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES)
                    .sharedLibraryFiles;

            for (String libPath : nativeLibraries) {
                if (libPath.endsWith(libraryName)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            // returned library list is null
            // System.loadLibrary adds "lib" prefix and ".so" extension to the given name
            try {
                if( libraryName != null ) {
                    // Strips only the last extension and a leading "lib", e.g. "libflutter.so" becomes "flutter".
                    int extIndex = libraryName.lastIndexOf('.');
                    if( extIndex != -1 ) {
                        libraryName = libraryName.substring(0, extIndex);
                    }
                    if( libraryName.startsWith("lib") ) {
                        libraryName = libraryName.substring(3);
                    }
                }
                // A name without the lib prefix loses only its extension. A failed link is caught
                // and leaves found false. A successful load also leaves the library loaded in this
                // process.
                System.loadLibrary(libraryName);
                found = true;
            }
            catch(UnsatisfiedLinkError ignored) {
            }
            return found;
        } catch (PackageManager.NameNotFoundException ignored) {
        }


        return false;
    }

    /**
     * Only the first caller that still finds instance null inside the lock constructs it. Later
     * calls return the same object without taking the lock.
     */
    public static CrossPlatformDetector getInstance() {
        if( instance == null ) {
            synchronized (CrossPlatformDetector.class) {
                if( instance == null ) {
                    instance = new CrossPlatformDetector();
                }
            }
        }

        return instance;
    }
}
