package com.moengage.cards.core.model.enums

enum class WidgetType {
    TEXT,
    IMAGE,
    BUTTON
}
