package com.brarevel.vn.game

import com.brarevel.vn.model.Card
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PCard
import com.brarevel.vn.model.PileRef
import com.brarevel.vn.model.Suit
import com.brarevel.vn.model.Variant
import kotlin.random.Random

/**
 * Immutable game engine: every move returns a new [GameState].
 *
 * Invariants:
 *  - runs on the tableau are contiguous; a dragged group = cards[index..end]
 *  - index into a tableau column counts from the bottom (0)
 *
 * 52 cards total in Klondike/FreeCell, 104 in Spider.
 */
object Engine {

    // ---------- Deck construction ----------

    private fun fullDeck(): List<Card> =
        Suit.values().flatMap { s -> (1..13).map { r -> Card(s, r) } }

    /** Spider uses 1, 2 or 4 suits; each suit is repeated so the deck holds 104 cards. */
    private fun spiderDeck(suitCount: Int): List<Card> {
        val suits = when (suitCount) {
            1 -> listOf(Suit.SPADES)
            2 -> listOf(Suit.SPADES, Suit.HEARTS)
            else -> Suit.values().toList()
        }
        // Dividing 8 by the suit count keeps the deck at 104 cards: 1 suit gives 8 copies of each
        // card, 2 suits give 4 and 4 suits give 2. Any count other than 1 or 2 uses all suits.
        val copies = 8 / suits.size
        return suits.flatMap { s -> (1..13).flatMap { r -> List(copies) { Card(s, r) } } }
    }

    fun newGame(variant: Variant, seed: Long, suitCount: Int = 1, daily: Boolean = false): GameState {
        // Every random draw comes from this seeded generator, so the same seed and variant always
        // produce the same deal.
        val rnd = Random(seed)
        return when (variant) {
            Variant.KLONDIKE -> {
                val deck = fullDeck().shuffled(rnd)
                var p = 0
                // Column col gets col + 1 cards with only the last one face up. That deals 1+2+…+7
                // = 28 cards and leaves 24 for the stock.
                val tab = (0 until 7).map { col ->
                    (0..col).map { r -> PCard(deck[p++], faceUp = (r == col)) }
                }
                val stock = deck.drop(p).map { PCard(it, false) }
                GameState(variant, tab, List(4) { emptyList() }, emptyList(), stock, emptyList(),
                    seed = seed, daily = daily)
            }
            Variant.FREECELL -> {
                val deck = fullDeck().shuffled(rnd)
                var p = 0
                // 4 columns of 7 plus 4 of 6 use all 52 cards face up, so FreeCell has no stock.
                val tab = (0 until 8).map { col ->
                    val n = if (col < 4) 7 else 6
                    (0 until n).map { PCard(deck[p++], faceUp = true) }
                }
                GameState(variant, tab, List(4) { emptyList() }, List(4) { null }, emptyList(), emptyList(),
                    seed = seed, daily = daily)
            }
            Variant.SPIDER -> {
                val deck = spiderDeck(suitCount).shuffled(rnd)
                var p = 0
                // The first 4 columns get 6 cards and the other 6 get 5, so 54 are dealt. That
                // leaves 50 in the stock, enough for five deals of 10.
                val tab = (0 until 10).map { col ->
                    val n = if (col < 4) 6 else 5
                    (0 until n).map { k -> PCard(deck[p++], faceUp = (k == n - 1)) }
                }
                val stock = deck.drop(p).map { PCard(it, false) }
                GameState(variant, tab, emptyList(), emptyList(), stock, emptyList(),
                    seed = seed, daily = daily, suitCount = suitCount)
            }
        }
    }

    // ---------- Run / move logic ----------

    /** Valid face-up run: descending rank, alternating color (Klondike/FreeCell) or same suit (Spider). */
    private fun isValidRun(variant: Variant, run: List<PCard>): Boolean {
        for (i in 0 until run.size - 1) {
            val a = run[i].card
            val b = run[i + 1].card
            if (a.rank != b.rank + 1) return false
            if (variant == Variant.SPIDER) {
                if (a.suit != b.suit) return false
            } else {
                if (a.isRed == b.isRed) return false
            }
        }
        return true
    }

