// Stand-in for the marketing SDK core's BaseData (not served).
package com.moengage.core.model

open class BaseData(val accountMeta: AccountMeta)
