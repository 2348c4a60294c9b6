/*
 * Joins the try-on gallery definitions for women and kids with a category and a one-line cut
 * description, then offers lookups and a face-shape match score over the joined lists. The WOMEN
 * and KIDS lists are built once, when the object is first touched, by looking up each gallery
 * definition's id in the private meta tables; browsing then filters those lists by category
 * string, and id lookup searches them before deferring to TrendingCatalog. Scoring takes a style
 * and a shape name, asks TryOnCatalog.tierOf for a tier from the style's best/good/avoid data, and
 * maps that tier to a fixed percentage band. Within the band, a value is picked from the style's
 * position in its list and a seed built from the shape. The bestWomen and bestKids helpers run
 * that score over a whole list to choose one style per shape.
 */
package com.dravozo.app

/**
 * Per-category hairstyle galleries for Women and Kids.
 *
 * Every style carries a [GStyle.fragment] — a precise one-line description of the cut.
 */
object GalleryCatalog {

    /**
     * One gallery entry: the shared definition plus the category string used by womenIn/kidsIn and
     * the text fragment; kids selects which list percent searches for the style's index, so a
     * style whose kids flag does not match the list it came from scores as if it were at index 0.
     */
    data class GStyle(val def: TryOnCatalog.HairStyleDef, val category: String, val fragment: String, val kids: Boolean)

    /** Women's categories, in browse order (each holds 15 styles). */
    val WOMEN_CATEGORIES = listOf("Long", "Short", "Bob", "Braids", "Curly", "Wavy", "Updo & Ponytail", "Wedding & Party")
    /** Kids' categories, in browse order (each holds 15 styles). */
    val KIDS_CATEGORIES = listOf("Girls' Braids", "Girls' Cuts", "Boys' Cuts", "Teen Styles")

    /** Domain framing for kids' portraits; it explicitly demands full clothing. */
    const val KIDS_WHOLESOME = "wholesome, age-appropriate portrait of a fully clothed child, family-photo style"

