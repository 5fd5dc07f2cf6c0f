package com.brarevel.vn.model

/** Immutable snapshot of the table. */
data class GameState(
    val variant: Variant,
    val tableau: List<List<PCard>>,
    val foundations: List<List<Card>>,
    val freeCells: List<Card?>,             // empty slots are null
    val stock: List<PCard>,
    val waste: List<PCard>,
    val moves: Int = 0,
    val seed: Long = 0,
    val daily: Boolean = false,
    val won: Boolean = false,
    val suitCount: Int = 1
)
