/*
 * Checks Codec's text form of a GameState. Encoding and decoding must return an equal state,
 * including null free cells, foundations, moves, seed, daily, suit count, won and face-down cards.
 * Each bad input changes one part of a valid encoding in place, such as a suit, a rank, an array
 * key or the variant, and must decode to null rather than throw.
 */
package com.brarevel.vn

import com.brarevel.vn.model.Codec
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.Suit
import com.brarevel.vn.model.Variant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CodecTest {
    @Test fun aGameSurvivesEncodeAndDecode() {
        val freeCell = GameState(Variant.FREECELL, listOf(pile("KS QH"), emptyList()), listOf(upTo(Suit.CLUBS, 2)),
            listOf(null, card("10D"), null, null), emptyList(), emptyList(), moves = 7, seed = 42L, daily = true)
        assertEquals(freeCell, Codec.decode(Codec.encode(freeCell)))
        val k = klondike("~3C ~9H 4S", stock = "~AS ~2D", waste = "JH").copy(suitCount = 2, won = true)
        assertEquals(k, Codec.decode(Codec.encode(k)))
    }

    @Test fun badInputDecodesToNull() {
        assertNull(Codec.decode("{not json"))
        val good = Codec.encode(klondike("4S"))
        // Relies on the encoded text holding the card as "SPADES:4", the suit name and rank joined
        // by a colon.
        assertNull("unknown suit", Codec.decode(good.replace("SPADES:4", "STARS:4")))
        assertNull("rank out of range", Codec.decode(good.replace("SPADES:4", "SPADES:14")))
        assertNull("missing array", Codec.decode(good.replace("\"waste\"", "\"w\"")))
        assertNull("unknown variant", Codec.decode(good.replace("KLONDIKE", "PYRAMID")))
    }
}
