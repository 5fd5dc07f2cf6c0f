/*
 * Tests Engine's rules as functions on hand-built GameStates. applyMove returns the next state, or
 * null for an illegal move. runAt returns null where a run cannot be lifted. drawStock returns
 * null when nothing can be dealt. hint and autoFinish pick moves from the same rules. Each
 * variant's rules are checked for columns, foundations, free cells, stock, collecting runs and
 * winning.
 */
package com.brarevel.vn

import com.brarevel.vn.game.Engine
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PCard
import com.brarevel.vn.model.PileRef.FreeCell
import com.brarevel.vn.model.PileRef.Foundation
import com.brarevel.vn.model.PileRef.Tableau
import com.brarevel.vn.model.PileRef.Waste
import com.brarevel.vn.model.Suit
import com.brarevel.vn.model.Variant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EngineTest {
    /**
     * collected fills foundations with that many finished runs, each clubs from king down to ace,
     * to bring a state near the win.
     */
    private fun spider(vararg cols: String, stock: String = "", collected: Int = 0) =
        GameState(Variant.SPIDER, cols.map { pile(it) }, List(collected) { upTo(Suit.CLUBS, 13).reversed() },
            emptyList(), pile(stock), emptyList())

    @Test fun klondikeTableauTakesOneRankLowerOfTheOtherColour() {
        // 9H on 10S is legal. 9C is the same colour as 10S, and 8D is two ranks lower.
        val s = klondike("10S", "9H", "9C", "8D", "~JD 8H")
        assertEquals(pile("10S 9H"), Engine.applyMove(s, Tableau(1), 0, Tableau(0))!!.tableau[0])
        assertNull("same colour", Engine.applyMove(s, Tableau(2), 0, Tableau(0)))
        assertNull("two ranks lower", Engine.applyMove(s, Tableau(3), 0, Tableau(0)))
        // Moving 8H off the face-down JD turns the jack up.
        val moved = Engine.applyMove(s, Tableau(4), 1, Tableau(2))!!
        assertEquals(pile("JD"), moved.tableau[4])
        assertEquals(1, moved.moves)
        // With an alternating-colour run required, 10S 9C cannot be lifted.
        assertNull("a run must alternate colours", Engine.runAt(klondike("10S 9C"), Tableau(0), 0))
        assertNull("face-down cards do not move", Engine.runAt(moved.copy(tableau = listOf(pile("~9C"))), Tableau(0), 0))
    }

    @Test fun onlyKlondikeKeepsEmptyColumnsForKings() {
        // Column 0 is empty. Klondike refuses QH there but takes KS, while FreeCell and Spider
        // take the queen.
        val k = klondike("", "QH", "KS")
        assertNull(Engine.applyMove(k, Tableau(1), 0, Tableau(0)))
        assertNotNull(Engine.applyMove(k, Tableau(2), 0, Tableau(0)))
        assertNotNull(Engine.applyMove(k.copy(variant = Variant.FREECELL), Tableau(1), 0, Tableau(0)))
        assertNotNull(Engine.applyMove(spider("", "QH"), Tableau(1), 0, Tableau(0)))
    }

    @Test fun foundationsBuildOneSuitUpFromTheAce() {
        // Foundation 0 already holds the spade ace, and foundation 1 is empty.
        val s = klondike("2H", "2S", "3S 2H", foundations = listOf(upTo(Suit.SPADES, 1), emptyList(), emptyList(), emptyList()),
            waste = "AH")
        assertNull("an empty foundation takes only an ace", Engine.applyMove(s, Tableau(0), 0, Foundation(1)))
        assertNull("another suit", Engine.applyMove(s, Tableau(0), 0, Foundation(0)))
        assertNull("a group", Engine.applyMove(s, Tableau(2), 0, Foundation(1)))
        // 2S goes on the spade ace. The waste's AH starts the empty foundation 1.
        assertEquals(upTo(Suit.SPADES, 2), Engine.applyMove(s, Tableau(1), 0, Foundation(0))!!.foundations[0])
        assertEquals(upTo(Suit.HEARTS, 1), Engine.applyMove(s, Waste, 0, Foundation(1))!!.foundations[1])
    }

    @Test fun freeCellsHoldOneCardEachAndBoundHowLongARunMoves() {
        // Free cell 0 already holds KC.
        val s = GameState(Variant.FREECELL, listOf(pile("9H 8S"), pile("7D")), List(4) { emptyList() },
            listOf(card("KC"), null, null, null), emptyList(), emptyList())
        assertNull("occupied", Engine.applyMove(s, Tableau(1), 0, FreeCell(0)))
        assertNull("a group", Engine.applyMove(s, Tableau(0), 0, FreeCell(1)))
        val parked = Engine.applyMove(s, Tableau(1), 0, FreeCell(1))!!
        assertEquals(card("7D"), parked.freeCells[1])
        // A parked card can return to a column: 7D goes onto 8S.
        assertEquals(pile("9H 8S 7D"), Engine.applyMove(parked, FreeCell(1), 0, Tableau(0))!!.tableau[0])
        // Klondike has no free cells, so the move is refused.
        assertNull(Engine.applyMove(klondike("7D"), Tableau(0), 0, FreeCell(0)))
        // With every cell full, a run moves only as far as the empty columns besides the target carry it.
        val jammed = s.copy(tableau = listOf(pile("9H 8S"), pile("10C"), emptyList()), freeCells = List(4) { card("KC") })
        // The target is 10C and column 2 stays empty, which lets the two-card run 9H 8S move.
        assertNotNull(Engine.applyMove(jammed, Tableau(0), 0, Tableau(1)))
        // The target is the only empty column itself. With no other empty column and no free cell,
        // the two-card run is refused.
        assertNull(Engine.applyMove(jammed, Tableau(0), 0, Tableau(2)))
    }

    @Test fun klondikeStockDrawsThreeAndRecyclesInOrder() {
        // The stock's last card is its top. Drawing three moves 4S, 3S, 2S face up with 2S on top,
        // and leaves only AS.
        val s = klondike(stock = "~AS ~2S ~3S ~4S")
        val three = Engine.drawStock(s, draw3 = true)!!
        assertEquals(pile("4S 3S 2S"), three.waste)
        assertEquals(pile("~AS"), three.stock)
        val all = Engine.drawStock(three, draw3 = true)!!
        assertEquals(pile("4S 3S 2S AS"), all.waste)
        // The recycled stock is drawn in the order the cards first reached the waste.
        val recycled = Engine.drawStock(all, draw3 = false)!!
        assertEquals(pile("~AS ~2S ~3S ~4S"), recycled.stock)
        // After recycling, one draw yields 4S, the first card that reached the waste.
        assertEquals(pile("4S"), Engine.drawStock(recycled, draw3 = false)!!.waste)
        // With both stock and waste empty there is nothing to draw or recycle.
        assertNull(Engine.drawStock(klondike(), draw3 = false))
    }

    @Test fun spiderDragsOneSuitRunsDropsOnAnySuitAndDealsOnlyOnFullColumns() {
        // Column 0 mixes suits, so it cannot be lifted. 10H 9H may go onto JC of another suit, and
        // the ten aces are one deal.
        val s = spider("10S 9H", "10H 9H", "JC", "5S", "5S", "5S", "5S", "5S", "5S", "5S", stock = "~AS ".repeat(10))
        assertNull(Engine.runAt(s, Tableau(0), 0))
        assertEquals(pile("JC 10H 9H"), Engine.applyMove(s, Tableau(1), 0, Tableau(2))!!.tableau[2])
        val dealt = Engine.drawStock(s, draw3 = false)!!
        assertTrue(dealt.tableau.all { it.last() == PCard(card("AS"), true) })
        assertTrue(dealt.stock.isEmpty())
        assertNull("fewer than 10 cards", Engine.drawStock(dealt, draw3 = false))
        assertNull("an empty column", Engine.drawStock(s.copy(tableau = s.tableau.dropLast(1) + listOf(emptyList())), false))
    }

    @Test fun spiderCollectsOnlyAOneSuitRunAndWinsWithEight() {
        val spades = "KS QS JS 10S 9S 8S 7S 6S 5S 4S 3S 2S"
        // Twelve spades from king down to two, with QH in place of QS; adding AS makes 13 cards,
        // but the suit breaks, so nothing is collected.
        val mixed = Engine.applyMove(spider(spades.replace("QS", "QH"), "AS"), Tableau(1), 0, Tableau(0))!!
        assertEquals(13, mixed.tableau[0].size)
        assertTrue(mixed.foundations.isEmpty())
        // A full spade run from king to ace is collected, which empties column 1 and turns the
        // face-down 5H up. One run is not a win.
        val done = Engine.applyMove(spider("~5H $spades", "AS"), Tableau(1), 0, Tableau(0))!!
        assertEquals(listOf(pile("5H"), emptyList()), done.tableau)
        assertEquals(upTo(Suit.SPADES, 13).reversed(), done.foundations.single())
        assertFalse(done.won)
        // Seven runs already collected plus this one make eight, which wins.
        assertTrue(Engine.applyMove(spider(spades, "AS", collected = 7), Tableau(1), 0, Tableau(0))!!.won)
    }

    @Test fun klondikeIsWonWithAll52OnTheFoundations() {
        val full = Suit.values().map { upTo(it, 13) }
        // 51 cards are up and the last king is still on column 0. The game is won only once KC
        // reaches foundation 3.
        val s = klondike("KC", foundations = full.dropLast(1) + listOf(upTo(Suit.CLUBS, 12)))
        assertFalse(s.won)
        assertTrue(Engine.applyMove(s, Tableau(0), 0, Foundation(3))!!.won)
    }

    @Test fun hintAndAutoFinish() {
        // A lone ace on a foundation is not moved to another, empty one.
        val stuck = klondike("5S", "3H", foundations = listOf(upTo(Suit.CLUBS, 1)) + List(3) { emptyList() })
        assertNull(Engine.hint(stuck))
        assertEquals(stuck, Engine.autoFinish(stuck))
        // The foundation move comes first, then the tableau move.
        val s = klondike("5S", "4H", "AD")
        assertEquals(Engine.Move(Tableau(2), 0, Foundation(0)), Engine.hint(s))
        assertEquals(Engine.Move(Tableau(1), 0, Tableau(0)), Engine.hint(s.copy(tableau = s.tableau.dropLast(1))))
        // AD, 2D and 3D go up from the two columns, and AH goes up from the waste. That leaves
        // both columns and the waste empty.
        val up = Engine.autoFinish(klondike("2D AD", "3D", waste = "AH"))
        assertEquals(listOf(upTo(Suit.DIAMONDS, 3), upTo(Suit.HEARTS, 1)), up.foundations.filter { it.isNotEmpty() })
        assertTrue(up.tableau.all { it.isEmpty() } && up.waste.isEmpty())
    }
}
