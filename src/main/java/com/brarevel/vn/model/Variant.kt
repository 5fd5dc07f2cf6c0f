package com.brarevel.vn.model

/**
 * Solitaire variants.
 *  - KLONDIKE  : draw 1/3, build foundations A→K, kings onto empty tableau.
 *  - SPIDER    : build K→A same-suit runs to clear them from the board.
 *  - FREECELL  : 4 free cells, 4 foundations A→K, all cards face-up.
 */
enum class Variant { KLONDIKE, SPIDER, FREECELL }