    /**
     * Every Women style by id (gw001..gw120): category + an exact one-line fragment describing
     * the cut. Categories: Long, Short, Bob, Braids, Curly, Wavy, Updo & Ponytail, Wedding & Party.
     */
    private val WOMEN_META: Map<String, Pair<String, String>> = mapOf(
        "gw001" to ("Long" to "waist-length sleek straight hair with a centre part, smooth and glossy"),
        "gw002" to ("Long" to "long straight hair with soft curtain bangs and a middle part"),
        "gw003" to ("Long" to "long layered hair with face-framing layers and a soft natural finish"),
        "gw004" to ("Long" to "a butterfly haircut with feathered face-framing layers and curtain bangs, bouncy and voluminous"),
        "gw005" to ("Long" to "long shaggy layered hair with choppy ends and wispy bangs"),
        "gw006" to ("Long" to "long straight hair with a full blunt fringe across the forehead"),
        "gw007" to ("Long" to "long hair with a sweeping side fringe and a deep side part"),
        "gw008" to ("Long" to "extra-long hair reaching the hips, sleek and straight with a centre part"),
        "gw009" to ("Long" to "long sleek hair in a sharp middle part with a smooth glass finish"),
        "gw010" to ("Long" to "long hair in a deep side part with the lengths swept across one shoulder"),
        "gw011" to ("Long" to "long feathered layers flicking outward at the ends, soft and airy"),
        "gw012" to ("Long" to "long one-length hair with blunt ends and no layers, centre-parted"),
        "gw013" to ("Long" to "long softly wavy hair with light wispy bangs"),
        "gw014" to ("Long" to "long hair in a U-shaped cut, longest at the centre back with gentle layers"),
        "gw015" to ("Long" to "long hair with contouring face-framing layers falling from the cheekbones"),
        "gw016" to ("Short" to "a classic pixie cut, short at the back and sides with a side-swept fringe"),
        "gw017" to ("Short" to "a pixie cut with a longer textured top swept to the side and tapered sides"),
        "gw018" to ("Short" to "a choppy textured pixie cut with piecey layers all over"),
        "gw019" to ("Short" to "a soft pixie cut with curtain bangs and longer wispy sides"),
        "gw020" to ("Short" to "a short crop with a blunt straight fringe"),
        "gw021" to ("Short" to "a boyish short crop, neat and close at the sides with a short textured top"),
        "gw022" to ("Short" to "a short shaggy haircut with razored layers and wispy bangs"),
        "gw023" to ("Short" to "short choppy layers with a textured crown and a piecey fringe"),
        "gw024" to ("Short" to "a short pageboy cut curving under at the ends with a full fringe"),
        "gw025" to ("Short" to "an asymmetric short cut, longer on one side with a sweeping fringe"),
        "gw026" to ("Short" to "a short curly crop with soft natural curls and tapered sides"),
        "gw027" to ("Short" to "a short wavy crop with gentle waves and a side-swept front"),
        "gw028" to ("Short" to "a very short buzz cut, evenly clipped close to the scalp"),
        "gw029" to ("Short" to "a short side-parted crop, neat on top with a clean part line"),
        "gw030" to ("Short" to "a bixie cut between a bob and a pixie, with soft layers and wispy ends"),
        "gw031" to ("Bob" to "a chin-length bob with clean blunt ends"),
        "gw032" to ("Bob" to "a sleek glass bob, razor-sharp and glossy with a centre part"),
        "gw033" to ("Bob" to "a French bob at jaw length with a short straight fringe"),
        "gw034" to ("Bob" to "an A-line bob, shorter at the back and angled longer toward the front"),
        "gw035" to ("Bob" to "an asymmetric bob, noticeably longer on one side"),
        "gw036" to ("Bob" to "a long bob (lob) grazing the shoulders with blunt ends"),
        "gw037" to ("Bob" to "a wavy long bob with loose tousled waves"),
        "gw038" to ("Bob" to "a layered long bob with curtain bangs and movement through the ends"),
        "gw039" to ("Bob" to "a bob with soft curtain bangs parted in the middle"),
        "gw040" to ("Bob" to "a bob with a full straight fringe across the forehead"),
        "gw041" to ("Bob" to "a stacked graduated bob, full and rounded at the back"),
        "gw042" to ("Bob" to "an inverted bob with a short stacked back and long front pieces"),
        "gw043" to ("Bob" to "a curly bob with bouncy defined curls at chin length"),
        "gw044" to ("Bob" to "a shaggy bob with choppy layers and wispy bangs"),
        "gw045" to ("Bob" to "a jaw-length sleek bob with a sharp polished finish"),
        "gw046" to ("Braids" to "hair in a single classic French braid down the back"),
        "gw047" to ("Braids" to "hair in a raised Dutch braid down the centre back"),
        "gw048" to ("Braids" to "hair in two French braids, one on each side"),
        "gw049" to ("Braids" to "hair in a loose fishtail braid draped over one shoulder"),
        "gw050" to ("Braids" to "hair swept to one side in a soft side fishtail braid"),
        "gw051" to ("Braids" to "long box braids falling past the shoulders with neat parts"),
        "gw052" to ("Braids" to "medium knotless braids with a natural flat finish"),
        "gw053" to ("Braids" to "neat straight-back cornrows braided close to the scalp"),
        "gw054" to ("Braids" to "Fulani braids with a centre cornrow and loose braids at the sides"),
        "gw055" to ("Braids" to "hair in a braided crown wrapping around the head"),
        "gw056" to ("Braids" to "two braids pinned across the top of the head in milkmaid style"),
        "gw057" to ("Braids" to "loose wavy hair with a waterfall braid across the back"),
        "gw058" to ("Braids" to "long two-strand rope twists falling over the shoulders"),
        "gw059" to ("Braids" to "springy passion twists at shoulder length with soft curls"),
        "gw060" to ("Braids" to "hair in a high ponytail finished with a long braid"),
        "gw061" to ("Curly" to "a big voluminous cloud of natural curls"),
        "gw062" to ("Curly" to "long curly layers with defined spiral curls"),
        "gw063" to ("Curly" to "curly hair with a curly fringe falling over the forehead"),
        "gw064" to ("Curly" to "shoulder-length bouncy curls with lots of volume"),
        "gw065" to ("Curly" to "a tapered curly crop with short faded sides and curly length on top"),
        "gw066" to ("Curly" to "long hair in tight spiral ringlet curls"),
        "gw067" to ("Curly" to "a curly shag with layered curls and a wispy curly fringe"),
        "gw068" to ("Curly" to "a curly bob with springy curls framing the face"),
        "gw069" to ("Curly" to "tightly coiled curls with strong definition and shine"),
        "gw070" to ("Curly" to "long loose curls with a soft relaxed curl pattern"),
        "gw071" to ("Curly" to "curly hair gathered into a high ponytail with cascading curls"),
        "gw072" to ("Curly" to "curly hair in a middle part with curls falling evenly on both sides"),
        "gw073" to ("Curly" to "wild free-flowing natural curls with big volume"),
        "gw074" to ("Curly" to "long curly hair in a deep side part with voluminous curls"),
        "gw075" to ("Curly" to "big bouncy blowout curls with smooth volume at the roots"),
        "gw076" to ("Wavy" to "long hair in loose flowing waves"),
        "gw077" to ("Wavy" to "medium-length beachy waves with a tousled texture"),
        "gw078" to ("Wavy" to "glamorous sculpted Hollywood waves with a deep side part"),
        "gw079" to ("Wavy" to "vintage finger waves sculpted close to the head"),
        "gw080" to ("Wavy" to "a wavy long bob with a side part and soft waves"),
        "gw081" to ("Wavy" to "wavy hair with curtain bangs and loose waves through the lengths"),
        "gw082" to ("Wavy" to "a wavy shag with layered waves and wispy bangs"),
        "gw083" to ("Wavy" to "very long mermaid waves with uniform crimped waves"),
        "gw084" to ("Wavy" to "short tousled waves with a textured fringe"),
        "gw085" to ("Wavy" to "a wavy bob with soft undone waves"),
        "gw086" to ("Wavy" to "glossy deep waves with smooth defined S-waves"),
        "gw087" to ("Wavy" to "hair in a mid ponytail with cascading waves"),
        "gw088" to ("Wavy" to "natural air-dried waves with an effortless soft finish"),
        "gw089" to ("Wavy" to "long wavy layers with movement and bounce"),
        "gw090" to ("Wavy" to "defined ribbon-like S-waves with a side sweep"),
        "gw091" to ("Updo & Ponytail" to "hair pulled into a sleek high ponytail, smooth and tight"),
        "gw092" to ("Updo & Ponytail" to "hair in a low ponytail with a clean middle part"),
        "gw093" to ("Updo & Ponytail" to "hair in a high bubble ponytail with segmented puffs down its length"),
        "gw094" to ("Updo & Ponytail" to "hair twisted into a neat top knot bun"),
        "gw095" to ("Updo & Ponytail" to "hair in a relaxed messy bun with loose strands around the face"),
        "gw096" to ("Updo & Ponytail" to "hair in a smooth ballerina bun, sleek and polished"),
        "gw097" to ("Updo & Ponytail" to "hair in an elegant low chignon at the nape"),
        "gw098" to ("Updo & Ponytail" to "hair in a classic French twist, swept up and rolled at the back"),
        "gw099" to ("Updo & Ponytail" to "hair in a bun wrapped with a braid"),
        "gw100" to ("Updo & Ponytail" to "half-up half-down hair with the top section pulled back and the lengths loose"),
        "gw101" to ("Updo & Ponytail" to "half-up hair with the top half in a high ponytail and the rest loose"),
        "gw102" to ("Updo & Ponytail" to "hair in a twisted updo with soft rolled sections"),
        "gw103" to ("Updo & Ponytail" to "hair twisted up casually with face-framing strands left loose"),
        "gw104" to ("Updo & Ponytail" to "hair in a high bun with a full straight fringe"),
        "gw105" to ("Updo & Ponytail" to "hair in a low bun set to one side"),
        "gw106" to ("Wedding & Party" to "romantic curls swept to one side, glamorous and soft"),
        "gw107" to ("Wedding & Party" to "an elegant classic bridal updo with soft volume at the crown"),
        "gw108" to ("Wedding & Party" to "a low bun with loose face-framing strands left out at the front"),
        "gw109" to ("Wedding & Party" to "old-Hollywood glamour waves with a deep side part and a glossy finish"),
        "gw110" to ("Wedding & Party" to "half-up bridal hair with cascading curls and volume at the crown"),
        "gw111" to ("Wedding & Party" to "a braided crown updo with soft wavy strands framing the face"),
        "gw112" to ("Wedding & Party" to "a glamorous high ponytail with long wavy lengths"),
        "gw113" to ("Wedding & Party" to "vintage victory rolls with sculpted rolled sections at the front"),
        "gw114" to ("Wedding & Party" to "a sleek polished bob with a sharp centre part"),
        "gw115" to ("Wedding & Party" to "a twisted halo updo wrapping softly around the head"),
        "gw116" to ("Wedding & Party" to "long curls cascading over one shoulder"),
        "gw117" to ("Wedding & Party" to "a chignon with a delicate braided detail across the back"),
        "gw118" to ("Wedding & Party" to "soft romantic waves with curtain bangs and a gentle finish"),
        "gw119" to ("Wedding & Party" to "a smooth ballroom bun, sleek and sculpted"),
        "gw120" to ("Wedding & Party" to "a voluminous salon blowout with bouncy layers"),
    )

