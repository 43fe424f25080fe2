package com.moengage.cards.core.internal.model

import org.json.JSONArray

/**
 * Class to store the sync data
 *
 * [categoriesList] : List of categories
 * [syncInterval] : Sync Interval
 * [deletedCampaigns] : List of deleted campaigns
 * [cardList] : list of cards
 * [shouldShowAllTab] : Decides whether to show all tab for cards
 */
internal class SyncData(
    val categoriesList: JSONArray,
    val syncInterval: SyncInterval?,
    val deletedCampaigns: Set<String>,
    val cardList: List<CardPayload>,
    val shouldShowAllTab: Boolean
)
