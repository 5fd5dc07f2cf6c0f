/*
 * Runs Prefs' statistics and GameViewModel's undo limit directly, without any screen. The first
 * test feeds a sequence of wins and a streak reset and checks the best time, won and streak after
 * each step. The second plays 85 stock draws, then undoes until the history is exhausted.
 */
package com.brarevel.vn

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brarevel.vn.data.Prefs
import com.brarevel.vn.model.Variant
import com.brarevel.vn.ui.T
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The rules under the features that need Android: Prefs' statistics and GameViewModel's undo. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun bestTimeKeepsTheFastestNonZeroWinAndAbandoningEndsTheStreak() {
        val p = Prefs(app)
        // Best after each win: 120 gives 120, 95 lowers it to 95, 200 leaves 95, and 0 is ignored,
        // so 95 stays.
        for ((seconds, best) in listOf(120 to 120, 95 to 95, 200 to 95, 0 to 95)) {
            p.recordWin("SPIDER", seconds)
            assertEquals(best, p.best("SPIDER"))
        }
        // Every win counts, including the zero-second one, so won and streak are both 4.
        assertEquals(listOf(4, 4), listOf(p.won("SPIDER"), p.streak("SPIDER")))
        p.resetStreak("SPIDER")
        assertEquals(listOf(4, 0), listOf(p.won("SPIDER"), p.streak("SPIDER")))
        // A variant with no wins reads a best of 0.
        assertEquals(0, p.best("FREECELL"))
    }

    @Test fun undoKeepsTheLast80States() {
        val vm = GameViewModel(app)
        vm.start(Variant.KLONDIKE)
        val states = mutableListOf(vm.state!!)
        // The deal plus 85 draws gives 86 states, indexed 0 to 85.
        repeat(85) { vm.tapStock(); states += vm.state!! }
        repeat(80) { vm.undo() }
        // Only 80 undos are kept, so they land on states[85 - 80] = states[5], with no message
        // shown.
        assertEquals(states[5], vm.state)
        assertNull(vm.toast)
        // The 81st undo finds nothing left and sets the nothing-to-undo message.
        vm.undo()
        assertEquals(T.nothingToUndo, vm.toast)
    }
}
