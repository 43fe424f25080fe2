// Stand-in for the marketing SDK core's DeviceType (not served).
package com.moengage.core.internal.model

enum class DeviceType {
    MOBILE, TABLET
}
