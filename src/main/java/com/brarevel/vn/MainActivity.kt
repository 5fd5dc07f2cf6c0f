/*
 * Hosts the Compose UI. The activity sets its content to SolitaireApp, which gets the
 * GameViewModel, applies the big-text font scale and the theme, and hands off to AppRoot. AppRoot
 * switches screens by a remembered string, and every screen exits back to home. Leaving the game,
 * by system back or its own callback, saves first. Starting a deal from home calls the view model
 * before switching to the game screen.
 */
package com.brarevel.vn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brarevel.vn.ui.AppTheme
import com.brarevel.vn.ui.GameScreen
import com.brarevel.vn.ui.HomeScreen
import com.brarevel.vn.ui.HelpScreen
import com.brarevel.vn.ui.StatsScreen
import com.brarevel.vn.ui.SettingsScreen
import com.brarevel.vn.ui.TableDeep

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SolitaireApp() }
    }
}

@Composable
fun SolitaireApp() {
    // viewModel() returns the activity-scoped instance, so the game survives recomposition and
    // configuration changes.
    val vm: GameViewModel = viewModel()
    // Big text grows every sp size through the font scale.
    val density = LocalDensity.current
    // With a font scale of 1.0, big text gives 1.3, so a 16sp label renders like 20.8sp.
    val scaled = if (vm.bigText) Density(density.density, density.fontScale * 1.3f) else density
    CompositionLocalProvider(LocalDensity provides scaled) {
        AppTheme { AppRoot(vm) }
    }
}

@Composable
fun AppRoot(vm: GameViewModel) {
    // Plain remember does not survive activity recreation, so the app returns to home while the
    // game stays in the view model.
    var screen by remember { mutableStateOf("home") }
    // Back is off on home, so system back leaves the app from there.
    BackHandler(enabled = screen != "home") {
        vm.saveNow()
        screen = "home"
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(TableDeep)
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // onContinue only switches screens and relies on the state already held by the view model;
        // an unknown name renders nothing.
        when (screen) {
            "game" -> GameScreen(vm) { vm.saveNow(); screen = "home" }
            "stats" -> StatsScreen(vm) { screen = "home" }
            "help" -> HelpScreen { screen = "home" }
            "settings" -> SettingsScreen(vm) { screen = "home" }
            "home" -> HomeScreen(
                vm = vm,
                onPlay = { variant -> vm.start(variant); screen = "game" },
                onContinue = { screen = "game" },
                onDaily = { vm.startDaily(); screen = "game" },
                onStats = { screen = "stats" },
                onSettings = { screen = "settings" },
                onHelp = { screen = "help" },
            )
            else -> {}
        }
    }
}
