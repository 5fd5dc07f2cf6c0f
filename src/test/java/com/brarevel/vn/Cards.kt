package com.brarevel.vn

import com.brarevel.vn.model.Card
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PCard
import com.brarevel.vn.model.Suit
import com.brarevel.vn.model.Variant

/** "QH" is the queen of hearts, "10S" the ten of spades; a leading "~" lays the card face down. */
fun card(t: String): Card {
    val suit = Suit.values().first { it.name[0] == t.last() }
    val rank = when (val r = t.dropLast(1)) { "A" -> 1; "J" -> 11; "Q" -> 12; "K" -> 13; else -> r.toInt() }
    return Card(suit, rank)
}

fun pile(s: String): List<PCard> =
    s.split(" ").filter { it.isNotEmpty() }.map { PCard(card(it.removePrefix("~")), !it.startsWith("~")) }

/** Ace to [top] of one suit, as a foundation holds them. */
fun upTo(suit: Suit, top: Int) = (1..top).map { Card(suit, it) }

fun klondike(vararg cols: String, foundations: List<List<Card>> = List(4) { emptyList() },
             stock: String = "", waste: String = "") =
    GameState(Variant.KLONDIKE, cols.map { pile(it) }, foundations, emptyList(), pile(stock), pile(waste))
