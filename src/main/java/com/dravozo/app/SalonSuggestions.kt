package com.dravozo.app

/**
 * Ranked suggestion rows for a face shape: hairstyles, beards and mustaches,
 * each ordered by match percent with a stable tie-break.
 */
object SalonSuggestions {

    /** Suggestions per row. */
    const val ROW_LIMIT = 8

    /** One hairstyle suggestion: the underlying def plus its match percent. */
    data class HairSuggestion(
        val def: TryOnCatalog.HairStyleDef,
        /** The library style this came from, or null for the built-in catalog. */
        val gallery: GalleryCatalog.GStyle?,
        val percent: Int,
    ) {
        val id: String get() = def.id
        val name: String get() = def.name
        /** True when this is a gallery (library) style rather than a built-in. */
        val isGallery: Boolean get() = gallery != null
    }

    /**
     * Who a style is meant for, used as a tie-breaker after the match percent:
     * adults before teens before kids, men's before women's within each band.
     */
    private fun audienceRank(g: TryOnCatalog.Group): Int = when (g) {
        TryOnCatalog.Group.MEN -> 0
        TryOnCatalog.Group.WOMEN -> 1
        TryOnCatalog.Group.TEEN_BOYS -> 2
        TryOnCatalog.Group.TEEN_GIRLS -> 3
        TryOnCatalog.Group.KIDS_BOYS -> 4
        TryOnCatalog.Group.KIDS_GIRLS -> 5
    }

    /**
     * Every built-in and gallery hairstyle, ranked by how well it suits the
     * face shape, then by audience, then by id.
     */
    fun rankedPool(shape: String): List<HairSuggestion> {
        val builtIn = TryOnCatalog.Group.values().flatMap { TryOnCatalog.hairStyles(it) }
            .map { HairSuggestion(it, null, TryOnCatalog.hairPercent(it, shape)) }
        val gallery = GalleryCatalog.WOMEN.map {
            HairSuggestion(it.def, it, GalleryCatalog.percent(it, shape))
        }
        return (builtIn + gallery).sortedWith(
            compareByDescending<HairSuggestion> { it.percent }
                .thenBy { audienceRank(it.def.group) }
                .thenBy { it.id } // tie-break on id for a stable order
        )
    }

    /**
     * The top [limit] hairstyles for a face shape: at most one gallery style
     * per category, topped up from the rest of the pool, and with at least two
     * long styles where the pool allows.
     */
    fun hairstyles(shape: String, limit: Int = ROW_LIMIT): List<HairSuggestion> {
        // A negative limit would make the ArrayList constructor below throw, so zero or less
        // returns an empty row instead.
        if (limit <= 0) return emptyList()
        val ranked = rankedPool(shape)
        // Take by score, at most one gallery style per category
        // (built-in styles have no category and aren't limited).
        val picked = ArrayList<HairSuggestion>(limit)
        // Built-ins, and gallery styles with no category, always pass. A gallery style is refused
        // only when a picked gallery style already has its category.
        fun mayTake(h: HairSuggestion) =
            h.gallery?.category?.let { it !in picked.map { p -> p.gallery?.category }.toSet() } ?: true
        // This first pass skips refused gallery styles. The fill below may still add them, so a
        // short row can end up with two styles from one category.
        ranked.forEach { h -> if (picked.size < limit && mayTake(h)) picked += h }
        // Fill any remaining slots from the pool in rank order.
        if (picked.size < limit) ranked.forEach { h ->
            if (picked.size < limit && h !in picked) picked += h
        }

        // Balance by length: when a row of four or more has fewer than two long
        // styles, swap the last built-in non-long styles (never the first slot)
        // for the best long ones not already picked, then re-sort the row.
        run {
            if (picked.size < 4 || picked.count { it.isLong } >= 2) return@run
            val have = picked.map { it.id }.toSet()
            val rankOf = ranked.withIndex().associate { it.value.id to it.index }
            val longsLeft = ranked.filter { it.id !in have && it.isLong }.listIterator()
            fun nextLong(): HairSuggestion? = if (longsLeft.hasNext()) longsLeft.next() else null
            fun takeLong(): Boolean {
                val long = nextLong() ?: return false
                // This searches from the end, so the lowest-ranked eligible slot goes first. Slot
                // 0 and gallery picks are never replaced. With no eligible slot, the balancing
                // stops.
                val at = picked.indices.lastOrNull {
                    it != 0 && picked[it].gallery == null && !picked[it].isLong
                } ?: return false
                picked[at] = long
                return true
            }
            // Each swap adds one long style and removes a non-long one. The loop ends when there
            // are two long styles, no long styles are left or no slot is eligible. For example, an
            // 8-style row with one long style replaces its last built-in non-long style once.
            while (picked.count { it.isLong } < 2 && takeLong()) { /* until there are two */ }
            // Swapped-in styles can score below those they displaced, so the row is sorted again.
            // Ties keep their order in the pool.
            picked.sortWith(compareByDescending<HairSuggestion> { it.percent }
                .thenBy { rankOf[it.id] ?: Int.MAX_VALUE })
        }
        return picked
    }

    /** True when [AutoTry] rates the style as long. */
    private val HairSuggestion.isLong: Boolean
        get() = AutoTry.lengthOf(this) == AutoTry.HairLength.LONG

    /** Top beards for a face shape, ranked by match percent. */
    fun beards(shape: String, limit: Int = ROW_LIMIT): List<Pair<TryOnCatalog.BeardDef, Int>> =
        TryOnCatalog.BEARDS.filter { it.id != "none" }
            .map { it to TryOnCatalog.beardPercent(it, shape) }
            .sortedWith(compareByDescending<Pair<TryOnCatalog.BeardDef, Int>> { it.second }
                .thenBy { it.first.id }) // tie-break on id
            .take(limit)

    /** Top mustaches for a face shape, ranked the same way. */
    fun mustaches(shape: String, limit: Int = ROW_LIMIT): List<Pair<TryOnCatalog.StacheDef, Int>> =
        TryOnCatalog.STACHES.filter { it.id != "none" }
            .map { it to TryOnCatalog.stachePercent(it, shape) }
            .sortedWith(compareByDescending<Pair<TryOnCatalog.StacheDef, Int>> { it.second }
                .thenBy { it.first.id }) // tie-break on id
            .take(limit)
}
