package com.dravozo.app

import com.dravozo.app.SalonSuggestions.HairSuggestion
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

/**
 * Auto-Try: a shape-ranked queue of hairstyle suggestions walked through one
 * at a time. Pure logic object, no UI, so the queue construction is testable.
 *
 * Men uses [SalonSuggestions] (legacy names + MEN groups + men's trending),
 * Women uses the gallery (women's gallery, then women's trending), Young uses
 * the gallery's kids styles.
 */
object AutoTry {

    /** Selectable audiences; MEN is the fallback for unknown prefs. */
    enum class Audience(val label: String, val prefValue: String) {
        MEN("Men", "men"),
        WOMEN("Women", "women"),
        // The gallery's kids styles.
        YOUNG("Young", "young");

        companion object {
            /**
             * A null or unknown stored value gives MEN.
             */
            fun fromPref(value: String?): Audience =
                values().firstOrNull { it.prefValue == value } ?: MEN
        }
    }

    /** Hair-length filter for the whole queue; ALL is the fallback for unknown prefs. */
    enum class LengthFilter(val label: String, val prefValue: String) {
        ALL("All styles", "all"),
        LONG("Long hair only", "long"),
        SHORT("Short & Normal", "short");

        companion object {
            /**
             * A null or unknown stored value gives ALL.
             */
            fun fromPref(value: String?): LengthFilter =
                values().firstOrNull { it.prefValue == value } ?: ALL
        }
    }

    /**
     * Length bucket for the length filter. Gallery styles classify by
     * category or length keywords in their fragment; legacy styles classify
     * from their hair params and name.
     */
    enum class HairLength { LONG, SHORT_NORMAL }

    fun lengthOf(s: HairSuggestion): HairLength {
        val g = s.gallery
        return if (g != null) {
            if (isLongGallery(g)) HairLength.LONG else HairLength.SHORT_NORMAL
        } else {
            if (isLongLegacy(s.def)) HairLength.LONG else HairLength.SHORT_NORMAL
        }
    }

    private fun isLongLegacy(def: TryOnCatalog.HairStyleDef): Boolean {
        val p = def.params
        // The name is lowercased so the keyword checks below ignore case.
        val n = def.name.lowercase()
        return p.extra == Extra.PONYTAIL || p.extra == Extra.PIGTAILS ||
            p.extra == Extra.BRAIDS || p.extra == Extra.DREADS ||
            (p.arch == Arch.FRAME && p.len >= 1.3f) ||
            (p.arch == Arch.TOP && p.sideY >= 0.4f) ||
            // Names that imply long hair.
            "long" in n || "shoulder-length" in n || "mullet" in n ||
                "wolf" in n || "man bun" in n || "top knot" in n
    }

    private fun isLongGallery(s: GalleryCatalog.GStyle): Boolean {
        // This category check is exact and case-sensitive, unlike the fragment check below.
        if (s.category == "Long") return true
        val f = s.fragment.lowercase()
        // The trailing space in "long " only matches "long" followed by another word, so "longer"
        // does not count, and neither does "long" at the very end of the fragment.
        return listOf(
            "long ", "waist-length", "extra-long", "past the shoulders", "over the shoulders",
            "over one shoulder", "down the back", "cascading", "ponytail",
        ).any { it in f }
    }

    /** The audience queue narrowed by the length filter; queue order is preserved. */
    fun queue(
        audience: Audience,
        shape: String?,
        filter: LengthFilter,
    ): List<HairSuggestion> {
        // Filtering runs after the queue is built, so ranking is kept; the result can be empty
        // when nothing matches.
        val q = queue(audience, shape)
        return when (filter) {
            LengthFilter.ALL -> q
            LengthFilter.LONG -> q.filter { lengthOf(it) == HairLength.LONG }
            LengthFilter.SHORT -> q.filter { lengthOf(it) == HairLength.SHORT_NORMAL }
        }
    }

    // -----------------------------------------------------------------
    // Queue construction, one builder per audience (pure + shape-ranked).
    // Unknown or missing shapes fall back to "Oval".
    // -----------------------------------------------------------------

    fun queue(audience: Audience, shape: String?): List<HairSuggestion> {
        // A null shape, or a name not in TryOnCatalog.SHAPES, is ranked as "Oval".
        val s = if (shape != null && shape in TryOnCatalog.SHAPES) shape else "Oval"
        return when (audience) {
            Audience.MEN -> menQueue(s)
            Audience.WOMEN -> womenQueue(s)
            Audience.YOUNG -> youngQueue(s)
        }
    }