    /**
     * Kids' styles by id (gk001..gk060): category + an exact one-line fragment describing the cut.
     * Categories: Girls' Braids, Girls' Cuts, Boys' Cuts, Teen Styles.
     */
    private val KIDS_META: Map<String, Pair<String, String>> = mapOf(
        "gk001" to ("Girls' Braids" to "hair in two neat French braids"),
        "gk002" to ("Girls' Braids" to "hair in a single side braid over one shoulder"),
        "gk003" to ("Girls' Braids" to "hair in two Dutch braids"),
        "gk004" to ("Girls' Braids" to "cornrows finished with beads at the ends"),
        "gk005" to ("Girls' Braids" to "box braids with decorative beads at the ends"),
        "gk006" to ("Girls' Braids" to "hair in two braided pigtails"),
        "gk007" to ("Girls' Braids" to "hair in a crown braid around the head"),
        "gk008" to ("Girls' Braids" to "hair in a soft side fishtail braid"),
        "gk009" to ("Girls' Braids" to "hair in neat two-strand twists"),
        "gk010" to ("Girls' Braids" to "hair in two bubble braids with segmented puffs"),
        "gk011" to ("Girls' Braids" to "cornrows styled with a heart-shaped design at the side"),
        "gk012" to ("Girls' Braids" to "zigzag-parted cornrows braided close to the scalp"),
        "gk013" to ("Girls' Braids" to "braids gathered into a top bun"),
        "gk014" to ("Girls' Braids" to "half-up hair with a small braid across the back"),
        "gk015" to ("Girls' Braids" to "two braids crossed over the top of the head, milkmaid style"),
        "gk016" to ("Girls' Cuts" to "shoulder-length straight hair with a full fringe"),
        "gk017" to ("Girls' Cuts" to "a chin-length bob with straight bangs"),
        "gk018" to ("Girls' Cuts" to "long hair with soft layers"),
        "gk019" to ("Girls' Cuts" to "a short curly bob with bouncy curls"),
        "gk020" to ("Girls' Cuts" to "a short pixie cut with a side-swept fringe"),
        "gk021" to ("Girls' Cuts" to "long straight hair with a centre part and no bangs"),
        "gk022" to ("Girls' Cuts" to "shoulder-length hair with gentle waves"),
        "gk023" to ("Girls' Cuts" to "an A-line bob, longer at the front"),
        "gk024" to ("Girls' Cuts" to "long hair with a side part"),
        "gk025" to ("Girls' Cuts" to "hair in two loose pigtails"),
        "gk026" to ("Girls' Cuts" to "hair in a high ponytail"),
        "gk027" to ("Girls' Cuts" to "hair in two low pigtails"),
        "gk028" to ("Girls' Cuts" to "hair in two buns on top of the head"),
        "gk029" to ("Girls' Cuts" to "half-up hair with small twists pulled back from the face"),
        "gk030" to ("Girls' Cuts" to "a natural afro puff with defined curls"),
        "gk031" to ("Boys' Cuts" to "a classic side-part haircut, neat and tidy"),
        "gk032" to ("Boys' Cuts" to "a neat crew cut, short all over"),
        "gk033" to ("Boys' Cuts" to "a short buzz cut"),
        "gk034" to ("Boys' Cuts" to "a textured fringe cut with a soft messy front"),
        "gk035" to ("Boys' Cuts" to "short sides with natural curls on top"),
        "gk036" to ("Boys' Cuts" to "a longer top with faded sides"),
        "gk037" to ("Boys' Cuts" to "a modern bowl cut with a straight fringe"),
        "gk038" to ("Boys' Cuts" to "short spiky hair on top"),
        "gk039" to ("Boys' Cuts" to "a shaggy surfer-style cut with wavy lengths"),
        "gk040" to ("Boys' Cuts" to "a French crop with a short blunt fringe"),
        "gk041" to ("Boys' Cuts" to "a mini faux hawk with a raised strip on top"),
        "gk042" to ("Boys' Cuts" to "hair slicked straight back, smooth and neat"),
        "gk043" to ("Boys' Cuts" to "a rounded natural afro"),
        "gk044" to ("Boys' Cuts" to "a neat taper cut with clean edges"),
        "gk045" to ("Boys' Cuts" to "messy layered hair with a choppy fringe"),
        "gk046" to ("Teen Styles" to "a curtain haircut parted in the middle, falling over the forehead"),
        "gk047" to ("Teen Styles" to "a two-block cut with shaved sides and a longer curtain top"),
        "gk048" to ("Teen Styles" to "a wolf cut with shaggy layers, short at the front and longer at the back"),
        "gk049" to ("Teen Styles" to "long layered hair with curtain bangs"),
        "gk050" to ("Teen Styles" to "a messy textured fringe falling over the forehead"),
        "gk051" to ("Teen Styles" to "a butterfly cut with feathered face-framing layers"),
        "gk052" to ("Teen Styles" to "curly hair with a curly fringe over the forehead"),
        "gk053" to ("Teen Styles" to "medium box braids at shoulder length"),
        "gk054" to ("Teen Styles" to "a shaggy layered cut with wispy bangs"),
        "gk055" to ("Teen Styles" to "medium-length flowing hair with a middle part, swept back"),
        "gk056" to ("Teen Styles" to "hair in a high ponytail with long lengths"),
        "gk057" to ("Teen Styles" to "a bob with a full straight fringe"),
        "gk058" to ("Teen Styles" to "a faux hawk with a raised central ridge"),
        "gk059" to ("Teen Styles" to "wavy hair on top with a clean skin fade at the sides"),
        "gk060" to ("Teen Styles" to "hair in two space buns on top of the head"),
    )

