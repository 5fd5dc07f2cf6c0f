/*
 * Builds the scrollable home menu. It shows a title block, then a resume card only when the view
 * model reports a saved game, then one card for each game variant and a daily card. Below those
 * come a row of three equal-width links and a closing note. Every tap is passed to a callback from
 * the caller, so navigation happens outside this code. The private EntryCard and SmallLink build
 * the shared look of the cards and links.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarevel.vn.GameViewModel
import com.brarevel.vn.model.Variant

// Màn chính + điều hướng.
@Composable
fun HomeScreen(
    vm: GameViewModel,
    onPlay: (Variant) -> Unit,
    onContinue: () -> Unit,
    onDaily: () -> Unit,
    onStats: () -> Unit,
    onSettings: () -> Unit,
    onHelp: () -> Unit
) {
    // Background comes before verticalScroll, so the dark fill covers the whole viewport. Padding
    // comes after it, so only the scrolled content is inset by 20dp on each side.
    Column(
        Modifier.fillMaxSize().background(TableDeep).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(40.dp))
        Text("Solitaire", color = Gold, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text("3 in 1", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(T.tagline, color = Color(0xB3FFFFFF), fontSize = 13.sp)
        Spacer(Modifier.height(26.dp))

        // hasSaved() is read during composition. When it returns false, the resume card and its
        // spacer are both left out, and the variant cards move up.
        if (vm.hasSaved()) {
            EntryCard(T.continueGame, T.resumeDesc, Gold, onContinue)
            Spacer(Modifier.height(10.dp))
        }
        // Cache các callback chọn kiểu theo onPlay để lambda giữ nguyên qua các lần recompose.
        val onKlondike = remember(onPlay) { { onPlay(Variant.KLONDIKE) } }
        EntryCard(T.klondike, T.klondikeDesc, Color(0xFF64B5F6), onKlondike)
        Spacer(Modifier.height(10.dp))
        val onSpider = remember(onPlay) { { onPlay(Variant.SPIDER) } }
        EntryCard(T.spider, T.spiderDesc, Color(0xFF81C784), onSpider)
        Spacer(Modifier.height(10.dp))
        val onFreeCell = remember(onPlay) { { onPlay(Variant.FREECELL) } }
        EntryCard(T.freecell, T.freecellDesc, Color(0xFFE57373), onFreeCell)
        Spacer(Modifier.height(14.dp))
        EntryCard(T.daily, T.dailyDesc, Color(0xFFFFB74D), onDaily)

        Spacer(Modifier.height(28.dp))
        // Each link gets weight(1f), so each takes one third of the width left after the two 10dp
        // gaps.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            SmallLink(T.stats, Modifier.weight(1f), onStats)
            SmallLink(T.settings, Modifier.weight(1f), onSettings)
            SmallLink(T.help, Modifier.weight(1f), onHelp)
        }
        Spacer(Modifier.height(30.dp))
        Text(T.dataNote,
            color = Color(0x66FFFFFF), fontSize = 11.sp, modifier = Modifier.padding(bottom = 24.dp))
    }
}

@Composable
private fun EntryCard(title: String, desc: String, accent: Color, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the fill and the press ripple follow the
    // 14dp rounded corners. Padding comes after clickable, so the padded area also responds to
    // taps.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x22FFFFFF))
            .clickable { onClick() }.padding(16.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.width(4.dp).height(38.dp).clip(RoundedCornerShape(2.dp)).background(accent))
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column only the width left between the stripe and the chevron.
        // A long description therefore wraps instead of pushing the arrow out of the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(2.dp))
            Text(desc, color = Color(0x99FFFFFF), fontSize = 12.sp)
        }
        Text("›", color = Gold, fontSize = 26.sp)
    }
}

@Composable
private fun SmallLink(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier is applied first, so its weight sets the box width before clipping,
    // fill and click handling are added.
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp)).background(Color(0x1AFFFFFF)).clickable { onClick() }.padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) { Text(text, color = Color(0xCCFFFFFF), fontSize = 13.sp) }
}
