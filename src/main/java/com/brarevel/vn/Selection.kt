/*
 * Immutable value pairing a PileRef with an Int index, compared by value as a data class.
 */
package com.brarevel.vn

import com.brarevel.vn.model.PileRef

data class Selection(val pile: PileRef, val index: Int)
