/*
 * Holds a fixed catalog of 24 trending hairstyles, 12 for men and 12 for women, and turns each
 * style's face-shape tier into a stable match percentage. Each definition list is paired with a
 * map of one-line descriptions keyed by style id, and both combine into the public GStyle lists.
 * percent places a style in a numeric band chosen by its tier for a face shape, then picks a spot
 * inside that band from the style's position and a salt. bestFor compares these percentages across
 * one audience's list to choose a single recommendation.
 */
package com.dravozo.app

import com.dravozo.app.GalleryCatalog.GStyle
import com.dravozo.app.TryOnCatalog.Group
import com.dravozo.app.TryOnCatalog.HairStyleDef
import com.dravozo.app.TryOnCatalog.Tier

/**
 * 🔥 Trending — Showbiz & Sports hairstyle catalog.
 *
 * Star-inspired looks for Men and Women, built from the regular
 * TryOnCatalog.HairStyleDef / Group / HairParams definitions.
 */
object TrendingCatalog {

    /** Audience-section labels. */
    const val AUDIENCE_MEN = "Men"
    /**
     * forAudience tests for an exact, case-sensitive match with this value; any other spelling
     * gets the men's list.
     */
    const val AUDIENCE_WOMEN = "Women"
    /**
     * Lists Men before Women.
     */
    val AUDIENCES = listOf(AUDIENCE_MEN, AUDIENCE_WOMEN)

    /** Category shared by every Trending style. */
    const val CATEGORY = "🔥 Trending — Showbiz & Sports"

    /**
     * A null, empty or unknown audience falls back to MEN, so this never returns null.
     */
    fun forAudience(audience: String?) =
        if (audience == AUDIENCE_WOMEN) WOMEN else MEN

    // ---- helpers ------------------------------------------------------------

    private fun def(
        id: String,
        name: String,
        group: Group,
        params: HairParams,
        best: Set<String>,
        good: Set<String>,
        avoid: Set<String> = emptySet()
    ) = HairStyleDef(id, name, group, params, best, good, avoid)

    // --- 🔥 Trending — Showbiz & Sports · MEN (12) ---------------------------
    private val MEN_DEFS: List<HairStyleDef> = listOf(
        def("tm01","Striker Fade", Group.MEN, HairParams(sideY=-0.45f, topH=0.10f), setOf("Oval","Square"), setOf("Round","Heart"), setOf("Oblong")),
        def("tm02","Winger Curtains", Group.MEN, HairParams(arch=Arch.FRAME, topH=0.16f, hairline=-0.62f, len=1.30f, fringe=Fringe.CURTAINS, tex=Tex.WAVY), setOf("Oval","Heart","Diamond"), setOf("Square","Round")),
        def("tm03","Red-Carpet Sweep", Group.MEN, HairParams(topH=0.17f, hairline=-0.88f, sideY=0.05f), setOf("Oval","Round","Triangle"), setOf("Diamond","Square"), setOf("Oblong","Rectangle")),
        def("tm04","Midfield Flow", Group.MEN, HairParams(arch=Arch.FRAME, topH=0.16f, len=1.45f, tex=Tex.WAVY), setOf("Oval","Round","Square","Diamond","Rectangle"), setOf("Heart","Oblong","Triangle")),
        def("tm05","Grand-Slam Fringe", Group.MEN, HairParams(topH=0.12f, hairline=-0.65f, fringe=Fringe.TEETH, sideY=-0.20f), setOf("Oblong","Rectangle","Heart","Diamond"), setOf("Oval","Triangle","Square")),
        def("tm06","Box-Office Waves", Group.MEN, HairParams(arch=Arch.FRAME, topH=0.17f, len=1.40f, tex=Tex.WAVY), setOf("Oval","Square","Oblong","Rectangle","Diamond"), setOf("Round","Heart","Triangle")),
        def("tm07","Captain's Side Part", Group.MEN, HairParams(topH=0.13f, sideY=-0.10f), setOf("Oval","Round","Oblong","Rectangle","Diamond"), setOf("Square","Heart","Triangle")),
        def("tm08","Rockstar Shag", Group.MEN, HairParams(arch=Arch.FRAME, topH=0.17f, hairline=-0.64f, len=1.15f, fringe=Fringe.WISPY, tex=Tex.WAVY), setOf("Oval","Square"), setOf("Heart","Triangle"), setOf("Round","Oblong")),
        def("tm09","Premier Ponytail", Group.MEN, HairParams(arch=Arch.UPDO, topH=0.06f, hairline=-0.90f, extra=Extra.PONYTAIL), setOf("Round"), setOf("Oval","Diamond"), setOf("Oblong","Heart")),
        def("tm10","Matinee Curls", Group.MEN, HairParams(arch=Arch.FRAME, topH=0.17f, len=1.25f, tex=Tex.CURLY), setOf("Oval","Square","Oblong","Rectangle","Diamond"), setOf("Round","Heart","Triangle")),
        def("tm11","Golden Boots Crop", Group.MEN, HairParams(topH=0.05f, hairline=-0.80f, sideY=-0.40f, alpha=235), setOf("Oval"), setOf("Heart","Oblong","Diamond"), setOf("Round")),
        def("tm12","Silver-Screen Slick", Group.MEN, HairParams(topH=0.15f, hairline=-0.90f, sideY=0.10f), setOf("Oval","Round","Triangle"), setOf("Diamond","Square"), setOf("Oblong","Rectangle"))
    )

