package com.moengage.cards.core.model.styles

/**
 * Represents style of Button widget
 * @param fontSize The font size of text to be displayed on button
 */
class ButtonStyle(backgroundColor: String, val fontSize: Int) :
    WidgetStyle(backgroundColor = backgroundColor) {

    /**
     * Prints fontSize first, then the backgroundColor held by WidgetStyle.
     */
    override fun toString(): String {
        return "ButtonStyle(fontSize=$fontSize, backgroundColor=$backgroundColor)"
    }
}
