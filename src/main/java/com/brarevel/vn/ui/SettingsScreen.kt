/*
 * Lets the player change three game settings inside SubScreen: draw three, the Spider suit count
 * and big text. The screen keeps no state of its own. Each control reads its current value from
 * GameViewModel and reports a tap through that view model's change method, so what is drawn is
 * whatever the view model holds after the call. SettingSwitch gives both on/off options the same
 * full-width, rounded, tappable row.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarevel.vn.GameViewModel

// Cài đặt: rút 3 lá, số chất Spider, chữ lớn.
@Composable
fun SettingsScreen(vm: GameViewModel, onBack: () -> Unit) {
    SubScreen(T.settings, onBack) {
        Spacer(Modifier.height(12.dp))
        // The switch's checked state comes from vm.draw3, and a tap reaches vm.changeDraw3 with
        // the new value.
        SettingSwitch(T.draw3, vm.draw3, vm::changeDraw3)
        Spacer(Modifier.height(10.dp))
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x22FFFFFF)).padding(12.dp)) {
            Text(T.suits, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The counts that Engine's spiderDeck takes.
            for ((count, label) in listOf(1 to T.oneSuit, 2 to T.twoSuits, 4 to T.fourSuits)) {
                Row(
                    Modifier.fillMaxWidth().selectable(vm.suitCount == count) { vm.changeSuits(count) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so the radio button is only drawn and does not take clicks.
                    // Otherwise a tap on the dot itself would bypass the row's selectable handler.
                    RadioButton(selected = vm.suitCount == count, onClick = null, modifier = Modifier.padding(8.dp))
                    Text(label, color = Color(0xCCFFFFFF), fontSize = 14.sp)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Works like the draw-three row, but for vm.bigText through changeBigText.
        SettingSwitch(T.bigText, vm.bigText, vm::changeBigText)
        Spacer(Modifier.height(24.dp))
        Text(T.dataNote, color = Color(0x66FFFFFF), fontSize = 11.sp)
    }
}

/**
 * toggleable calls onChange with the opposite of checked. The Switch gets onCheckedChange = null
 * so it only mirrors the state, and each tap reports a change once, not twice.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles, so the label is part of the tap target.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x22FFFFFF))
            .toggleable(checked, onValueChange = onChange).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take all the spare width, which pushes the Switch to the row's
        // end.
        Text(label, color = Color.White, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
