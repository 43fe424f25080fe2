/*
 * Describes a card's layout as a TemplateType, an ordered list of containers and an untyped
 * key-value map of extra data.
 */
package com.moengage.cards.core.model

import com.moengage.cards.core.model.enums.TemplateType

class Template(
    val templateType: TemplateType,
    val containers: List<Container>,
    val additionalData: Map<String, Any>,
) {

    override fun toString(): String {
        return "Template(templateType=$templateType, containers=$containers, " +
            "additionalData=$additionalData)"
    }
}
