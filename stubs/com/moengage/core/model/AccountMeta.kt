// Stand-in for the marketing SDK core's AccountMeta (not served).
package com.moengage.core.model

data class AccountMeta(val appId: String)
