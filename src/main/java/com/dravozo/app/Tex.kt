package com.dravozo.app

/** Hair texture. */
enum class Tex { STRAIGHT, WAVY, CURLY, SPIKY }
