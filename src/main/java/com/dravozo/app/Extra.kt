package com.dravozo.app

/** Optional hair extras. */
enum class Extra { NONE, BUN, BUNS2, PONYTAIL, PIGTAILS, BRAIDS, DREADS }
