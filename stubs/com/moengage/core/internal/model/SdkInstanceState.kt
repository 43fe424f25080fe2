// Stand-in for the marketing SDK core's instance state (not served).
package com.moengage.core.internal.model

class SdkInstanceState(val isInitialized: Boolean)
