/*
 * Holds a start and an end time as plain, unparsed strings.
 */
package com.moengage.cards.core.model

class Showtime(val startTime: String, val endTime: String) {

    override fun toString(): String {
        return "Showtime(startTime='$startTime', endTime='$endTime')"
    }
}
