package com.moengage.cards.core.model.styles

/**
 * Represents style rules of each rendered Widget
 * @param backgroundColor background color of widget
 */


open class WidgetStyle(open val backgroundColor: String) {
    /**
     * Subclasses pass backgroundColor through the constructor instead of overriding this open
     * property.
     */
    override fun toString(): String {
        return "WidgetStyle(backgroundColor='$backgroundColor')"
    }

}
