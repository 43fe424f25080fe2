package com.moengage.cards.core.model.styles

/**
 * Represents the style of Image Widget
 */

class ImageStyle(backgroundColor: String) : WidgetStyle(backgroundColor) {
    /**
     * Adds no fields of its own; WidgetStyle holds and exposes the background color.
     */
    override fun toString(): String {
        return "ImageStyle(backgroundColor='$backgroundColor')"
    }
}
