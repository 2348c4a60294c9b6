package com.dravozo.app

// ---------------------------------------------------------------------------
// HairParams — the full parameterized hairstyle model shared by every screen.
// ---------------------------------------------------------------------------
data class HairParams(
    val arch: Arch = Arch.TOP,
    val topH: Float = 0.14f,      // top-mass height above hairline
    val topW: Float = 1.0f,       // top-mass width multiplier
    val hairline: Float = -0.74f, // hairline height
    val fringe: Fringe = Fringe.NONE,
    val tex: Tex = Tex.STRAIGHT,
    val sideY: Float = 0.0f,      // side mass top offset from hairline
    val sideX: Float = 1.0f,      // side mass width multiplier
    val len: Float = 1.2f,        // side drop length
    val dir: Int = 0,             // side direction
    val extra: Extra = Extra.NONE,
    val extraScale: Float = 1.0f, // size of the extra element
    val ponyLow: Boolean = false, // ponytail — pushed to neck
    val flat: Boolean = false,    // curls — flatten hair to sides/back
    val slant: Float = 0.0f,      // asymmetric cap — forehead→one-ear diagonal
    val beads: Boolean = false,   // braids — beads at the pigtail ends
    val flower: Boolean = false,  // braids — flower near hairline
    val alpha: Int = 255,         // style opacity
)
