/*
 * Holds a card's read-only display rules: expiry values, a maximum count, a pinned flag and a
 * Showtime window.
 */
package com.moengage.cards.core.model

class DisplayControl(
    val expireAt: Long,
    val expireAfterSeen: Long,
    val expireAfterDelivered: Long,
    val maxCount: Long,
    val isPinned: Boolean,
    val showtime: Showtime,
) {

    /**
     * The nested showtime is printed through Showtime's own toString.
     */
    override fun toString(): String {
        return "DisplayControl(expireAt=$expireAt, expireAfterSeen=$expireAfterSeen, " +
            "expireAfterDelivered=$expireAfterDelivered, maxCount=$maxCount, " +
            "isPinned=$isPinned, showtime=$showtime)"
    }
}
