/*
 * Converts a GameState to a JSON string and back for the saved game. Cards become "SUIT:rank"
 * tokens, and tableau, stock and waste cards also carry a ":1" or ":0" face-up flag. Empty free
 * cells become empty strings. decode rebuilds the state from these tokens and returns null when
 * any required field or token fails to parse.
 */
package com.brarevel.vn.model

import org.json.JSONArray
import org.json.JSONObject

/** Saved-game serialisation. Stores each card as a "SUIT:rank" token. */
object Codec {
    private fun encCard(c: Card) = "${c.suit.name}:${c.rank}"
    /**
     * Returns null for a null token, a wrong part count, an unknown suit name or a rank outside
     * 1..13.
     */
    private fun decCard(s: String?): Card? {
        if (s == null) return null
        val p = s.split(":")
        if (p.size != 2) return null
        val suit = runCatching { Suit.valueOf(p[0]) }.getOrNull() ?: return null
        val rank = p[1].toIntOrNull() ?: return null
        if (rank !in 1..13) return null
        return Card(suit, rank)
    }
    private fun encP(p: PCard) = "${encCard(p.card)}:${if (p.faceUp) 1 else 0}"
    private fun decP(s: String?): PCard? {
        if (s == null) return null
        val p = s.split(":")
        if (p.size != 3) return null
        // Rejoins the first two parts so that card validation stays in decCard. For example,
        // "HEARTS:10:1" gives a face-up ten of hearts.
        val c = decCard("${p[0]}:${p[1]}") ?: return null
        return PCard(c, p[2] == "1")
    }

    private fun arr(list: List<PCard>): JSONArray = JSONArray().apply {
        list.forEach { put(encP(it)) }
    }

    fun encode(s: GameState): String {
        val root = JSONObject()
        root.put("variant", s.variant.name)
        root.put("moves", s.moves)
        root.put("seed", s.seed)
        root.put("daily", s.daily)
        root.put("won", s.won)
        root.put("suits", s.suitCount)

        val tab = JSONArray()
        s.tableau.forEach { tab.put(arr(it)) }
        root.put("tableau", tab)

        val fnd = JSONArray()
        s.foundations.forEach { f ->
            val a = JSONArray()
            f.forEach { a.put(encCard(it)) }
            fnd.put(a)
        }
        root.put("foundations", fnd)

        val cells = JSONArray()
        // Null slots are kept as "" so that slot positions survive the round trip.
        s.freeCells.forEach { cells.put(if (it == null) "" else encCard(it)) }
        root.put("freeCells", cells)

        root.put("stock", arr(s.stock))
        root.put("waste", arr(s.waste))
        return root.toString()
    }

    /**
     * Each return null inside the map lambdas exits decode itself. runCatching turns JSON
     * exceptions, such as a missing array, into null.
     */
    fun decode(json: String): GameState? = runCatching {
        val root = JSONObject(json)
        val variant = runCatching { Variant.valueOf(root.getString("variant")) }.getOrNull() ?: return null

        val tab = root.getJSONArray("tableau").let { a ->
            (0 until a.length()).map { i ->
                val col = a.getJSONArray(i)
                (0 until col.length()).map { k -> decP(col.optString(k, null)) ?: return null }
            }
        }
        val fnd = root.getJSONArray("foundations").let { a ->
            (0 until a.length()).map { i ->
                val arr = a.getJSONArray(i)
                (0 until arr.length()).map { k -> decCard(arr.optString(k, null)) ?: return null }
            }
        }
        // Unlike the other piles, an unreadable free-cell token becomes an empty slot instead of
        // failing the decode.
        val cells = root.getJSONArray("freeCells").let { a ->
            (0 until a.length()).map { decCard(a.optString(it, "").ifEmpty { null }) }
        }
        val stock = root.getJSONArray("stock").let { a ->
            (0 until a.length()).map { decP(a.optString(it, null)) ?: return null }
        }
        val waste = root.getJSONArray("waste").let { a ->
            (0 until a.length()).map { decP(a.optString(it, null)) ?: return null }
        }
        // Scalar fields fall back to defaults when absent, so only the variant and the pile arrays
        // are required.
        GameState(
            variant, tab, fnd, cells, stock, waste,
            moves = root.optInt("moves", 0),
            seed = root.optLong("seed", 0),
            daily = root.optBoolean("daily", false),
            won = root.optBoolean("won", false),
            suitCount = root.optInt("suits", 1)
        )
    }.getOrNull()
}