    /**
     * Cards available for dragging starting from [from][index]. Returns null if not movable.
     * TABLEAU index = position in column (0 bottom). WASTE requires index = top (size-1).
     */
    fun runAt(s: GameState, from: PileRef, index: Int): List<PCard>? = when (from) {
        is PileRef.Tableau -> {
            val col = s.tableau.getOrNull(from.index) ?: return null
            if (index !in col.indices) return null
            // toList copies the subList, so the run does not depend on the column list it came
            // from.
            val run = col.subList(index, col.size).toList()
            if (run.any { !it.faceUp }) return null
            if (!isValidRun(s.variant, run)) return null
            run
        }
        is PileRef.Waste -> {
            // Only the top waste card can be moved, and only when index names it.
            if (s.waste.isEmpty() || index != s.waste.size - 1) null
            else listOf(s.waste.last())
        }
        is PileRef.FreeCell -> {
            val c = s.freeCells.getOrNull(from.index) ?: return null
            listOf(PCard(c, true))
        }
        is PileRef.Foundation -> {
            // Spider foundations hold finished runs, so nothing is ever taken back from them.
            if (s.variant == Variant.SPIDER) null
            else {
                val f = s.foundations.getOrNull(from.index) ?: return null
                if (f.isEmpty()) null else listOf(PCard(f.last(), true))
            }
        }
        PileRef.Stock -> null
    }

    fun canDrop(s: GameState, to: PileRef, cards: List<PCard>): Boolean {
        if (cards.isEmpty()) return false
        val first = cards[0].card
        return when (to) {
            is PileRef.Tableau -> {
                val col = s.tableau.getOrNull(to.index) ?: return false
                // FreeCell moves a run card by card through the free cells and the empty columns
                // other than the target, so it takes at most (free cells + 1) x 2^(empty columns).
                if (s.variant == Variant.FREECELL && cards.size > (s.freeCells.count { it == null } + 1) shl
                    s.tableau.indices.count { it != to.index && s.tableau[it].isEmpty() }) return false
                if (col.isEmpty()) {
                    // Empty column: Klondike only takes a King; Spider and FreeCell take anything.
                    s.variant != Variant.KLONDIKE || first.rank == 13
                } else {
                    val top = col.last()
                    if (!top.faceUp) false
                    else if (top.card.rank != first.rank + 1) false
                    else {
                        // Spider accepts any suit on a drop, but runAt only lets a same-suit run
                        // be dragged.
                        if (s.variant == Variant.SPIDER) true // Spider ignores suit when dropping
                        else top.card.isRed != first.isRed
                    }
                }
            }
            is PileRef.Foundation -> {
                if (s.variant == Variant.SPIDER) false
                else if (cards.size != 1) false
                else {
                    val f = s.foundations.getOrNull(to.index) ?: return false
                    // An empty foundation takes only an ace. After that it takes the next rank of
                    // the same suit.
                    if (f.isEmpty()) first.rank == 1
                    else f.last().let { it.suit == first.suit && it.rank == first.rank - 1 }
                }
            }
            is PileRef.FreeCell -> {
                if (s.variant != Variant.FREECELL) false
                else if (cards.size != 1) false
                else s.freeCells.getOrNull(to.index) == null
            }
            else -> false
        }
    }

    /** Apply a move. Returns null if illegal. */
    fun applyMove(s: GameState, from: PileRef, fromIndex: Int, to: PileRef): GameState? {
        // A move onto its own pile is rejected before any other check.
        if (from == to) return null
        val run = runAt(s, from, fromIndex) ?: return null
        if (!canDrop(s, to, run)) return null

        // The state is copied into mutable lists, so the caller's state is never changed.
        val tab = s.tableau.map { it.toMutableList() }
        val fnd = s.foundations.map { it.toMutableList() }
        val cells = s.freeCells.toMutableList()
        val waste = s.waste.toMutableList()

        // remove from source
        when (from) {
            is PileRef.Tableau -> {
                val col = tab[from.index]
                // The run is cards[index..end], so removing run.size cards from the end takes
                // exactly that run off the column.
                repeat(run.size) { col.removeAt(col.size - 1) }
                // Exposing a face-down card turns it face up. Spider does the same after
                // collecting a run.
                if (col.isNotEmpty() && !col.last().faceUp) {
                    col[col.size - 1] = col.last().copy(faceUp = true)
                }
            }
            is PileRef.Waste -> { if (waste.isNotEmpty()) waste.removeAt(waste.size - 1) }
            is PileRef.FreeCell -> cells[from.index] = null
            is PileRef.Foundation -> { val f = fnd[from.index]; if (f.isNotEmpty()) f.removeAt(f.size - 1) }
            PileRef.Stock -> return null
        }
        // place on destination
        when (to) {
            is PileRef.Tableau -> tab[to.index].addAll(run)
            is PileRef.Foundation -> fnd[to.index].add(run[0].card)
            is PileRef.FreeCell -> cells[to.index] = run[0].card
            else -> return null
        }

        val next = s.copy(
            tableau = tab.map { it.toList() },
            foundations = fnd.map { it.toList() },
            freeCells = cells.toList(),
            waste = waste.toList(),
            moves = s.moves + 1
        )
        // Every move goes through settle, so Spider runs are collected and the won flag is kept
        // current.
        return settle(next)
    }

