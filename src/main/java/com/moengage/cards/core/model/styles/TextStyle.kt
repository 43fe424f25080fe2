package com.moengage.cards.core.model.styles

/**
 * Represents the style of a text widget
 * @param fontSize: font size for text Widget
 */

class TextStyle(backgroundColor: String, val fontSize: Int) :
    WidgetStyle(backgroundColor) {
    /**
     * Only fontSize is new here; backgroundColor comes unchanged from WidgetStyle.
     */
    override fun toString(): String {
        return "TextStyle(backgroundColor='$backgroundColor', fontSize=$fontSize)"
    }
}