    // --- 🔥 Trending — Showbiz & Sports · WOMEN (12) -------------------------
    private val WOMEN_DEFS: List<HairStyleDef> = listOf(
        def("tw01","Red-Carpet Waves", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.16f, len=1.55f, tex=Tex.WAVY, dir=1), setOf("Oval","Round","Square","Diamond","Rectangle"), setOf("Heart","Oblong","Triangle")),
        def("tw02","Pop-Star Bob", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.13f, len=0.85f), setOf("Oval","Square","Heart","Oblong","Rectangle","Diamond"), setOf("Round"), setOf("Triangle")),
        def("tw03","Silver-Screen Curls", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.17f, len=1.50f, tex=Tex.CURLY), setOf("Oval","Square","Oblong","Rectangle","Diamond"), setOf("Round","Heart","Triangle")),
        def("tw04","Catwalk Layers", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.16f, len=1.45f, tex=Tex.WAVY), setOf("Oval","Round","Square","Diamond","Rectangle"), setOf("Heart","Oblong","Triangle")),
        def("tw05","Premiere Ponytail", Group.WOMEN, HairParams(arch=Arch.UPDO, topH=0.06f, hairline=-0.90f, extra=Extra.PONYTAIL), setOf("Round"), setOf("Oval","Diamond"), setOf("Oblong","Heart")),
        def("tw06","Diva Volume", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.22f, len=1.20f, tex=Tex.WAVY), setOf("Oval","Round","Triangle"), setOf("Diamond","Square"), setOf("Oblong","Rectangle")),
        def("tw07","Cover-Star Curtains", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.16f, hairline=-0.62f, len=1.25f, fringe=Fringe.CURTAINS), setOf("Oblong","Rectangle","Heart","Diamond"), setOf("Oval","Triangle","Square")),
        def("tw08","Trophy Waves", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.16f, len=1.50f, tex=Tex.WAVY), setOf("Oval","Round","Square","Diamond","Rectangle"), setOf("Heart","Oblong","Triangle")),
        def("tw09","Encore Pixie", Group.WOMEN, HairParams(topH=0.12f, hairline=-0.64f, fringe=Fringe.WISPY, sideY=-0.20f), setOf("Oval","Heart"), setOf("Diamond"), setOf("Square","Oblong")),
        def("tw10","Ballad Braids", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.15f, len=1.45f, dir=1, extra=Extra.BRAIDS), setOf("Oval","Round"), setOf("Square","Heart","Diamond","Triangle"), setOf("Oblong")),
        def("tw11","Spotlight Shag", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.17f, hairline=-0.64f, len=1.18f, fringe=Fringe.WISPY, tex=Tex.WAVY), setOf("Oval","Square"), setOf("Heart","Triangle"), setOf("Round","Oblong")),
        def("tw12","Finale Curls", Group.WOMEN, HairParams(arch=Arch.FRAME, topH=0.18f, len=1.45f, tex=Tex.CURLY), setOf("Oval","Square","Oblong","Rectangle","Diamond"), setOf("Round","Heart","Triangle"))
    )

    /** One-line English hair description per style id. */
    private val MEN_FRAGMENTS: Map<String, String> = mapOf(
        "tm01" to "a sharp striker fade, very short tapered sides with a short textured crop on top",
        "tm02" to "medium-long curtain hair parted in the middle, with long flowing lengths past the shoulders",
        "tm03" to "a glamorous red-carpet sweep, medium-length hair brushed back with volume and a glossy finish",
        "tm04" to "long flowing hair swept back, lengths past the shoulders with natural movement",
        "tm05" to "a textured grand-slam fringe falling over the forehead with tapered sides, sporty and neat",
        "tm06" to "long wavy hair with deep natural waves falling over the shoulders",
        "tm07" to "a classic captain's side part, neat tapered sides and a polished combed top",
        "tm08" to "a shaggy rock-star cut with choppy layers and wispy ends at collar length",
        "tm09" to "long hair tied back in a sleek ponytail, smooth at the sides",
        "tm10" to "medium-length natural curls with defined ringlets and soft volume",
        "tm11" to "a very short athletic crop, evenly clipped with clean faded sides",
        "tm12" to "slicked-back medium-length hair with a smooth glossy finish, vintage film-star style"
    )
    /**
     * Must have a key for every id in WOMEN_DEFS, because WOMEN reads it with getValue, which
     * throws NoSuchElementException for a missing key while this object initialises.
     */
    private val WOMEN_FRAGMENTS: Map<String, String> = mapOf(
        "tw01" to "long glamorous red-carpet waves cascading over one shoulder with a deep side part",
        "tw02" to "a sleek chin-length bob with a sharp centre part and pop-star polish",
        "tw03" to "long vintage silver-screen curls with sculpted glossy waves down the back",
        "tw04" to "long layered hair with feathered face-framing layers and runway movement",
        "tw05" to "a high sleek ponytail with long cascading lengths",
        "tw06" to "a voluminous blowout with big bouncy layers and glamorous body",
        "tw07" to "medium-length curtain hair parted in the middle with soft face-framing lengths",
        "tw08" to "long sculpted trophy waves with uniform S-waves over the shoulders",
        "tw09" to "a choppy pixie cut with piecey texture and bold stage style",
        "tw10" to "long hair in a single loose braid draped over one shoulder",
        "tw11" to "a shaggy layered cut with wispy bangs and rock-chic texture at shoulder length",
        "tw12" to "long bouncy curls with big volume and defined spiral ends"
    )

    /** Styles per audience section. */
    val MEN: List<GStyle> = MEN_DEFS.map { GStyle(it, CATEGORY, MEN_FRAGMENTS.getValue(it.id), false) }
    /**
     * Declared after the definition lists and description maps it reads, so those are already set
     * when this runs; each style keeps its definition's position, which percent uses as the index.
     */
    val WOMEN: List<GStyle> = WOMEN_DEFS.map { GStyle(it, CATEGORY, WOMEN_FRAGMENTS.getValue(it.id), false) }

    /** All Trending defs/styles. */
    val ALL_DEFS: List<HairStyleDef> = MEN_DEFS + WOMEN_DEFS
    /**
     * Men come first, then women. Ids begin with "tm" or "tw", so no id appears twice and
     * styleById finds at most one match.
     */
    val ALL: List<GStyle> = MEN + WOMEN

    /** Trending style for an id, or null. */
    fun styleById(id: String?): GStyle? = id?.let { ALL.firstOrNull { g -> g.def.id == it } }

    /**
     * A null id gives false, because styleById returns null for null before searching.
     */
    fun isTrending(id: String?): Boolean = styleById(id) != null

    // ---- face-shape percentage ----------------------------------------------

    /** Deterministic percentage within [lo, hi] derived from the style index and seed. */
    private fun bandPercent(i: Int, salt: Int, lo: Int, hi: Int): Int {
        // Number of whole values in the inclusive band, for example 93..99 gives 7.
        val span = hi - lo + 1
        // Mixes the index, salt and lower bound into one number. With i=0, salt=12, lo=93 and span
        // 7: 123 + 361 + 1209 = 1693, and 1693 % 7 = 6.
        val offset = ((i + 3) * 41 + (salt + 7) * 19 + lo * 13) % span
        // Adding span and taking the remainder again keeps the result in [lo, hi] even if offset
        // were negative. Continuing the example, 93 + 6 = 99.
        return lo + ((offset % span) + span) % span
    }

    /**
     * Gives the same result every time for the same style and shape, so shown percentages don't
     * change between screens.
     */
    fun percent(style: GStyle, shape: String): Int {
        // Any group other than MEN is looked up in the women's list.
        val section = if (style.def.group == Group.MEN) MEN else WOMEN
        // A style not found in its section, such as one from another catalog, gets index 0 instead
        // of -1.
        val index = section.indexOfFirst { it.def.id == style.def.id }.coerceAtLeast(0)
        // The salt is the style name's length plus the shape's position in TryOnCatalog.SHAPES. A
        // shape not in that list adds 0, the same as the first shape.
        val salt = style.def.name.length + TryOnCatalog.SHAPES.indexOf(shape).coerceAtLeast(0)
        // The four bands don't overlap, so a higher tier always scores above a lower one; the
        // formula only orders styles inside one tier.
        return when (TryOnCatalog.tierOf(style.def.best, style.def.good, style.def.avoid, shape)) {
            // Best matches score from 93 to 99.
            Tier.BEST -> bandPercent(index, salt, 93, 99)
            // Good matches score from 80 to 92.
            Tier.GOOD -> bandPercent(index, salt, 80, 92)
            // OK matches score from 66 to 79.
            Tier.OK -> bandPercent(index, salt, 66, 79)
            // Avoid matches score from 40 to 65.
            Tier.AVOID -> bandPercent(index, salt, 40, 65)
        }
    }

    /** Highest-percent Trending style for a face shape within one audience section;
     *  on a tie the earlier style wins. */
    fun bestFor(audience: String?, shape: String): GStyle {
        // first() throws on an empty list; both sections have 12 styles here.
        val section = forAudience(audience)
        return section.drop(1).fold(section.first()) { currentBest, style ->
            val bestPercent = percent(currentBest, shape)
            // Score of the candidate being compared against the leader.
            val stylePercent = percent(style, shape)
            // Uses >= so an equal score keeps the earlier style, which makes the first tied style
            // in list order the winner.
            if (bestPercent >= stylePercent) {
                // The leader stays when it scores at least as high as the candidate.
                currentBest
            } else {
                // A strictly higher score replaces the leader, so a style in a better tier beats
                // any style in a lower tier.
                style
            }
        }
    }
}
