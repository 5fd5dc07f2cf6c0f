/*
 * Sets up the dark green table colours and Material theme, text helpers for variant names and
 * timers, and the Compose pieces that draw cards, empty spaces and buttons. Slot picks an empty
 * outlined area, CardFace or CardBack depending on whether a card is present and face up. CardFace
 * and CardBack fill whatever size the caller's modifier gives them, while EmptySlot and Slot set
 * their own width and height from w and h. SubScreen stacks a back PillButton, a gold title and
 * the caller's content in one scrolling column.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarevel.vn.model.Card
import com.brarevel.vn.model.Variant

// Bảng màu
val TableGreen = Color(0xFF0F5B34)   // xanh lục sẫm
/**
 * TableDeep becomes the Material background and the SubScreen backdrop, while TableGreen becomes
 * the surface colour.
 */
val TableDeep = Color(0xFF0A3F24)
val Gold = Color(0xFFE8B84B)
val CardRed = Color(0xFFC62828)
val CardBlack = Color(0xFF1B1B1B)
val Paper = Color(0xFFFBFBF3)
val BlueBack = Color(0xFF1E4E8C)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only these six colour roles are set; every other darkColorScheme role keeps its default.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Gold,
            onPrimary = Color(0xFF2A1A00),
            background = TableDeep,
            onBackground = Color(0xFFF2F2EA),
            surface = TableGreen,
            onSurface = Color(0xFFF2F2EA),
        ),
        content = content,
    )
}

/**
 * The when has no else branch, so adding a Variant entry stops this and variantDesc from compiling
 * until a case is added.
 */
fun variantTitle(v: Variant): String = when (v) {
    Variant.KLONDIKE -> T.klondike
    Variant.SPIDER -> T.spider
    Variant.FREECELL -> T.freecell
}

fun variantDesc(v: Variant): String = when (v) {
    Variant.KLONDIKE -> T.klondikeDesc
    Variant.SPIDER -> T.spiderDesc
    Variant.FREECELL -> T.freecellDesc
}

/**
 * Formats seconds as mm:ss with each part padded to two digits, e.g. 125 gives m=2, s=5 and
 * "02:05". Minutes are not capped, so 3725 gives "62:05".
 */
fun fmtTime(sec: Int): String {
    val m = sec / 60
    val s = sec % 60
    fun two(v: Int) = if (v < 10) "0$v" else "$v"
    return "${two(m)}:${two(s)}"
}

// ==================== Thành phần quân bài ====================

/** Mặt quân bài. w/h do caller quyết định. */
@Composable
fun CardFace(
    card: Card,
    w: Dp,
    h: Dp,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    hinted: Boolean = false,
) {
    val shape = RoundedCornerShape(6.dp)
    // Hinted outranks selected, so a card that is both gets the gold border. Either flag thickens
    // the border to 2 dp.
    val border = when {
        hinted -> Gold
        selected -> Color(0xFF64B5F6)
        else -> Color(0xFFB0AFA6)
    }
    val borderW = if (selected || hinted) 2.dp else 1.dp
    val ink = if (card.isRed) CardRed else CardBlack
    // Text size scales with card width, read as a dp number and used as sp. For example, a 50 dp
    // wide card gets a 17 sp rank and a 20 sp suit.
    val rankSize = (w.value * 0.34f).sp
    val suitSize = (w.value * 0.40f).sp

    // Clip comes before background so the paper fill takes the rounded corners, and the border is
    // then drawn on the same shape.
    Box(
        modifier = modifier
            .clip(shape)
            .background(Paper)
            .border(borderW, border, shape)
    ) {
        // The label sits in the top-left corner and the symbol in the centre, both in red or black
        // ink chosen by card.isRed.
        Text(
            text = card.label,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 2.dp, top = 1.dp),
            color = ink,
            fontSize = rankSize,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = card.symbol,
            modifier = Modifier.align(Alignment.Center),
            color = ink,
            fontSize = suitSize,
        )
    }
}

/** Mặt lưng quân bài. */
@Composable
fun CardBack(w: Dp, h: Dp, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(6.dp)
    // CardBack sets no size of its own, so callers must size it through the modifier, as Slot does
    // with fillMaxSize.
    Box(
        modifier = modifier
            .clip(shape)
            .background(BlueBack)
            .border(1.dp, Color(0xFF12335C), shape)
    ) {
        // viền trang trí bên trong
        Box(
            Modifier
                .fillMaxSize()
                .padding(3.dp)
                .border(1.dp, Color(0x55FFFFFF), RoundedCornerShape(4.dp))
        )
    }
}

/** Ô trống có viền mờ. */
@Composable
fun EmptySlot(
    w: Dp,
    h: Dp,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(6.dp)
    // The whole outlined box is tappable. An empty label draws nothing inside it.
    Box(
        modifier = modifier
            .width(w)
            .height(h)
            .clip(shape)
            .background(Color(0x1A000000))
            .border(1.dp, Color(0x4DFFFFFF), shape)
            .clickable { onClick() }
    ) {
        if (label.isNotEmpty()) {
            Text(
                text = label,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0x70FFFFFF),
                fontSize = (w.value * 0.24f).sp,
            )
        }
    }
}

/** Vùng cột: quân (úp/mở) hoặc ô trống. onClick xử lý chạm. */
@Composable
fun Slot(
    card: Card?,
    faceUp: Boolean,
    w: Dp,
    h: Dp,
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // The outer Box owns the size and the click for all three states, so taps on an empty space, a
    // face-down card or a face-up card all reach the same onClick.
    Box(
        modifier = modifier
            .width(w)
            .height(h)
            .clickable { onClick() }
    ) {
        when {
            card == null -> {
                // This draws the same translucent outline as EmptySlot but adds no click handler
                // of its own, because the outer Box already handles taps.
                val shape = RoundedCornerShape(6.dp)
                Box(
                    Modifier
                        .fillMaxSize()
                        .clip(shape)
                        .background(Color(0x1A000000))
                        .border(1.dp, Color(0x4DFFFFFF), shape)
                ) {
                    if (label.isNotEmpty()) {
                        Text(
                            label,
                            Modifier.align(Alignment.Center),
                            color = Color(0x66FFFFFF),
                            fontSize = (w.value * 0.24f).sp,
                        )
                    }
                }
            }
            // selected is passed by position and hinted keeps its false default, so cards drawn
            // through Slot never get the gold hint border.
            faceUp -> CardFace(card, w, h, Modifier.fillMaxSize(), selected)
            else -> CardBack(w, h, Modifier.fillMaxSize())
        }
    }
}

/** Nút phụ kiểu pill. */
@Composable
fun PillButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a percentage, which gives fully round ends. Padding comes after
    // clickable, so the padded area also responds to taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0x33FFFFFF))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        Text(text, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** Trang phụ (thống kê, cài đặt, hướng dẫn): nút quay lại, tiêu đề và nội dung cuộn được. */
@Composable
fun SubScreen(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the back button and title scroll with the content
    // and the side padding applies inside the scrolled area.
    Column(
        Modifier.fillMaxSize().background(TableDeep).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)
    ) {
        Spacer(Modifier.height(16.dp))
        PillButton(T.back, onClick = onBack)
        Spacer(Modifier.height(20.dp))
        Text(title, color = Gold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        content()
        Spacer(Modifier.height(24.dp))
    }
}
