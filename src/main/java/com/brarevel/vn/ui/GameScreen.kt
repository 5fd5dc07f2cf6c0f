/*
 * Draws a solitaire table in Compose for the Klondike, Spider and FreeCell variants from the
 * `GameViewModel` state, with a top bar, the board and a bottom bar of actions. `Board` works out
 * card and column sizes from the space it gets and passes them to `TopRow` and `TableauColumn`.
 * Every tap goes back to the view model (`onCardTap`, `onPileTap`, `tapStock` and the like). The
 * view model's selection and hint are read back in to highlight cards. A one-second ticker feeds
 * the elapsed-time display, and toasts clear themselves after a short delay.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarevel.vn.GameViewModel
import com.brarevel.vn.model.GameState
import com.brarevel.vn.model.PCard
import com.brarevel.vn.model.PileRef
import com.brarevel.vn.model.Variant

import kotlinx.coroutines.delay

@Composable
fun GameScreen(vm: GameViewModel, onExit: () -> Unit) {
    // With no state, nothing is drawn and no ticker or toast timer is started.
    val s = vm.state ?: return

    // Ticker thời gian
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the screen enters composition and
        // ends only by cancellation when it leaves, including when state turns null.
        while (true) { delay(1000); vm.tick() }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(TableGreen)
    ) {
        GameTopBar(s, vm, onExit)
        // The weight gives the board all the height the two bars leave over.
        Board(s, vm, Modifier.weight(1f))
        GameBottomBar(s, vm)
    }

    // The dialog is drawn on top of the table while the view model's win flag is set.
    if (vm.showWin) {
        WinDialog(vm)
    }

    // The timer is keyed on the message text, so a new message restarts the 1.8 s countdown.
    // Setting the same text again while it shows does not restart it.
    vm.toast?.let { msg ->
        LaunchedEffect(msg) {
            delay(1800)
            vm.clearToast()
        }
        // A full-screen box lets the toast sit centred near the bottom, lifted 90dp above the
        // bottom bar.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Box(
                Modifier
                    .padding(bottom = 90.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xE6000000))
                    .padding(horizontal = 18.dp, vertical = 10.dp)
            ) {
                Text(msg, color = Color.White, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun GameTopBar(s: GameState, vm: GameViewModel, onExit: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Progress is saved before the exit callback runs.
        PillButton(T.back) { vm.saveNow(); onExit() }
        Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                variantTitle(s.variant),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp
            )
            // Elapsed time changes only as the ticker calls `vm.tick`, so this line refreshes once
            // a second.
            Text(
                "Nước đi ${s.moves}  ·  ${fmtTime(vm.elapsed)}",
                color = Color(0xAAFFFFFF),
                fontSize = 11.sp
            )
        }
        Spacer(Modifier.weight(1f))
        PillButton(T.hint) { vm.requestHint() }
    }
}

@Composable
private fun Board(s: GameState, vm: GameViewModel, modifier: Modifier) {
    BoxWithConstraints(modifier.fillMaxWidth().padding(horizontal = 3.dp)) {
        // This `when` is exhaustive over `Variant`, so a new variant will not compile until it has
        // a column count.
        val cols = when (s.variant) {
            Variant.KLONDIKE -> 7
            Variant.SPIDER -> 10
            Variant.FREECELL -> 8
        }
        val gap = 3.dp
        // Width is split evenly after the gaps. For example, 360dp with 7 columns gives (360 -
        // 6·3) / 7 ≈ 48.9dp per card, and cardH ≈ 70.9dp.
        val cardW = (maxWidth - gap * (cols - 1)) / cols
        val cardH = cardW * 1.45f
        // Tableau height is never less than one card
        val remaining = maxHeight - cardH - 8.dp
        // The top row is one card tall plus the 8dp spacer. On a very short screen, such as
        // maxHeight 120dp with cardH 70.9dp, remaining is about 41dp, so boardH becomes 70.9dp and
        // the board runs past the bottom.
        val boardH = if (remaining > cardH) remaining else cardH

        // Dòng trên (foundation/free cell/stock) + sau đó là cột tableau.
        Column(Modifier.fillMaxSize()) {
            // ─── Hàng trên ───
            TopRow(s, vm, cardW, cardH, gap)
            // This 8dp must match the 8dp subtracted when `boardH` is computed.
            Spacer(Modifier.height(8.dp))
            // ─── Tableau: chiếm phần còn lại ───
            Row(
                Modifier.fillMaxWidth().height(boardH),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                for (i in s.tableau.indices) {
                    // Only the column whose pile equals the selection gets an index. Every other
                    // column gets null and shows nothing selected. The hint works the same way
                    // using its source pile.
                    val selIdx = vm.selection?.takeIf { it.pile == PileRef.Tableau(i) }?.index
                    val hintIdx = vm.hintMove?.takeIf { it.from == PileRef.Tableau(i) }?.fromIndex
                    TableauColumn(
                        cards = s.tableau[i],
                        cardW = cardW,
                        cardH = cardH,
                        colH = boardH,
                        selectedFrom = selIdx,
                        hintFrom = hintIdx,
                        onCard = { idx -> vm.onCardTap(PileRef.Tableau(i), idx) },
                        onEmpty = { vm.onPileTap(PileRef.Tableau(i)) }
                    )
                }
            }
        }
    }
}

@Composable
private fun TopRow(s: GameState, vm: GameViewModel, cardW: Dp, cardH: Dp, gap: Dp) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top
    ) {
        when (s.variant) {
            Variant.KLONDIKE -> {
                // 4 foundations
                for (i in 0..3) {
                    // `getOrNull` lets a missing foundation list show as an empty slot labelled
                    // "A".
                    val top = s.foundations.getOrNull(i)?.lastOrNull()
                    Slot(top, true, cardW, cardH, "A") { vm.onPileTap(PileRef.Foundation(i)) }
                }
                Spacer(Modifier.weight(1f))
                // Stock + Waste
                val stockTop = s.stock.lastOrNull()
                // A tap calls `tapStock` even when the stock is empty.
                Slot(stockTop?.card, false, cardW, cardH, "↻") { vm.tapStock() }
                val wasteTop = s.waste.lastOrNull()
                Slot(wasteTop?.card, true, cardW, cardH, "") {
                    // A tap does something only when the waste has a card, and it always passes
                    // the top card's index.
                    if (wasteTop != null) vm.onCardTap(PileRef.Waste, s.waste.size - 1)
                }
            }
            Variant.FREECELL -> {
                for (i in 0..3) {
                    val card = s.freeCells.getOrNull(i)
                    Slot(card, true, cardW, cardH, "O") { vm.onPileTap(PileRef.FreeCell(i)) }
                }
                // As the only weighted child in the row, this spacer takes all leftover width
                // despite the tiny weight. That pushes the foundations to the right edge.
                Spacer(Modifier.weight(0.01f))
                for (i in 0..3) {
                    val top = s.foundations.getOrNull(i)?.lastOrNull()
                    Slot(top, true, cardW, cardH, "A") { vm.onPileTap(PileRef.Foundation(i)) }
                }
            }
            Variant.SPIDER -> {
                Box(Modifier.weight(1f)) {
                    // Unlike the other variants, the number of foundation lists is shown here as a
                    // count out of 8.
                    Text(
                        "Đã gỡ: ${s.foundations.size}/8",
                        modifier = Modifier.align(Alignment.CenterStart).padding(start = 6.dp),
                        color = Color(0xCCFFFFFF),
                        fontSize = 13.sp
                    )
                }
                // Stock
                val stockTop = s.stock.lastOrNull()
                Slot(stockTop?.card, false, cardW, cardH, "↻") { vm.tapStock() }
                Box(Modifier.weight(1f)) {
                    // The integer division counts whole deals of 10 left. For example, 50 stock
                    // cards shows 5, and 9 cards would show 0.
                    Text(
                        "Còn lại: ${s.stock.size / 10}",
                        modifier = Modifier.align(Alignment.CenterEnd).padding(end = 6.dp),
                        color = Color(0xCCFFFFFF),
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun TableauColumn(
    cards: List<PCard>,
    cardW: Dp,
    cardH: Dp,
    colH: Dp,
    selectedFrom: Int?,
    hintFrom: Int?,
    onCard: (Int) -> Unit,
    onEmpty: () -> Unit
) {
    // The column has a fixed height of colH. The catch-all box is drawn first, so cards drawn
    // later take taps over themselves, and taps on any bare area below them go to `onEmpty`, even
    // in a non-empty column.
    Box(Modifier.width(cardW).height(colH), contentAlignment = Alignment.TopStart) {
        // outer clickable for empty column
        Box(
            Modifier.matchParentSize().clickable { onEmpty() }
        )
        if (cards.isEmpty()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(6.dp))
            )
        }
        val pos = positions(cards, cardH, colH)
        for (i in cards.indices) {
            val c = cards[i]
            // Every card from the selected index to the end of the column is highlighted.
            val isSel = selectedFrom != null && i >= selectedFrom
            // The hint marks only the one card at the source index.
            val isHint = hintFrom == i
            // `offset` moves a card without changing layout size. Cards are stacked in list order,
            // so later cards are drawn over earlier ones.
            Box(
                Modifier
                    .offset(y = pos[i])
                    .width(cardW)
                    .height(cardH)
                    .clickable { onCard(i) },
                contentAlignment = Alignment.TopStart
            ) {
                if (c.faceUp) {
                    CardFace(c.card, cardW, cardH, Modifier.fillMaxSize(), isSel, isHint)
                } else {
                    CardBack(cardW, cardH, Modifier.fillMaxSize())
                }
            }
        }
    }
}

/**
 * Each card's top offset is the previous offset plus 30% of cardH if the card before it is face
 * up, or 15% if it is face down. With cardH 70dp, the sequence [down, up, up] gives 0, 10.5,
 * 31.5dp.
 */
