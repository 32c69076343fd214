/*
 * Holds the integer mode constants used by Element, which defaults new elements to MODE_CAMPAIGN.
 */
package com.velvino.common.model.api;

/**
 * Element modes: shown as a campaign notification, kept as a card, or both.
 */
public class Card {
    public static final int MODE_CAMPAIGN = 1;
    public static final int MODE_CARD = 2;
    public static final int MODE_CARD_AND_CAMPAIGN = 3;
}
