// Stand-in for React Native's ViewManager (react-android): nothing here draws native views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
