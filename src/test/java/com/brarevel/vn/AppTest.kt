/*
 * Tests drive the running app under Robolectric. Each test starts MainActivity through launch(),
 * which can first write a saved game into Prefs. The test then taps nodes by text or by their
 * index among clickable nodes. Afterwards it checks the GameViewModel taken from the current
 * activity, the stored stats and the text on screen. Prefs are cleared before every test, so a
 * test sees only what it seeds or plays. advance() moves the Compose clock and the main Looper
 * together, so timers and timed messages fire as they would on a device.
 */
package com.brarevel.vn

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brarevel.vn.data.Prefs
import com.brarevel.vn.game.Engine
import com.brarevel.vn.model.Codec
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PileRef.Tableau
import com.brarevel.vn.model.Suit
import com.brarevel.vn.model.Variant
import com.brarevel.vn.ui.T
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Each feature from MainActivity's start, through the real screens, GameViewModel, Engine, Codec and Prefs. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp-hdpi")
class AppTest {
    /**
     * An empty rule, because activities are started by hand through ActivityScenario, sometimes
     * more than once in a single test.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Null until the first launch(). launch() and close() both close it, so only one MainActivity
     * is alive at a time.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    // Lifecycle's view model factory keeps the first test's Application, so GameViewModel's Prefs
    // are that Application's: seed and read them through it.
    private val app: Application by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(ApplicationProvider.getApplicationContext())
            .create(GameViewModel::class.java).getApplication()
    }
    /**
     * Built on the same Application as the view model's Prefs, so games and wins seeded here are
     * the ones the app reads.
     */
    private val prefs by lazy { Prefs(app) }

    /**
     * commit writes synchronously, so the clear is done before the test's first launch rather than
     * racing it.
     */
    @Before fun clearPrefs() { app.getSharedPreferences("solitaire_trio", 0).edit().clear().commit() }
    @After fun close() { scenario?.close() }

