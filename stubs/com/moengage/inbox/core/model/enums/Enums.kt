// Stand-in for the marketing SDK's inbox core enums (not served).
package com.moengage.inbox.core.model.enums

enum class ActionType { NAVIGATION, DISMISS }

enum class NavigationType { DEEP_LINK, RICH_LANDING, SCREEN_NAME }

enum class MediaType { IMAGE, GIF, VIDEO }
