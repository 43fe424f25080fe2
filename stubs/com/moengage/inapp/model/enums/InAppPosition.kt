// Stand-in for the marketing SDK's in-app nudge positions (not served).
package com.moengage.inapp.model.enums

enum class InAppPosition {
    TOP, BOTTOM, BOTTOM_LEFT, BOTTOM_RIGHT
}