    /**
     * The order matters. The old activity is closed and the Looper drained first, so anything it
     * queued runs before the seed is written, not after it. Only then does the new activity start
     * and read Prefs.
     */
    private fun launch(saved: GameState? = null, seconds: Int = 0) {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
        saved?.let { prefs.saveGame(Codec.encode(it), seconds) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /**
     * Fetched again on every access, so after a relaunch this is the new activity's view model.
     * onActivity runs on the main thread and returns only after it, so v is set before it is
     * returned.
     */
    private val vm: GameViewModel get() {
        lateinit var v: GameViewModel
        scenario!!.onActivity { v = ViewModelProvider(it)[GameViewModel::class.java] }
        return v
    }
    /**
     * Fails at once if no game has been started or continued.
     */
    private val state get() = vm.state!!

    private fun tap(text: String) { compose.onNodeWithText(text).performClick(); compose.waitForIdle() }
    /**
     * i counts clickable nodes in semantics order. The indexes used below follow the top-row
     * layout described above.
     */
    private fun tapAt(i: Int) { compose.onAllNodes(hasClickAction())[i].performClick(); compose.waitForIdle() }
    private fun shown(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onNodeWithText(text, substring).assertExists()
    private fun advance(ms: Long) {
        compose.mainClock.advanceTimeBy(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.waitForIdle()
    }

    // Klondike's top row: "Quay lại", "Gợi ý", 4 foundations, stock, waste. FreeCell's: the two
    // buttons, 4 free cells, 4 foundations. Spider's: the two buttons, stock.
    private val klondikeStock = 6
    private val klondikeWaste = 7

    /**
     * 28 cards are dealt into columns of 1 to 7, which leaves 52 - 28 = 24 in the stock. One draw
     * moves a single card, since draw three is off by default.
     */
    @Test fun klondikeDealsDrawsRecyclesAndMoves() {
        launch(); tap(T.klondike)
        assertEquals((1..7).toList(), state.tableau.map { it.size })
        assertTrue(state.tableau.all { col -> col.last().faceUp && col.dropLast(1).none { it.faceUp } })
        assertEquals(24, state.stock.size)
        tapAt(klondikeStock)
        assertEquals(listOf(23, 1), listOf(state.stock.size, state.waste.size))

        // The stock is empty, so the tap turns the waste back face down. The order is reversed,
        // "4D 5D" becomes "~5D ~4D", so 4D, the first card to reach the waste, is drawn first
        // again.
        launch(klondike("9C", "8H", "QS", waste = "4D 5D"), 10); tap(T.continueGame)
        tapAt(klondikeStock)
        assertEquals(pile("~5D ~4D"), state.stock)
        assertTrue(state.waste.isEmpty())
        // Tapping a card's rank selects it, and tapping a card on another pile moves the selection
        // there: 8H goes onto 9C.
        tap("8"); tap("9")
        assertEquals(pile("9C 8H"), state.tableau[0])
        val before = state
        // The queen cannot go onto an eight. The refused move leaves both the columns and the move
        // count as they were.
        tap("Q"); tap("8")
        assertEquals(before.tableau, state.tableau)
        assertEquals(before.moves, state.moves)
    }

    @Test fun spiderDealsTenAtATimeButNotOntoAnEmptyColumn() {
        launch(); tap(T.spider)
        // 4 × 6 + 6 × 5 = 54 cards are dealt, so 104 - 54 = 50 remain in the stock.
        assertEquals(listOf(6, 6, 6, 6, 5, 5, 5, 5, 5, 5), state.tableau.map { it.size })
        assertEquals(50, state.stock.size)
        // Index 2 is Spider's stock. One deal puts a face-up card on each of the ten columns and
        // takes 10 from the stock.
        tapAt(2)
        assertEquals(listOf(7, 7, 7, 7, 6, 6, 6, 6, 6, 6), state.tableau.map { it.size })
        assertTrue(state.tableau.all { it.last().faceUp })
        assertEquals(40, state.stock.size)

        // Ten aces would fill the stock's one deal, but the tenth column is empty. The deal is
        // refused, the state stays equal, and the need-stock message appears.
        val gap = GameState(Variant.SPIDER, List(9) { pile("5S") } + listOf(emptyList()), emptyList(), emptyList(),
            pile("~AS ".repeat(10)), emptyList())
        launch(gap); tap(T.continueGame); tapAt(2)
        assertEquals(gap, state)
        shown(T.needStock)
    }

    @Test fun freeCellDealsFaceUpAndParksACardInAFreeCell() {
        launch(); tap(T.freecell)
        // 4 × 7 + 4 × 6 = 52 cards, all dealt face up.
        assertEquals(listOf(7, 7, 7, 7, 6, 6, 6, 6), state.tableau.map { it.size })
        assertTrue(state.tableau.flatten().all { it.faceUp })

        launch(GameState(Variant.FREECELL, listOf(pile("6H"), pile("10S 5C")), List(4) { emptyList() },
            List(4) { null }, emptyList(), emptyList())); tap(T.continueGame)
        // Index 2 is the first free cell. 5C is selected and parked there, which leaves 10S alone
        // in its column.
        tap("5"); tapAt(2)
        assertEquals(card("5C"), state.freeCells[0])
        assertEquals(pile("10S"), state.tableau[1])
        // The parked card is picked from its cell and dropped on 6H, which empties the cell again.
        tapAt(2); tap("6")
        assertEquals(pile("6H 5C"), state.tableau[0])
        assertNull(state.freeCells[0])
    }

    @Test fun dailyChallengeIsTheSameDealAndNotCounted() {
        // Opening the daily deal twice gives the same cards. It is not added to Klondike's played
        // count.
        launch(); tap(T.daily)
        val first = state
        assertTrue(first.daily)
        tap(T.back); tap(T.daily)
        assertEquals(first.tableau, state.tableau)
        assertEquals(first.stock, state.stock)
        assertEquals(0, vm.statOf(Variant.KLONDIKE).played)
    }

    @Test fun continueRestoresTableMovesAndTime() {
        // After 3000 ms elapsed reads 3. Going back saves the game, and continuing after a
        // relaunch restores the same state, with one move and 00:03 in the top bar.
        launch(); tap(T.klondike); tapAt(klondikeStock); advance(3_000)
        val played = state
        assertEquals(3, vm.elapsed)
        tap(T.back)
        launch(); tap(T.continueGame)
        assertEquals(played, state)
        shown("Nước đi 1  ·  00:03")
    }

    @Test fun undoTakesBackTheLastMove() {
        launch(); tap(T.klondike)
        val dealt = state
        // The first undo restores the fresh deal. Nothing is left to undo for the second, so its
        // message is shown.
        tapAt(klondikeStock); tap(T.undo)
        assertEquals(dealt, state)
        tap(T.undo)
        shown(T.nothingToUndo)
    }

    @Test fun hintMarksALegalMoveForAWhile() {
        // The only legal move is 4H onto 5S. The hint is gone after 2700 ms, and once that move is
        // played no hint is left.
        launch(klondike("5S", "4H", "KD")); tap(T.continueGame); tap(T.hint)
        val m = vm.hintMove!!
        assertEquals(Engine.Move(Tableau(1), 0, Tableau(0)), m)
        advance(2_700)
        assertNull(vm.hintMove)
        tap("4"); tap("5"); tap(T.hint)
        shown(T.noHint)
    }

    @Test fun autoFinishMovesWhatItCanToTheFoundations() {
        // Foundation i holds the ace of Suit.values()[i]. Auto-finish takes 2H, then 3H, then 2D.
        // 9C and 5S have no matching foundation top, and the face-down stock card is left alone.
        val aces = Suit.values().map { upTo(it, 1) }
        launch(klondike("9C 2H", "3H", "2D", "5S", foundations = aces, stock = "~8D")); tap(T.continueGame)
        tap(T.autoFinish)
        assertEquals(listOf(upTo(Suit.SPADES, 1), upTo(Suit.HEARTS, 3), upTo(Suit.DIAMONDS, 2), upTo(Suit.CLUBS, 1)),
            state.foundations)
        assertEquals(listOf(pile("9C"), emptyList(), emptyList(), pile("5S")), state.tableau)
        // Nothing more can go up, so the second tap only shows the no-hint message.
        tap(T.autoFinish)
        shown(T.noHint)
    }

    @Test fun winningShowsTheDialogAndRecordsTheWinOnce() {
        // 51 cards are up, with clubs stopping at the queen. KC is taken from the waste (index 7)
        // and dropped on the fourth foundation: two buttons + 3 = index 5.
        val almost = Suit.values().map { upTo(it, 13) }.dropLast(1) + listOf(upTo(Suit.CLUBS, 12))
        launch(klondike(foundations = almost, waste = "KC"), 65); tap(T.continueGame)
        tapAt(klondikeWaste); tapAt(5)
        shown("🎉 Thắng rồi!")
        // 65 seconds shows as 01:05. Played stays 0 because the game was continued, not dealt
        // here. Winning removes the saved game.
        shown("Nước đi: 1\nThời gian: 01:05", substring = true)
        assertEquals(Stat(played = 0, won = 1, streak = 1, best = 65), vm.statOf(Variant.KLONDIKE))
        assertNull(prefs.loadGameJson())
    }

    @Test fun topBarCountsMovesAndSeconds() {
        // The bar shows 0 moves at 3 s, then 1 move at 4 s after a draw and one more second.
        launch(); tap(T.klondike); advance(3_000)
        shown("Nước đi 0  ·  00:03")
        tapAt(klondikeStock); advance(1_000)
        shown("Nước đi 1  ·  00:04")
    }

    @Test fun newGameDealsAfreshCountsItAndEndsTheStreak() {
        // Seeded before launch, this gives won 1, streak 1 and best 100. Dealing adds a played
        // game, and dealing again mid-game adds another and sets the streak to 0.
        prefs.recordWin(Variant.KLONDIKE.name, 100)
        launch(); tap(T.klondike)
        val first = state
        assertEquals(Stat(1, 1, 1, 100), vm.statOf(Variant.KLONDIKE))
        advance(1_000); tap(T.newGame)
        assertNotEquals(first.tableau, state.tableau)
        assertEquals(Stat(2, 1, 0, 100), vm.statOf(Variant.KLONDIKE))
    }

    @Test fun systemBackReturnsHomeAndSavesTheGame() {
        // System back from a game returns home and saves a game that decodes equal to the live
        // state. Back from each sub-screen also returns home.
        launch(); tap(T.klondike); tapAt(klondikeStock)
        Espresso.pressBack(); compose.waitForIdle()
        shown(T.continueGame)
        assertEquals(state, Codec.decode(prefs.loadGameJson()!!))
        for (link in listOf(T.stats, T.settings, T.help)) {
            tap(link); Espresso.pressBack(); compose.waitForIdle()
            shown(T.daily)
        }
    }

    @Test fun statsShowEachVariantsRecord() {
        launch(); tap(T.klondike); tap(T.back); tap(T.stats)
        // Klondike comes first and is the only record holding a 1; the rest are zeros and unset bests.
        val one = shown("1").fetchSemanticsNode().boundsInRoot.top
        // Compares vertical positions: the Klondike card's 1 sits above the Spider title.
        assertTrue(one < shown(T.spider).fetchSemanticsNode().boundsInRoot.top)
        // Three cards show no best time: none of the variants has a timed win.
        assertEquals(3, compose.onAllNodes(hasText(T.noBest)).fetchSemanticsNodes().size)
        tap(T.back)
        shown(T.daily)
    }

    @Test fun settingsTakeEffectAndAreKept() {
        launch(); tap(T.settings)
        tap(T.draw3); tap(T.twoSuits)
        // The settings title's height is measured before and after big text is turned on, to show
        // the text grew.
        val small = shown(T.settings).fetchSemanticsNode().size.height
        tap(T.bigText)
        assertTrue(shown(T.settings).fetchSemanticsNode().size.height > small)
        tap(T.back); tap(T.klondike); tapAt(klondikeStock)
        // Draw three puts three cards in the waste on the first draw.
        assertEquals(3, state.waste.size)
        tap(T.back); tap(T.spider)
        val cards = (state.tableau.flatten() + state.stock).map { it.card }
        assertEquals(104, cards.size)
        // Two suits gives a 104-card deck of spades and hearts only.
        assertEquals(setOf(Suit.SPADES, Suit.HEARTS), cards.map { it.suit }.toSet())
        // Prefs are not cleared between launches within a test, so all three settings must survive
        // the relaunch.
        launch()
        assertEquals(listOf(true, 2, true), listOf(vm.draw3, vm.suitCount, vm.bigText))
    }

    @Test fun helpShowsTheRulesOfEachVariant() {
        launch(); tap(T.help)
        for (text in listOf(T.howToPlay, T.klondikeRules, T.spiderRules, T.freecellRules)) shown(text)
        tap(T.back)
        shown(T.daily)
    }
}
