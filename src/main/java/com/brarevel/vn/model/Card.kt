/*
 * Models a playing card and derives its colour and short rank label from its suit and rank.
 */
package com.brarevel.vn.model

/** A card. rank: 1 = Ace .. 13 = King. */
data class Card(val suit: Suit, val rank: Int) {
    val isRed: Boolean get() = suit == Suit.HEARTS || suit == Suit.DIAMONDS
    val symbol: String get() = suit.symbol
    val label: String
        get() = when (rank) {
            // Ranks 2 to 10 print as plain digits.
            1 -> "A"; 11 -> "J"; 12 -> "Q"; 13 -> "K"
            else -> rank.toString()
        }
}
