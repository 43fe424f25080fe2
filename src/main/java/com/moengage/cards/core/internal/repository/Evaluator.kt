/*
 * Decides whether a card may be shown and whether card or stat syncs are due. canShowCard runs
 * three checks in order (max show count, daily time slot, expiry) and logs the first one that
 * fails at level 3. getCardsEligibleForDisplay keeps only the cards that pass canShowCard.
 */
package com.moengage.cards.core.internal.repository

import com.moengage.cards.core.internal.model.CardMeta
import com.moengage.cards.core.model.Showtime
import com.moengage.core.internal.CoreEvaluator
import com.moengage.core.internal.logger.Logger
import java.util.Calendar

internal class Evaluator(private val logger: Logger) {

    private val tag = "CardsCore_2.0.2_Evaluator"

    fun canShowCardNow(showtime: Showtime): Boolean {
        // If either bound is empty there is no time slot, so the card may be shown at any time.
        if (showtime.endTime.isEmpty() || showtime.startTime.isEmpty())
            return true
        //split the hour by ":"
        val startTime = showtime.startTime.split(":")
        //change the time to numbers
        val campaignStartTime = (startTime[0].toInt() * 100 + startTime[1].toInt()).toLong()
        //same as above
        val endTime = showtime.endTime.split(":")
        // Each bound becomes hour*100+minute, so "09:30" gives 930 and "18:05" gives 1805. The
        // device's current hour and minute are passed separately.
        val campaignEndTime = (endTime[0].toInt() * 100 + endTime[1].toInt()).toLong()
        val calendar = Calendar.getInstance()
        return CoreEvaluator().canShowCampaignNow(
            campaignStartTime,
            campaignEndTime,
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE]
        )
    }

    fun canShowCard(card: CardMeta, currentTime: Long): Boolean {
        // A maxCount of -1 means no limit. Otherwise a total of 3 against maxCount 3 already
        // fails.
        if (card.displayControl.maxCount != -1L
            && card.campaignState.totalShowCount >= card.displayControl.maxCount
        ) {
            logger.log(3) {
                "${tag} canShowCard() : Cannot show card, already shown max times. Card-id: ${card.cardId}"
            }
            return false
        }

        if (!canShowCardNow(card.displayControl.showtime)) {
            logger.log(3) {
                "${tag} canShowCard() : Cannot show card, not in the time slot. Card-id: ${card.cardId}"
            }
            return false
        }

        // deletionTime is in seconds and currentTime in millis, which is why currentTime is
        // divided by 1000. A currentTime of 5000500 gives a cutoff of 5000, so a deletionTime of
        // 4999 fails.
        if (card.deletionTime != -1L && card.deletionTime < (currentTime / 1000)) {
            logger.log(3) {
                "${tag} canShowCard() : Card has expired. Card-id: ${card.cardId}"
            }
            return false
        }
        return true
    }

    fun getCardsEligibleForDisplay(cardList: List<CardMeta>, currentTime: Long): List<CardMeta> {
        val cardsEligibleForDisplay = ArrayList<CardMeta>()
        for (card in cardList) {
            if (canShowCard(card, currentTime)) {
                cardsEligibleForDisplay.add(card)
            }
        }
        return cardsEligibleForDisplay
    }

    fun isCardSyncRequired(
        hasCardsSynced: Boolean,
        syncInterval: Long,
        lastSyncTime: Long,
        currentTime: Long
    ): Boolean {
        // A sync is due if cards have never synced or the interval has strictly passed. With
        // lastSyncTime 1000 and interval 300, a sync is due at 1301 but not at 1300.
        return !hasCardsSynced || lastSyncTime + syncInterval < currentTime
    }

    fun isStatSyncRequired(lastSyncTime: Long, syncInterval: Long, currentTime: Long): Boolean {
        return lastSyncTime + syncInterval < currentTime
    }

}
