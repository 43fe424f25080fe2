// Stand-in for the marketing SDK core's CoreEvaluator (not served): the show-time window check.
package com.moengage.core.internal

class CoreEvaluator {

    /** Times are HHmm numbers; a window whose end is before its start runs over midnight. */
    fun canShowCampaignNow(startTime: Long, endTime: Long, currentHour: Int, currentMinute: Int): Boolean {
        val now = currentHour * 100L + currentMinute
        return if (startTime <= endTime) now in startTime..endTime else now >= startTime || now <= endTime
    }
}
