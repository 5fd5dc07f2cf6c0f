package com.brarevel.vn.model

/** A pile on the table, expressed in UI/engine terms. */
sealed class PileRef {
    /**
     * Stock and waste are single piles. The other kinds take an index.
     */
    object Waste : PileRef()
    object Stock : PileRef()
    data class Tableau(val index: Int) : PileRef()
    data class FreeCell(val index: Int) : PileRef()
    data class Foundation(val index: Int) : PileRef()
}
