/*
 * Shows a help page inside SubScreen: one intro text, then one rounded card per Variant with its
 * title and that variant's rules text. The cards follow Variant's declaration order, and each
 * card's rules are picked by an exhaustive when, so the page always has exactly one card per
 * variant.
 */
package com.brarevel.vn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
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

import com.brarevel.vn.model.Variant

// Hướng dẫn chơi và luật từng kiểu.
@Composable
fun HelpScreen(onBack: () -> Unit) {
    SubScreen(T.tutorial, onBack) {
        Spacer(Modifier.height(8.dp))
        Text(T.howToPlay, color = Color(0xCCFFFFFF), fontSize = 14.sp)
        for (v in Variant.values()) {
            // The when has no else branch and must cover every Variant, so adding a variant will
            // not compile until its rules text is chosen here.
            val rules = when (v) {
                Variant.KLONDIKE -> T.klondikeRules
                Variant.SPIDER -> T.spiderRules
                Variant.FREECELL -> T.freecellRules
            }
            Spacer(Modifier.height(12.dp))
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color(0x22FFFFFF)).padding(16.dp)
            ) {
                Text(variantTitle(v), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // Text keeps the "\n" breaks of the rules.
                Text(rules, color = Color(0xCCFFFFFF), fontSize = 13.sp)
            }
        }
    }
}
