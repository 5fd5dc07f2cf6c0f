/*
 * Persists settings, one saved game and per-variant statistics in a single private
 * SharedPreferences file, and every setter writes asynchronously with apply. Statistics keys join
 * a prefix with the variant string v, so each variant keeps separate played, won, streak and best
 * counters.
 */
package com.brarevel.vn.data

import android.content.Context
import android.content.SharedPreferences

/** Saved game + statistics. */
class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("solitaire_trio", Context.MODE_PRIVATE)

    var draw3: Boolean
        get() = sp.getBoolean("draw3", false)
        set(v) = sp.edit().putBoolean("draw3", v).apply()

    var suitCount: Int
        get() = sp.getInt("suits", 1)
        set(v) = sp.edit().putInt("suits", v).apply()

    var bigText: Boolean
        get() = sp.getBoolean("bigText", false)
        set(v) = sp.edit().putBoolean("bigText", v).apply()

    // ---- saved game ----
    fun saveGame(json: String, seconds: Int) {
        // Game JSON and its elapsed time are written in one edit, so both are saved together.
        sp.edit().putString("game", json).putInt("gameTime", seconds).apply()
    }
    fun loadGameJson(): String? = sp.getString("game", null)
    fun loadGameTime(): Int = sp.getInt("gameTime", 0)
    fun clearGame() { sp.edit().remove("game").remove("gameTime").apply() }

    // ---- statistics ----
    fun played(v: String) = sp.getInt("played_$v", 0)
    fun won(v: String) = sp.getInt("won_$v", 0)
    fun streak(v: String) = sp.getInt("streak_$v", 0)
    fun best(v: String) = sp.getInt("best_$v", 0) // seconds, 0 = none

    fun addPlayed(v: String) {
        sp.edit().putInt("played_$v", played(v) + 1).apply()
    }

    /**
     * Adds one to both wins and streak, while only resetStreak sets the streak back to zero.
     */
    fun recordWin(v: String, seconds: Int) {
        val e = sp.edit()
        e.putInt("won_$v", won(v) + 1)
        e.putInt("streak_$v", streak(v) + 1)
        val b = best(v)
        // With best 0, any time is stored. With best 120 and seconds 95, 95 is stored. Seconds 0
        // never replaces an existing best.
        if (b == 0 || (seconds > 0 && seconds < b)) e.putInt("best_$v", seconds)
        e.apply()
    }

    fun resetStreak(v: String) {
        sp.edit().putInt("streak_$v", 0).apply()
    }
}