    /** Collect completed K→A sequences (Spider) and update the won flag. */
    private fun settle(s: GameState): GameState {
        val collected = collectCompleted(s)
        val won = isWon(collected)
        return collected.copy(won = won)
    }

    private fun collectCompleted(s: GameState): GameState {
        if (s.variant != Variant.SPIDER) return s
        val tab = s.tableau.map { it.toMutableList() }
        val fnd = s.foundations.map { it.toMutableList() }.toMutableList()
        var changed = true
        var guard = 0
        // The loop repeats while anything was collected, and it is capped at 64 passes.
        while (changed && guard++ < 64) {
            changed = false
            for (i in tab.indices) {
                val col = tab[i]
                if (col.size < 13) continue
                // look for a same-suit K..A run at the end of the column
                val start = col.size - 13
                val tail = col.subList(start, col.size)
                if (tail.all { it.faceUp && it.card.suit == tail[0].card.suit }) {
                    var ok = true
                    for (k in 0 until 13) if (tail[k].card.rank != 13 - k) { ok = false; break }
                    if (ok) {
                        val run = (0 until 13).map { tail[it].card }
                        // Spider foundations start empty and gain one 13-card list per collected
                        // run, so isWon counts 8 lists as a win.
                        fnd.add(run.toMutableList())
                        repeat(13) { col.removeAt(col.size - 1) }
                        // auto-flip next top
                        if (col.isNotEmpty() && !col.last().faceUp) col[col.size - 1] = col.last().copy(faceUp = true)
                        changed = true
                    }
                }
            }
        }
        return s.copy(
            tableau = tab.map { it.toList() },
            foundations = fnd.map { it.toList() }
        )
    }

    fun isWon(s: GameState): Boolean = when (s.variant) {
        // Other variants win only when all 52 cards sit on the foundations.
        Variant.SPIDER -> s.foundations.size >= 8
        else -> s.foundations.sumOf { it.size } == 52
    }

    // ---------- Stock draw ----------

    /** Draw from stock. For Spider, deals one card to each tableau column (only if no empty col). */
    fun drawStock(s: GameState, draw3: Boolean): GameState? {
        return when (s.variant) {
            Variant.FREECELL -> null // FreeCell has no stock
            Variant.KLONDIKE -> {
                if (s.stock.isEmpty()) {
                    if (s.waste.isEmpty()) return null
                    // The stock is drawn from its end, so reversing the waste restores the
                    // original order: the card that reached the waste first is drawn first again.
                    val recycled = s.waste.reversed().map { PCard(it.card, false) }
                    settle(s.copy(stock = recycled, waste = emptyList(), moves = s.moves + 1))
                } else {
                    // When the stock holds fewer than 3 cards, only the cards left are drawn.
                    val n = minOf(if (draw3) 3 else 1, s.stock.size)
                    // Cards are taken from the stock's end. With stock [.., x, y, z], drawing 3
                    // appends z, y, x to the waste, which leaves x on top and the only card runAt
                    // allows to move.
                    val taken = (0 until n).map { s.stock[s.stock.size - 1 - it] }
                    val newStock = s.stock.subList(0, s.stock.size - n).toList()
                    val newWaste = s.waste + taken.map { PCard(it.card, true) }
                    settle(s.copy(stock = newStock, waste = newWaste, moves = s.moves + 1))
                }
            }
            Variant.SPIDER -> {
                // A Spider deal puts one card on each of the 10 columns, so it needs at least 10
                // cards and no empty column.
                if (s.stock.size < 10) return null
                if (s.tableau.any { it.isEmpty() }) return null
                var st = s.stock
                val tab = s.tableau.map { it.toMutableList() }
                for (i in tab.indices) {
                    val top = st[st.size - 1]
                    st = st.subList(0, st.size - 1).toList()
                    tab[i].add(PCard(top.card, true))
                }
                settle(s.copy(tableau = tab.map { it.toList() }, stock = st, moves = s.moves + 1))
            }
        }
    }

