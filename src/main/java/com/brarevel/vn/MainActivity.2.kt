package com.brarevel.vn

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.brarevel.vn.ui.GameScreen
import com.brarevel.vn.ui.HomeScreen
import com.brarevel.vn.ui.HelpScreen
import com.brarevel.vn.ui.StatsScreen
import com.brarevel.vn.ui.SettingsScreen
import com.brarevel.vn.ui.tableDeep

@Composable
fun AppRoot(vm: GameViewModel) {
    // Held with remember, not rememberSaveable, so the route falls back to "home" when the
    // activity is recreated.
    var screen by remember { mutableStateOf("home") }
    // Disabled on home so back leaves the app; elsewhere it saves first, like the game screen's
    // exit.
    BackHandler(enabled = screen != "home") {
        vm.saveNow()
        screen = "home"
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(tableDeep)
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Resume only switches screens and keeps whatever game the view model already holds, while
        // play and daily start a new one first.
        when (screen) {
            "game" -> GameScreen(vm) { vm.saveNow(); screen = "home" }
            "stats" -> StatsScreen(vm) { screen = "home" }
            "help" -> HelpScreen { screen = "home" }
            "settings" -> SettingsScreen(vm) { screen = "home" }
            "home" -> HomeScreen(
                vm = vm,
                onPlay = { variant -> vm.start(variant); screen = "game" },
                onResume = { screen = "game" },
                onDaily = { vm.startDaily(); screen = "game" },
                onStats = { screen = "stats" },
                onSettings = { screen = "settings" },
                onHelp = { screen = "help" },
            )
            else -> {}
        }
    }
}
