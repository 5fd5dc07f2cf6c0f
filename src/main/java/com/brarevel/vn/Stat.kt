/*
 * Immutable data class of four Int counters, compared by value, with no checks on their ranges.
 */
package com.brarevel.vn

data class Stat(val played: Int, val won: Int, val streak: Int, val best: Int)
