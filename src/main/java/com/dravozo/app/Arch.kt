package com.dravozo.app

/** Hair silhouette: a top mass, hair framing the face, hair worn up, or a rounded cloud. */
enum class Arch { TOP, FRAME, UPDO, CLOUD }
