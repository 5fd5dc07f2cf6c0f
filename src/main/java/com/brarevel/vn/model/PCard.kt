/*
 * Pairs a card with whether it lies face up, which defaults to true.
 */
package com.brarevel.vn.model

data class PCard(val card: Card, val faceUp: Boolean = true)