    /**
     * Men: the non-gallery suggestions for the shape first, then the rest of
     * the MEN catalog, then men's trending.
     */
    private fun menQueue(shape: String): List<HairSuggestion> {
        val head = SalonSuggestions.hairstyles(shape).filter { !it.isGallery }
        // The pool drops the head ids so that catalog styles already suggested for the shape are
        // not queued a second time.
        val headIds = head.map { it.id }.toSet()
        val pool = TryOnCatalog.Group.values()
            .flatMap { TryOnCatalog.hairStyles(it) }
            .filter { it.id !in headIds }
            .map { HairSuggestion(it, null, TryOnCatalog.hairPercent(it, shape)) }
        val trending = TrendingCatalog.MEN.map {
            HairSuggestion(it.def, it, TrendingCatalog.percent(it, shape))
        }
        // Trending comes last and is not checked against the head ids.
        return head + pool + trending
    }

    /** Number of catalog styles available to an audience. */
    fun catalogSize(audience: Audience): Int = when (audience) {
        Audience.MEN -> TryOnCatalog.Group.values().sumOf { TryOnCatalog.hairStyles(it).size } + TrendingCatalog.MEN.size
        Audience.WOMEN -> GalleryCatalog.WOMEN.size + TrendingCatalog.WOMEN.size
        Audience.YOUNG -> GalleryCatalog.KIDS.size
    }

    /**
     * Women: the gallery suggestions for the shape first, then the remaining
     * women's gallery, then women's trending.
     */
    private fun womenQueue(shape: String): List<HairSuggestion> {
        val head = SalonSuggestions.hairstyles(shape).filter { it.isGallery }
        // Same exclusion as the men queue: the remaining women's gallery skips ids already in the
        // head.
        val headIds = head.map { it.id }.toSet()
        val pool = GalleryCatalog.WOMEN
            .filter { it.def.id !in headIds }
            .map { HairSuggestion(it.def, it, GalleryCatalog.percent(it, shape)) }
        val trending = TrendingCatalog.WOMEN.map {
            HairSuggestion(it.def, it, TrendingCatalog.percent(it, shape))
        }
        return head + pool + trending
    }

    /**
     * Young: the best 8 kids styles by score (at most one per gallery
     * category while possible), then the rest of the kids gallery.
     */
    private fun youngQueue(shape: String): List<HairSuggestion> {
        val kids = GalleryCatalog.KIDS.map {
            HairSuggestion(it.def, it, GalleryCatalog.percent(it, shape))
        }
        // Ties on percent are broken by id, so the head order is stable for equal scores.
        val ranked = kids.sortedWith(compareByDescending<HairSuggestion> { it.percent }.thenBy { it.id })
        val head = ArrayList<HairSuggestion>(8)
        val seen = HashSet<String>()
        // First pass: one entry per category.
        for (s in ranked) {
            if (head.size >= 8) break
            // Entries with no gallery or no category give null here and are never skipped; an
            // entry is skipped only when its category was already added to seen, so this pass can
            // end with fewer than 8.
            if (s.gallery?.category?.let { seen.add(it) } == false) continue
            head.add(s)
        }
        // Second pass: fill the remaining head slots by score.
        for (s in ranked) {
            if (head.size >= 8) break
            // The first pass has already placed some of these entries, so the membership check
            // stops them from being added twice.
            if (s !in head) head.add(s)
        }
        // The kids pool keeps gallery order and drops the head entries by id, so no style appears
        // twice in the young queue.
        val headIds = head.map { it.id }.toSet()
        val pool = GalleryCatalog.KIDS
            .filter { it.def.id !in headIds }
            .map { HairSuggestion(it.def, it, GalleryCatalog.percent(it, shape)) }
        return head + pool
    }

    /** Prompt line for a suggestion. */
    fun promptFor(s: HairSuggestion): String? = AiCamSuggestions.promptFor(s)

    /**
     * Dedup key for sessions: gallery styles key by their category (or name),
     * legacy styles by their hair family.
     */
    fun familyKey(s: HairSuggestion): String =
        if (s.isGallery) "gallery:" + (s.gallery?.category ?: s.name)
        else "legacy:" + AiPrompts.hairFamily(s.def)

    /** "Style N · ≈$X.XX so far" at the default per-Style cost. */
    fun counterText(styleNumber: Int): String = counterText(styleNumber, UNIT_USD)

    /** Session counter at a given per-Style cost. */
    fun counterText(styleNumber: Int, unitUsd: Double): String =
        "Style ${styleNumber.coerceAtLeast(0)} · ≈\$" +
            String.format(Locale.US, "%.2f", styleNumber.coerceAtLeast(0) * unitUsd) + " so far"

    /** The user-idea pseudo-suggestion. */
    fun ideaSuggestion(): HairSuggestion = HairSuggestion(
        TryOnCatalog.HairStyleDef(
            IDEA_ID, "✍️ My Idea", TryOnCatalog.Group.MEN, HairParams(),
            emptySet(), emptySet(), emptySet(),
        ),
        null,
        100,
    )

    /**
     * This id marks the user-idea entry built by ideaSuggestion, which always has percent 100.
     */
    const val IDEA_ID = "my-idea"

    // Rough per-Style cost estimate in USD.
    const val UNIT_USD = 0.04

    const val PREF_AUDIENCE = "autotry_audience"
    const val PREF_LENGTH = "autotry_length"
}
