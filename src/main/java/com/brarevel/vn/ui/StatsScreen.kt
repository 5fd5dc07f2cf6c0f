/*
 * Shows one rounded card per Variant with that variant's played, won and streak counts and its
 * best time, all read from GameViewModel.statOf. StatLine puts each label on the left and its
 * value flush right on the same row. Cards follow Variant's declaration order, which is why the
 * stats test expects Klondike first.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarevel.vn.GameViewModel
import com.brarevel.vn.model.Variant

// Thống kê từng kiểu chơi.
@Composable
fun StatsScreen(vm: GameViewModel, onBack: () -> Unit) {
    SubScreen(T.stats, onBack) {
        for (v in Variant.values()) {
            // Read once per card, so all four lines of a card come from the same record.
            val st = vm.statOf(v)
            Spacer(Modifier.height(12.dp))
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x22FFFFFF)).padding(16.dp)
            ) {
                Text(variantTitle(v), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // Counts are shown as plain integers with no formatting; for example, zero games
                // played shows "0".
                StatLine(T.played, st.played.toString())
                StatLine(T.won, st.won.toString())
                StatLine(T.streak, st.streak.toString())
                // A best of 0 means no win has been timed yet.
                StatLine(T.bestTime, if (st.best == 0) T.noBest else fmtTime(st.best))
            }
        }
    }
}

/**
 * The label takes the remaining width through weight(1f), so values of different lengths line up
 * at the right edge.
 */
@Composable
private fun StatLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = Color(0x99FFFFFF), fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = Color.White, fontSize = 13.sp)
    }
}