private fun positions(cards: List<PCard>, cardH: Dp, colH: Dp): List<Dp> {
    if (cards.isEmpty()) return emptyList()
    val faceStep = cardH * 0.30f
    val backStep = cardH * 0.15f
    val pos = ArrayList<Dp>(cards.size)
    pos.add(0.dp)
    for (i in 1 until cards.size) {
        val prev = cards[i - 1]
        val step = if (prev.faceUp) faceStep else backStep
        val last = pos[i - 1]
        pos.add(last + step)
    }
    // Nếu cột quá dài, scale lại
    val totalH = pos.last() + cardH
    if (cards.size == 1) return pos
    // When the column is no taller than one card there is no room to work with, so cards keep
    // their full steps and overflow.
    if (colH <= cardH) return pos  // quá ít chỗ thì cứ để overlap
    val avail = colH - cardH
    val needed = totalH - cardH
    if (needed <= avail) return pos
    // Offsets are shrunk so the last card ends at colH. For example, colH 300 and cardH 70 give
    // avail 230, and a last offset of 276 gives scale ≈ 0.83. The 0.12 floor means very long
    // columns can still overflow.
    val scale = (avail / needed).coerceIn(0.12f, 1.0f)
    return pos.map { it * scale }
}

@Composable
private fun GameBottomBar(s: GameState, vm: GameViewModel) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A new game restarts the current variant.
        BottomButton(T.newGame, Modifier.weight(1f)) { vm.start(s.variant) }
        BottomButton(T.undo, Modifier.weight(1f)) { vm.undo() }
        // Auto-finish is offered only for Klondike and FreeCell.
        if (s.variant != Variant.SPIDER) {
            BottomButton(T.autoFinish, Modifier.weight(1f)) { vm.autoFinish() }
        }
    }
}

@Composable
private fun BottomButton(label: String, modifier: Modifier, onClick: () -> Unit) {
    // Clipping comes before the background and `clickable`, so both follow the rounded shape. The
    // padding comes after `clickable`, so it is still inside the tap area.
    Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0x26FFFFFF))
            .clickable { onClick() }
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun WinDialog(vm: GameViewModel) {
    val s = vm.state ?: return
    // Tapping outside the dialog or "close" only dismisses it. The confirm button dismisses and
    // then starts a new game of the same variant. The card count shown is the sum of all
    // foundation list sizes.
    AlertDialog(
        onDismissRequest = { vm.dismissWin() },
        confirmButton = {
            TextButton(onClick = { vm.dismissWin(); vm.start(s.variant) }) { Text(T.newGame) }
        },
        dismissButton = {
            TextButton(onClick = { vm.dismissWin() }) { Text(T.close) }
        },
        title = { Text("🎉 Thắng rồi!") },
        text = {
            Text("Bạn đã xếp xong toàn bộ ${s.foundations.sumOf { it.size }} lá.\nNước đi: ${s.moves}\nThời gian: ${fmtTime(vm.elapsed)}")
        }
    )
}