    /** Gallery definitions joined with their category and fragment; every id must have a meta entry. */
    val WOMEN = TryOnCatalog.WOMEN_GALLERY.map { d ->
        val meta = WOMEN_META.getValue(d.id)
        // getValue throws NoSuchElementException for an id missing from WOMEN_META, and because
        // this runs in the object's initializer that failure surfaces on the first access to
        // anything in GalleryCatalog; the list keeps the order of TryOnCatalog.WOMEN_GALLERY, not
        // the order of the meta map.
        GStyle(d, meta.first, meta.second, kids = false)
    }
    /**
     * Same join for the kids' gallery against KIDS_META, with the same all-or-nothing failure if
     * any id lacks an entry.
     */
    val KIDS = TryOnCatalog.KIDS_GALLERY.map { d ->
        val meta = KIDS_META.getValue(d.id)
        // kids = true is what later routes percent to search this list rather than WOMEN.
        GStyle(d, meta.first, meta.second, kids = true)
    }

    /**
     * Case-sensitive exact match on the category taken from the meta table, preserving gallery
     * order; a name not in that table, such as a lowercase "long", yields an empty list rather
     * than an error.
     */
    fun womenIn(category: String): List<GStyle> = WOMEN.filter { it.category == category }
    /**
     * Kids counterpart of womenIn, with the same exact-match rule and empty result for unknown
     * names.
     */
    fun kidsIn(category: String): List<GStyle> = KIDS.filter { it.category == category }

