package com.moengage.cards.core.model.styles

/**
 * Represents the style of container(Parent container for each card)
 * @param backgroundColor background color of the container
 */

class ContainerStyle(val backgroundColor: String) {
    /**
     * ContainerStyle does not extend WidgetStyle, so it cannot be used where a WidgetStyle is
     * expected.
     */
    override fun toString(): String {
        return "ContainerStyle(backgroundColor='$backgroundColor')"
    }
}
