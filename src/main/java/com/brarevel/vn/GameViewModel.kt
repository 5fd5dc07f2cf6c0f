/*
 * Holds one card game for the Compose UI. Each player action asks Engine for a new GameState, and
 * a non-null result is pushed onto a bounded undo stack and committed as the observable state.
 * Commit clears the selection and hint, then either records a win through Prefs or saves the
 * encoded game with its elapsed count. The init block restores that save, skipping won games.
 * Moves take two taps: the first selects a run, the second tries to move it.
 */
package com.brarevel.vn

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brarevel.vn.data.Prefs
import com.brarevel.vn.game.Engine
import com.brarevel.vn.model.Codec
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PileRef
import com.brarevel.vn.model.Variant
import com.brarevel.vn.ui.T
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = Prefs(app)
    /**
     * Ordered oldest first, and undo takes from the end; both start and startDaily empty it for a
     * new deal.
     */
    private val undoStack = ArrayList<GameState>()

    /**
     * Stays null until a save is restored or a deal starts, and every action returns early while
     * it is null.
     */
    var state by mutableStateOf<GameState?>(null); private set
    var selection by mutableStateOf<Selection?>(null); private set
    var hintMove by mutableStateOf<Engine.Move?>(null); private set
    var elapsed by mutableStateOf(0); private set
    var showWin by mutableStateOf(false); private set
    var toast by mutableStateOf<String?>(null); private set

    var draw3 by mutableStateOf(prefs.draw3); private set
    var suitCount by mutableStateOf(prefs.suitCount); private set
    var bigText by mutableStateOf(prefs.bigText); private set

    /**
     * Reset only by start and startDaily, so undo cannot make a deal's win count twice.
     */
    private var winHandled = false
    private var hintJob: Job? = null

    init {
        // State is set only when the JSON decodes and the game is unwon; otherwise it stays null
        // and hasSaved returns false.
        prefs.loadGameJson()?.let { json ->
            Codec.decode(json)?.let { restored ->
                if (!restored.won) {
                    state = restored
                    elapsed = prefs.loadGameTime()
                }
            }
        }
    }

    /**
     * True only when an unfinished game is loaded.
     */
    fun hasSaved(): Boolean = state?.won == false

    fun start(variant: Variant) {
        // Abandoning an unfinished game by starting another resets that variant's streak.
        state?.let { if (!it.won) prefs.resetStreak(it.variant.name) }
        val next = Engine.newGame(variant, System.currentTimeMillis(), suitCount)
        undoStack.clear(); winHandled = false; showWin = false
        selection = null; hintMove = null; elapsed = 0
        state = next
        prefs.addPlayed(variant.name)
        saveNow()
    }

    fun startDaily() {
        // Seed depends only on the current day, so every player gets the same deal
        val seed = System.currentTimeMillis() / 86400000L * 2654435761L
        // Unlike start, this neither resets a streak nor counts a played game.
        val next = Engine.newGame(Variant.KLONDIKE, seed, 1, true)
        undoStack.clear(); winHandled = false; showWin = false
        selection = null; hintMove = null; elapsed = 0
        state = next
        saveNow()
    }

    fun onCardTap(pile: PileRef, index: Int) {
        val cur = state ?: return
        if (cur.won) return
        val sel = selection
        // With a selection, the tap first tries to move it here, and only a failed move falls
        // through to reselecting.
        if (sel != null && tryMove(sel, pile)) return
        val run = Engine.runAt(cur, pile, index)
        // Tapping the selected card again deselects it, and a card where runAt finds nothing
        // clears the selection.
        selection = if (run != null && !(sel?.pile == pile && sel.index == index))
            Selection(pile, index) else null
    }

    fun onPileTap(pile: PileRef) {
        val cur = state ?: return
        if (cur.won) return
        val sel = selection
        if (sel != null && tryMove(sel, pile)) return
        // Only an occupied free cell can be selected by a pile tap, at index 0; other pile taps
        // clear the selection.
        if (pile is PileRef.FreeCell && cur.freeCells.getOrNull(pile.index) != null) {
            selection = Selection(pile, 0); return
        }
        selection = null
    }

    fun tapStock() {
        val cur = state ?: return
        if (cur.won) return
        val next = Engine.drawStock(cur, draw3)
        // A null result means the draw is refused; Spider with an empty column gets its own
        // message.
        if (next == null) {
            if (cur.variant == Variant.SPIDER && cur.tableau.any { it.isEmpty() })
                toast = T.needStock
            else toast = T.noMove
            return
        }
        pushUndo(cur); commit(next)
    }

    private fun tryMove(sel: Selection, to: PileRef): Boolean {
        val cur = state ?: return false
        val next = Engine.applyMove(cur, sel.pile, sel.index, to) ?: return false
        pushUndo(cur); commit(next); return true
    }

    // Keeps at most the last 80 states
    private fun pushUndo(s: GameState) {
        undoStack += s
        // The 81st push drops the oldest entry, so the stack holds 80 again.
        if (undoStack.size > 80) undoStack.removeAt(0)
    }

    private fun commit(next: GameState) {
        state = next; selection = null; hintMove = null
        if (next.won) {
            // A deal's win is recorded only once, even when undo takes it back and it is won again,
            // and the save is cleared so a finished deal is never restored.
            showWin = true; prefs.clearGame()
            if (!winHandled) {
                winHandled = true
                prefs.recordWin(next.variant.name, elapsed)
            }
        } else saveNow()
    }

    fun undo() {
        if (undoStack.isEmpty()) { toast = T.nothingToUndo; return }
        val prev = undoStack.removeAt(undoStack.size - 1)
        // Undoing from a won position reopens the deal: the win dialog hides and the earlier state
        // is saved again.
        state = prev; selection = null; hintMove = null
        showWin = false
        saveNow()
    }

    fun requestHint() {
        val cur = state ?: return
        val m = Engine.hint(cur)
        if (m == null) { toast = T.noHint; return }
        hintMove = m
        // A newer hint restarts the timer, so an older one never clears it early.
        hintJob?.cancel()
        // The hint highlight clears after 2600 ms.
        hintJob = viewModelScope.launch { delay(2600); hintMove = null }
    }

    fun autoFinish() {
        val cur = state ?: return
        val next = Engine.autoFinish(cur)
        // An unchanged result means nothing moved, so no undo entry is pushed.
        if (next == cur) { toast = T.noHint; return }
        pushUndo(cur); commit(next)
    }

    fun tick() {
        val cur = state ?: return
        // The counter stops once the game is won or while the win dialog is showing.
        if (!cur.won && !showWin) elapsed++
    }

    fun dismissWin() { showWin = false }
    fun clearToast() { toast = null }

    /**
     * Each setter updates both the observable field and Prefs. draw3 takes effect on the next
     * stock tap, and suitCount on the next start.
     */
    fun changeDraw3(v: Boolean) { draw3 = v; prefs.draw3 = v }
    fun changeSuits(v: Int) { suitCount = v; prefs.suitCount = v }
    fun changeBigText(v: Boolean) { bigText = v; prefs.bigText = v }

    fun statOf(v: Variant) = Stat(prefs.played(v.name), prefs.won(v.name),
        prefs.streak(v.name), prefs.best(v.name))

    fun saveNow() {
        val cur = state ?: return
        // Won games are never saved; commit clears the save instead.
        if (!cur.won) prefs.saveGame(Codec.encode(cur), elapsed)
    }

    override fun onCleared() {
        saveNow()
        super.onCleared()
    }
}
