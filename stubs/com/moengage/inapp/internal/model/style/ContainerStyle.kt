// Stand-in for the marketing SDK's in-app container style (not served).
package com.moengage.inapp.internal.model.style

class ContainerStyle(val height: Double, val width: Double)
