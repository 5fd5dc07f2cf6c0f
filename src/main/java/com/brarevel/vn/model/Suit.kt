/*
 * Four card suits, each mapped by an exhaustive when to its Unicode symbol.
 */
package com.brarevel.vn.model

enum class Suit {
    SPADES, HEARTS, DIAMONDS, CLUBS;

    val symbol: String
        get() = when (this) {
            SPADES -> "♠"
            HEARTS -> "♥"
            DIAMONDS -> "♦"
            CLUBS -> "♣"
        }
}