    /** Resolves a style id across Women, Kids, then [TrendingCatalog]. */
    fun styleById(id: String?): GStyle? {
        // A null id short-circuits here, so none of the lists is searched.
        if (id == null) return null
        // Women are searched first, so if an id ever appeared in both lists the Women entry would
        // win; each lookup is a linear scan.
        WOMEN.firstOrNull { it.def.id == id }?.let { return it }
        // Kids are only consulted when no Women style has this id.
        KIDS.firstOrNull { it.def.id == id }?.let { return it }
        // Whatever TrendingCatalog returns, including null for an unknown id, is passed through
        // unchanged.
        return TrendingCatalog.styleById(id)
    }

    /** Stable match percentage within [lo]..[hi], derived from the style's index and a seed. */
    internal fun bandPercent(index: Int, seed: Int, lo: Int, hi: Int): Int {
        // Number of whole values in the inclusive band, e.g. 93..99 gives 7 and 40..65 gives 26.
        val span = hi - lo + 1
        // Mixes index, seed and the band floor linearly so neighbouring styles and shapes land on
        // different values; e.g. index 0, seed 0, lo 93 gives 3*41 + 7*19 + 93*13 = 123 + 133 +
        // 1209 = 1465.
        val mixed = (index + 3) * 41 + (seed + 7) * 19 + (lo * 13)
        // Adding span and taking the remainder again keeps the offset in 0 until span minus 1 even
        // if mixed were negative; continuing the example, 1465 mod 7 is 2, so the result is 93 + 2
        // = 95, and the same inputs always give the same number.
        return lo + (((mixed % span) + span) % span)
    }

