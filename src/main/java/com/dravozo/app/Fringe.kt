package com.dravozo.app

/** Bangs / fringe options. */
enum class Fringe { NONE, STRAIGHT, SIDE, CURTAINS, WISPY, TEETH }
