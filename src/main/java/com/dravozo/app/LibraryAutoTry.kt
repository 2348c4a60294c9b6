package com.dravozo.app

/**
 * Auto-Try (Library) — the PURE, Android-free part: price, timer choices and
 * the slides shown per gender section.
 */
object LibraryAutoTry {

    /** Request price for the fixed-settings path. */
    const val PRICE_USD = 0.039

    /** Allowed timer choices in seconds; anything else falls back to 10. */
    val TIMER_CHOICES = listOf(5, 10, 15)
    fun normalizeTimer(seconds: Int): Int = if (seconds in TIMER_CHOICES) seconds else 10

    data class Slide(val id: String, val name: String, val asset: String)

    /** Short styles first, then long ones, as carousel slides. */
    fun sectionSlides(gender: String): List<Slide> {
        /**
         * Any value other than "women" selects the men's lists.
         */
        val (items, short, long) = if (gender == "women")
            Triple(StyleLibrary.WOMEN, StyleLibrary.SHORT_WOMEN_IDS, StyleLibrary.LONG_WOMEN_IDS)
        else Triple(StyleLibrary.MEN, StyleLibrary.SHORT_MEN_IDS, StyleLibrary.LONG_MEN_IDS)
        /**
         * Ids in neither list are left out, and an id in both appears twice; order within each
         * group follows the library list.
         */
        return (items.filter { it.id in short } + items.filter { it.id in long })
            .map { Slide(it.id, it.name, it.asset) }
    }

}
