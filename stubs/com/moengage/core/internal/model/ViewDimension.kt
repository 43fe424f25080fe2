// Stand-in for the marketing SDK core's ViewDimension (not served).
package com.moengage.core.internal.model

class ViewDimension(val width: Int, val height: Int)