    // ---------- Hint engine ----------

    data class Move(val from: PileRef, val fromIndex: Int, val to: PileRef)

    fun allSources(s: GameState): List<Pair<PileRef, Int>> {
        val out = mutableListOf<Pair<PileRef, Int>>()
        s.tableau.forEachIndexed { i, col ->
            col.forEachIndexed { k, c -> if (c.faceUp) out += PileRef.Tableau(i) to k }
        }
        /**
         * The waste and foundations give only their top index, matching what runAt accepts.
         */
        if (s.waste.isNotEmpty()) out += PileRef.Waste to s.waste.size - 1
        s.freeCells.forEachIndexed { i, c -> if (c != null) out += PileRef.FreeCell(i) to 0 }
        if (s.variant != Variant.SPIDER) {
            s.foundations.forEachIndexed { i, f -> if (f.isNotEmpty()) out += PileRef.Foundation(i) to (f.size - 1) }
        }
        return out
    }

    /** First legal move suggestion, or null if no moves. */
    fun hint(s: GameState): Move? {
        val sources = allSources(s)
        // Prefer moves to foundation
        for ((from, idx) in sources) {
            // A foundation's card can only go to another foundation as a lone ace onto an empty
            // one, which gains nothing.
            if (from is PileRef.Foundation) continue
            val run = runAt(s, from, idx) ?: continue
            for (i in s.foundations.indices) {
                if (canDrop(s, PileRef.Foundation(i), run)) return Move(from, idx, PileRef.Foundation(i))
            }
        }
        // Then moves to the tableau
        for ((from, idx) in sources) {
            val run = runAt(s, from, idx) ?: continue
            for (i in s.tableau.indices) {
                if (from is PileRef.Tableau && from.index == i) continue
                val target = s.tableau[i]
                // skip moving a whole column onto an empty one
                if (target.isEmpty() && from is PileRef.Tableau && s.tableau[from.index].size == run.size) continue
                if (canDrop(s, PileRef.Tableau(i), run)) return Move(from, idx, PileRef.Tableau(i))
            }
        }
        // Then moves to a free cell
        for ((from, idx) in sources) {
            val run = runAt(s, from, idx) ?: continue
            for (i in s.freeCells.indices) {
                if (from is PileRef.FreeCell && from.index == i) continue
                if (canDrop(s, PileRef.FreeCell(i), run)) return Move(from, idx, PileRef.FreeCell(i))
            }
        }
        // Stock draws are never considered here, so null does not mean the game is stuck while the
        // stock or waste still holds cards.
        return null
    }

    /** Foundation-only moves (used for auto-finish). */
    private fun foundationMove(s: GameState): Move? {
        if (s.variant == Variant.SPIDER) return null
        for ((from, idx) in allSources(s)) {
            if (from is PileRef.Foundation) continue
            val run = runAt(s, from, idx) ?: continue
            // Only single cards are considered, since canDrop rejects a group on a foundation
            // anyway.
            if (run.size != 1) continue
            for (i in s.foundations.indices) {
                if (canDrop(s, PileRef.Foundation(i), run)) return Move(from, idx, PileRef.Foundation(i))
            }
        }
        return null
    }

    /** Greedily run foundation moves until stuck. */
    fun autoFinish(s: GameState): GameState {
        var cur = s
        var guard = 0
        // foundationMove never takes a card off a foundation, so each pass adds a card to one and
        // the 200-pass cap is never reached.
        while (guard++ < 200) {
            val m = foundationMove(cur) ?: break
            cur = applyMove(cur, m.from, m.fromIndex, m.to) ?: break
        }
        return cur
    }

    /** True iff there is any legal move. */
    fun hasAnyMove(s: GameState): Boolean = hint(s) != null || drawStock(s, false) != null
}