    /**
     * Returns a deterministic score for a style on a face shape: the tier picks which of four
     * non-overlapping bands is used, and bandPercent picks the value inside it, so a BEST style
     * always outranks any GOOD, OK or AVOID style.
     */
    fun percent(style: GStyle, shape: String): Int {
        // The kids flag, not where the style actually came from, decides which list supplies the
        // index.
        val pool = if (style.kids) KIDS else WOMEN
        // Linear search for the style's position; a style not in the chosen list (for example one
        // resolved from TrendingCatalog) gets -1, which is lifted to 0 so bandPercent still
        // receives a non-negative index.
        val index = pool.indexOfFirst { it.def.id == style.def.id }.coerceAtLeast(0)
        // An unknown shape name also becomes 0 here, so it is scored with the same seed offset as
        // the first entry of TryOnCatalog.SHAPES.
        val shapeIndex = TryOnCatalog.SHAPES.indexOf(shape).coerceAtLeast(0)
        // Seed combines the shape's position with the style name's length; e.g. shape at position
        // 2 and a 12-character name gives seed 14, so the same style usually scores differently
        // per shape.
        val seed = shapeIndex + style.def.name.length
        // The when has no else branch, so these four tiers are the full set tierOf can return; the
        // best/good/avoid data and the shape decide which band applies.
        return when (TryOnCatalog.tierOf(style.def.best, style.def.good, style.def.avoid, shape)) {
            // BEST band 93..99.
            TryOnCatalog.Tier.BEST -> bandPercent(index, seed, 93, 99)
            // GOOD band 80..92, directly below BEST with no overlap.
            TryOnCatalog.Tier.GOOD -> bandPercent(index, seed, 80, 92)
            // OK band 66..79.
            TryOnCatalog.Tier.OK -> bandPercent(index, seed, 66, 79)
            // AVOID band 40..65, the widest of the four at 26 values.
            TryOnCatalog.Tier.AVOID -> bandPercent(index, seed, 40, 65)
        }
    }

    /** The top-matching style in a pool for [shape], falling back to the pool's first style. */
    fun bestWomen(shape: String): GStyle = WOMEN.maxByOrNull { percent(it, shape) } ?: WOMEN.first()
    /**
     * Kids counterpart of bestWomen; each percent call rescans KIDS for the style's index, and on
     * equal scores maxByOrNull keeps the earliest style in gallery order.
     */
    fun bestKids(shape: String): GStyle = KIDS.maxByOrNull { percent(it, shape) } ?: KIDS.first()

    /** The gallery sections with their display labels. */
    enum class Section(val label: String) {
        // Declaration order fixes each constant's ordinal and the order of values(); label is the
        // display text, and the TRENDING label includes an emoji character.
        MEN("Men"), WOMEN("Women"), KIDS("Kids & Young"), BEARDS("Beards"),
        MUSTACHES("Mustaches"), TRENDING("🔥 Trending"),
    }
}
