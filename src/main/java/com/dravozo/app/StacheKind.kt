package com.dravozo.app

/** The mustache shapes that can be drawn. */
enum class StacheKind { BAND, HANDLEBAR, HORSESHOE, DROPS, PARTED, PATCH }
