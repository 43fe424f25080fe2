// Stand-in for Expo's Promise (npm expo-modules-core): the type that the media-library functions name.
package expo.modules.kotlin;

public interface Promise {
}
