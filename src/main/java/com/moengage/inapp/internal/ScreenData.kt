package com.moengage.inapp.internal

/**
 * The screen an in-app was last asked for: the activity's class name and its orientation.
 */
internal class ScreenData(val activityName: String, val activityOrientation: Int)
