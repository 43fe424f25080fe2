package com.moengage.cards.core.model.enums

enum class NavigationType {
    SCREEN_NAME,
    DEEP_LINK,
    RICH_LANDING
}
