package com.moengage.cards.core.model.enums

enum class TemplateType {
    BASIC,
    ILLUSTRATION
}
