/*
 * Holds every built-in style as fixed data and ranks it against a face shape. Each hair, beard or
 * mustache definition lists its BEST, GOOD and AVOID shapes; tierOf turns a shape into a Tier, and
 * percent turns that tier, the style's position in its list, its name length and the shape into a
 * score through GalleryCatalog.bandPercent. The best functions pick the highest score, and the
 * ById functions look entries up by id, with hair going through the lazily built allHair so the
 * gallery lists are found too.
 */
package com.dravozo.app

/**
 * The built-in try-on catalogue: face shapes, audience groups, hairstyles per group, the
 * women's and kids' gallery definitions, beards, mustaches and hair colours, with the
 * per-shape match tiers and percentages every screen ranks by.
 */
object TryOnCatalog {

    /** Audience groups; [label] is the chip text and [facialHair] turns the beard rows on. */
    enum class Group(val label: String, val facialHair: Boolean) {
        /**
         * MEN is the only group with facialHair set to true.
         */
        MEN("Men", true),
        WOMEN("Women", false),
        TEEN_BOYS("Teen Boys", false),
        TEEN_GIRLS("Teen Girls", false),
        KIDS_BOYS("Kids Boys", false),
        KIDS_GIRLS("Kids Girls", false),
    }

    /** How well a style suits a face shape. */
    enum class Tier { BEST, GOOD, OK, AVOID }

    /**
     * The checks run in the order BEST, GOOD, AVOID, so a shape listed in two sets takes the
     * earlier tier, and a shape in none of them is OK; m01 Classic Side Part with Triangle, which
     * none of its sets name, is OK.
     */
    fun tierOf(best: Set<String>, good: Set<String>, avoid: Set<String>, shape: String): Tier = when (shape) {
        in best -> Tier.BEST
        in good -> Tier.GOOD
        in avoid -> Tier.AVOID
        else -> Tier.OK
    }

    /**
     * id is what hairById matches and group picks the list hairPercent takes the index from; best,
     * good and avoid hold names from SHAPES, and a name spelled differently matches nothing and
     * falls to OK.
     */
    data class HairStyleDef(
        val id: String,
        val name: String,
        val group: Group,
        val params: HairParams,
        val best: Set<String>,
        val good: Set<String>,
        val avoid: Set<String>,
    )

    /**
     * The sets default to empty, so an entry given none, like the none beard, is OK for every
     * shape.
     */
    data class BeardDef(
        val id: String,
        val name: String,
        val params: BeardParams,
        val best: Set<String> = emptySet(),
        val good: Set<String> = emptySet(),
        val avoid: Set<String> = emptySet(),
    )

    /**
     * Same layout as BeardDef; the none mustache relies on the empty defaults in the same way.
     */
    data class StacheDef(
        val id: String,
        val name: String,
        val params: StacheParams,
        val best: Set<String> = emptySet(),
        val good: Set<String> = emptySet(),
        val avoid: Set<String> = emptySet(),
    )

    data class HairColourDef(val id: String, val name: String, val color: Int)

    /**
     * The hex literal is too large for Int, so Kotlin types it as Long, and toInt keeps its low 32
     * bits as the colour value.
     */
    val COLOURS: List<HairColourDef> = listOf(HairColourDef("dark_brown", "Dark Brown", 0xFF3B2A20.toInt()))

    /** Every shape [FaceShapeAnalyzer] returns; Oval first, as the fallback everywhere. */
    val SHAPES = listOf("Oval", "Round", "Square", "Heart", "Diamond", "Triangle", "Oblong", "Rectangle")

    /**
     * Builds a shape set from its arguments; s() is the empty set, used where a style has no
     * shapes for a tier.
     */
    private fun s(vararg shapes: String) = shapes.toSet()

    /**
     * Men's styles m01 to m08; their order sets the index percent uses, so reordering them changes
     * the scores and can change which style bestHair picks.
     */
    val MEN_HAIR = listOf(
        HairStyleDef("m01", "Classic Side Part", Group.MEN, HairParams(topH = 0.14f, sideY = -0.10f),
            s("Oval", "Round", "Oblong"), s("Square", "Diamond", "Heart"), s()),
        HairStyleDef("m02", "Skin Fade Crop", Group.MEN, HairParams(topH = 0.08f, sideY = -0.40f),
            s("Oval", "Square"), s("Round", "Diamond"), s("Oblong")),
        HairStyleDef("m03", "Textured Quiff", Group.MEN, HairParams(topH = 0.26f, tex = Tex.SPIKY),
            s("Round", "Square"), s("Oval", "Heart", "Diamond", "Triangle"), s("Oblong", "Rectangle")),
        HairStyleDef("m04", "Short Taper", Group.MEN, HairParams(topH = 0.12f, sideY = -0.20f),
            s("Oval", "Heart"), s("Round", "Square", "Diamond"), s()),
        HairStyleDef("m05", "Buzz Cut", Group.MEN, HairParams(topH = 0.04f, sideY = -0.35f),
            s("Oval", "Square"), s("Diamond"), s("Round", "Heart")),
        HairStyleDef("m06", "Long Layered Flow", Group.MEN, HairParams(arch = Arch.FRAME, topH = 0.16f, len = 1.45f, tex = Tex.WAVY),
            s("Oval", "Oblong", "Square"), s("Diamond", "Heart"), s("Round")),
        HairStyleDef("m07", "Man Bun", Group.MEN, HairParams(arch = Arch.UPDO, topH = 0.08f, extra = Extra.BUN),
            s("Oval", "Square", "Diamond"), s("Heart", "Triangle"), s("Round")),
        HairStyleDef("m08", "Curly Top Fade", Group.MEN, HairParams(topH = 0.20f, tex = Tex.CURLY, sideY = -0.35f),
            s("Oval", "Oblong", "Rectangle"), s("Square", "Diamond"), s("Round")),
    )

    /**
     * Women's styles w01 to w08; each names at least one AVOID shape, so any of them can land in
     * the AVOID band.
     */
    val WOMEN_HAIR = listOf(
        HairStyleDef("w01", "Long Straight Layers", Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.15f, len = 1.45f),
            s("Oval", "Heart"), s("Square", "Diamond", "Triangle"), s("Oblong")),
        HairStyleDef("w02", "Classic Bob", Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.14f, len = 0.95f),
            s("Oval", "Heart", "Oblong"), s("Square", "Diamond"), s("Round")),
        HairStyleDef("w03", "Pixie Cut", Group.WOMEN, HairParams(topH = 0.10f, fringe = Fringe.SIDE, sideY = -0.20f),
            s("Oval", "Heart", "Diamond"), s("Oblong"), s("Round", "Square")),
        HairStyleDef("w04", "High Ponytail", Group.WOMEN, HairParams(arch = Arch.UPDO, topH = 0.06f, extra = Extra.PONYTAIL),
            s("Oval", "Heart"), s("Diamond", "Square"), s("Oblong")),
        HairStyleDef("w05", "Soft Waves", Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.16f, len = 1.30f, tex = Tex.WAVY),
            s("Oval", "Square", "Round"), s("Heart", "Diamond", "Triangle"), s("Oblong")),
        HairStyleDef("w06", "Curly Cloud", Group.WOMEN, HairParams(arch = Arch.CLOUD, topH = 0.22f, tex = Tex.CURLY),
            s("Oval", "Oblong", "Rectangle"), s("Square", "Heart"), s("Round")),
        HairStyleDef("w07", "Curtain Bangs Shag", Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.16f, len = 1.15f, fringe = Fringe.CURTAINS),
            s("Oblong", "Rectangle", "Heart"), s("Oval", "Diamond"), s("Round")),
        HairStyleDef("w08", "Top Knot", Group.WOMEN, HairParams(arch = Arch.UPDO, topH = 0.06f, extra = Extra.BUN),
            s("Oval", "Diamond"), s("Heart", "Square"), s("Round", "Oblong")),
    )

    /**
     * Teen boys tb01 to tb04; tb02 has no AVOID shapes, so its lowest tier for any shape is OK.
     */
    val TEEN_BOYS_HAIR = listOf(
        HairStyleDef("tb01", "Curtain Cut", Group.TEEN_BOYS, HairParams(topH = 0.16f, fringe = Fringe.CURTAINS),
            s("Oval", "Oblong", "Heart"), s("Square", "Diamond"), s("Round")),
        HairStyleDef("tb02", "Textured Crop", Group.TEEN_BOYS, HairParams(topH = 0.10f, sideY = -0.30f, fringe = Fringe.TEETH),
            s("Oval", "Square", "Round"), s("Diamond", "Heart"), s()),
        HairStyleDef("tb03", "Wolf Cut", Group.TEEN_BOYS, HairParams(arch = Arch.FRAME, topH = 0.17f, len = 1.10f, tex = Tex.WAVY),
            s("Oval", "Square", "Diamond"), s("Heart", "Oblong"), s("Round")),
        HairStyleDef("tb04", "Faux Hawk", Group.TEEN_BOYS, HairParams(topH = 0.28f, topW = 0.6f, sideY = -0.35f, tex = Tex.SPIKY),
            s("Round", "Square"), s("Oval", "Diamond"), s("Oblong")),
    )

    /**
     * Teen girls tg01 to tg04; tg02 is the one without AVOID shapes.
     */
    val TEEN_GIRLS_HAIR = listOf(
        HairStyleDef("tg01", "Long Straight Hair", Group.TEEN_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.14f, len = 1.50f),
            s("Oval", "Heart"), s("Square", "Diamond"), s("Oblong")),
        HairStyleDef("tg02", "Wispy Lob", Group.TEEN_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.15f, len = 1.05f, fringe = Fringe.WISPY),
            s("Oval", "Round", "Square"), s("Heart", "Diamond"), s()),
        HairStyleDef("tg03", "Messy Bun", Group.TEEN_GIRLS, HairParams(arch = Arch.UPDO, topH = 0.08f, extra = Extra.BUN),
            s("Oval", "Heart"), s("Diamond", "Square"), s("Round")),
        HairStyleDef("tg04", "Box Braids", Group.TEEN_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.12f, len = 1.40f, extra = Extra.BRAIDS),
            s("Oval", "Round", "Heart"), s("Square", "Diamond"), s("Oblong")),
    )

    /**
     * Kids boys kb01 to kb04; kb01 and kb04 have empty AVOID sets.
     */
    val KIDS_BOYS_HAIR = listOf(
        HairStyleDef("kb01", "Crew Cut", Group.KIDS_BOYS, HairParams(topH = 0.07f, sideY = -0.25f),
            s("Oval", "Square"), s("Round", "Diamond"), s()),
        HairStyleDef("kb02", "Bowl Cut", Group.KIDS_BOYS, HairParams(topH = 0.14f, fringe = Fringe.STRAIGHT),
            s("Oval", "Oblong"), s("Heart", "Square"), s("Round")),
        HairStyleDef("kb03", "Spiky Top", Group.KIDS_BOYS, HairParams(topH = 0.20f, tex = Tex.SPIKY, sideY = -0.20f),
            s("Round", "Oval"), s("Square", "Diamond"), s("Oblong")),
        HairStyleDef("kb04", "Side Part", Group.KIDS_BOYS, HairParams(topH = 0.13f),
            s("Oval", "Round", "Oblong"), s("Square", "Heart"), s()),
    )

    /**
     * Kids girls kg01 to kg04; kg01 and kg03 never fall into AVOID.
     */
    val KIDS_GIRLS_HAIR = listOf(
        HairStyleDef("kg01", "Pigtails", Group.KIDS_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.12f, len = 1.10f, extra = Extra.PIGTAILS),
            s("Oval", "Round"), s("Heart", "Square"), s()),
        HairStyleDef("kg02", "Bob with Bangs", Group.KIDS_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.14f, len = 0.92f, fringe = Fringe.STRAIGHT),
            s("Oval", "Oblong", "Heart"), s("Square"), s("Round")),
        HairStyleDef("kg03", "Long Braids", Group.KIDS_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.12f, len = 1.40f, extra = Extra.BRAIDS, beads = true),
            s("Oval", "Round", "Heart"), s("Diamond", "Square"), s()),
        HairStyleDef("kg04", "High Ponytail", Group.KIDS_GIRLS, HairParams(arch = Arch.UPDO, topH = 0.06f, extra = Extra.PONYTAIL),
            s("Oval", "Heart"), s("Round", "Diamond"), s("Oblong")),
    )

    /**
     * Returns only the short built-in list for a group, so gallery styles are never found here and
     * take no part in bestHair; the when covers every Group, so a new group must be added here to
     * compile.
     */
    fun hairStyles(group: Group): List<HairStyleDef> = when (group) {
        Group.MEN -> MEN_HAIR
        Group.WOMEN -> WOMEN_HAIR
        Group.TEEN_BOYS -> TEEN_BOYS_HAIR
        Group.TEEN_GIRLS -> TEEN_GIRLS_HAIR
        Group.KIDS_BOYS -> KIDS_BOYS_HAIR
        Group.KIDS_GIRLS -> KIDS_GIRLS_HAIR
    }

    /** One gallery category: the group, look and shape tiers its 15 styles share, and their names. */
    private class GalleryBlock(
        val group: Group, val params: HairParams,
        val best: Set<String>, val good: Set<String>, val avoid: Set<String>,
        val names: List<String>,
    )

    /** Gallery definitions numbered [prefix]001 on, block after block (15 per category). */
    private fun gallery(prefix: String, blocks: List<GalleryBlock>): List<HairStyleDef> =
        blocks.flatMap { b -> b.names.map { b to it } }.mapIndexed { i, (b, name) ->
            HairStyleDef("%s%03d".format(prefix, i + 1), name, b.group, b.params, b.best, b.good, b.avoid)
        }

    /** gw001..gw120, in GalleryCatalog's category order: Long, Short, Bob, Braids, Curly, Wavy, Updo & Ponytail, Wedding & Party. */
    val WOMEN_GALLERY: List<HairStyleDef> = gallery("gw", listOf(
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.15f, len = 1.50f),
            s("Oval", "Heart"), s("Square", "Diamond", "Triangle"), s("Oblong", "Rectangle"), listOf(
                "Waist-Length Sleek", "Long Curtain Bangs", "Long Face-Framing Layers", "Butterfly Cut",
                "Long Shag", "Long Blunt Fringe", "Long Side-Swept Fringe", "Hip-Length Straight",
                "Glass Middle Part", "Deep Side Part Sweep", "Feathered Flick Layers", "One-Length Blunt",
                "Long Wispy Waves", "U-Cut Layers", "Cheekbone Contour Layers")),
        GalleryBlock(Group.WOMEN, HairParams(topH = 0.12f, sideY = -0.20f, fringe = Fringe.SIDE),
            s("Oval", "Heart", "Diamond"), s("Oblong"), s("Round", "Square"), listOf(
                "Classic Pixie", "Textured Side Pixie", "Choppy Pixie", "Curtain Pixie",
                "Blunt Fringe Crop", "Boyish Crop", "Short Shag", "Choppy Crown Layers",
                "Pageboy", "Asymmetric Short Cut", "Short Curly Crop", "Short Wavy Crop",
                "Buzz Cut", "Side-Part Crop", "Bixie Cut")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.14f, len = 0.95f),
            s("Oval", "Heart", "Oblong", "Rectangle"), s("Square", "Diamond"), s("Round"), listOf(
                "Blunt Chin Bob", "Glass Bob", "French Bob", "A-Line Bob",
                "Asymmetric Bob", "Blunt Lob", "Wavy Lob", "Layered Curtain Lob",
                "Curtain Bang Bob", "Full Fringe Bob", "Stacked Bob", "Inverted Bob",
                "Curly Bob", "Shaggy Bob", "Sleek Jaw Bob")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.12f, len = 1.40f, extra = Extra.BRAIDS),
            s("Oval", "Round", "Heart"), s("Diamond", "Square", "Triangle"), s("Oblong"), listOf(
                "French Braid", "Dutch Braid", "Double French Braids", "Fishtail Braid",
                "Side Fishtail", "Box Braids", "Knotless Braids", "Straight-Back Cornrows",
                "Fulani Braids", "Crown Braid", "Milkmaid Braids", "Waterfall Braid",
                "Rope Twists", "Passion Twists", "Braided Ponytail")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.CLOUD, topH = 0.22f, tex = Tex.CURLY),
            s("Oval", "Oblong", "Rectangle", "Diamond"), s("Square", "Heart"), s("Round"), listOf(
                "Curl Cloud", "Spiral Curl Layers", "Curly Fringe", "Bouncy Shoulder Curls",
                "Tapered Curly Crop", "Ringlet Curls", "Curly Shag", "Springy Curly Bob",
                "Defined Coils", "Relaxed Long Curls", "Curly High Ponytail", "Middle-Part Curls",
                "Free-Flowing Curls", "Side-Part Curls", "Blowout Curls")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.FRAME, topH = 0.16f, len = 1.30f, tex = Tex.WAVY),
            s("Oval", "Square", "Round"), s("Heart", "Diamond", "Triangle"), s("Oblong"), listOf(
                "Long Loose Waves", "Beach Waves", "Hollywood Waves", "Finger Waves",
                "Side-Part Wavy Lob", "Curtain Bang Waves", "Wavy Shag", "Mermaid Waves",
                "Tousled Short Waves", "Wavy Bob", "Glossy S-Waves", "Wavy Mid Ponytail",
                "Air-Dried Waves", "Long Wavy Layers", "Ribbon Waves")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.UPDO, topH = 0.07f, extra = Extra.BUN),
            s("Oval", "Heart", "Diamond"), s("Square", "Triangle"), s("Round", "Oblong"), listOf(
                "Sleek High Ponytail", "Low Ponytail", "Bubble Ponytail", "Top Knot",
                "Messy Bun", "Ballerina Bun", "Low Chignon", "French Twist",
                "Braid-Wrapped Bun", "Half-Up Half-Down", "Half-Up Top Ponytail", "Twisted Updo",
                "Casual Twist-Up", "High Bun with Fringe", "Side Low Bun")),
        GalleryBlock(Group.WOMEN, HairParams(arch = Arch.UPDO, topH = 0.10f, tex = Tex.WAVY, flower = true),
            s("Oval", "Square", "Round"), s("Heart", "Diamond"), s("Rectangle"), listOf(
                "Romantic Side Curls", "Bridal Updo", "Loose-Strand Low Bun", "Old-Hollywood Waves",
                "Half-Up Bridal Curls", "Braided Crown Updo", "Glam High Ponytail", "Victory Rolls",
                "Polished Party Bob", "Halo Twist Updo", "Over-the-Shoulder Curls", "Braided Chignon",
                "Romantic Curtain Waves", "Ballroom Bun", "Salon Blowout")),
    ))

    /** gk001..gk060, in GalleryCatalog's category order: Girls' Braids, Girls' Cuts, Boys' Cuts, Teen Styles. */
    val KIDS_GALLERY: List<HairStyleDef> = gallery("gk", listOf(
        GalleryBlock(Group.KIDS_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.12f, len = 1.30f, extra = Extra.BRAIDS),
            s("Oval", "Round"), s("Heart", "Square", "Diamond"), s(), listOf(
                "Two French Braids", "Side Braid", "Two Dutch Braids", "Beaded Cornrows",
                "Beaded Box Braids", "Braided Pigtails", "Crown Braid", "Side Fishtail",
                "Two-Strand Twists", "Bubble Braids", "Heart Cornrows", "Zigzag Cornrows",
                "Braided Top Bun", "Half-Up Braid", "Milkmaid Braids")),
        GalleryBlock(Group.KIDS_GIRLS, HairParams(arch = Arch.FRAME, topH = 0.14f, len = 1.00f),
            s("Oval", "Heart"), s("Round", "Square", "Diamond"), s("Oblong"), listOf(
                "Fringe Shoulder Cut", "Bangs Bob", "Soft Long Layers", "Curly Bob",
                "Pixie Cut", "Long Straight Middle Part", "Gentle Waves", "A-Line Bob",
                "Long Side Part", "Loose Pigtails", "High Ponytail", "Low Pigtails",
                "Two Top Buns", "Half-Up Twists", "Afro Puff")),
        GalleryBlock(Group.KIDS_BOYS, HairParams(topH = 0.14f, sideY = -0.20f),
            s("Oval", "Square"), s("Round", "Diamond", "Triangle"), s("Oblong"), listOf(
                "Side Part", "Crew Cut", "Buzz Cut", "Textured Fringe",
                "Curly Top", "Faded Long Top", "Modern Bowl Cut", "Spiky Top",
                "Surfer Shag", "French Crop", "Mini Faux Hawk", "Slicked Back",
                "Round Afro", "Neat Taper", "Messy Layers")),
        GalleryBlock(Group.TEEN_BOYS, HairParams(topH = 0.20f, fringe = Fringe.CURTAINS),
            s("Oval", "Oblong", "Heart"), s("Square", "Diamond"), s("Round"), listOf(
                "Curtain Cut", "Two-Block Cut", "Wolf Cut", "Curtain Bang Layers",
                "Messy Fringe", "Butterfly Cut", "Curly Fringe", "Shoulder Box Braids",
                "Wispy Shag", "Swept-Back Flow", "Long High Ponytail", "Full Fringe Bob",
                "Faux Hawk", "Wavy Skin Fade", "Space Buns")),
    ))

    /**
     * Beard choices with none first; beardPercent takes the position in this list, counting none
     * as 0, so bd01 is at 1.
     */
    val BEARDS = listOf(
        BeardDef("none", "No Beard", BeardParams()),
        BeardDef("bd01", "Light Stubble", BeardParams(alpha = 100),
            s("Oval", "Heart", "Diamond"), s("Square", "Round"), s()),
        BeardDef("bd02", "Short Boxed Beard", BeardParams(bottomY = 1.10f, square = 0.8f),
            s("Round", "Oval", "Oblong"), s("Heart", "Diamond"), s("Square")),
        BeardDef("bd03", "Full Beard", BeardParams(bottomY = 1.30f),
            s("Round", "Oblong", "Heart"), s("Oval", "Diamond"), s("Triangle")),
        BeardDef("bd04", "Classic Goatee", BeardParams(kind = BeardKind.GOATEE, bottomW = 0.40f),
            s("Round", "Square"), s("Oval", "Oblong"), s("Triangle")),
        BeardDef("bd05", "Van Dyke", BeardParams(kind = BeardKind.GOATEE, bottomW = 0.35f, point = 0.8f),
            s("Round", "Square", "Rectangle"), s("Oval"), s("Diamond")),
        BeardDef("bd06", "Chin Strap", BeardParams(kind = BeardKind.STRAP, strapW = 0.08f),
            s("Round", "Oval"), s("Square"), s("Oblong", "Triangle")),
        BeardDef("bd07", "Mutton Chops", BeardParams(kind = BeardKind.MUTTON, withStache = false),
            s("Oblong", "Rectangle"), s("Oval"), s("Round", "Triangle")),
        BeardDef("bd08", "Chin Beard", BeardParams(kind = BeardKind.CHIN, cheekY = 0.50f),
            s("Heart", "Oval"), s("Diamond"), s("Round")),
    )

    /**
     * Mustache choices laid out like BEARDS, with none at index 0 and st01 to st08 after it.
     */
    val STACHES = listOf(
        StacheDef("none", "No Mustache", StacheParams()),
        StacheDef("st01", "Classic Mustache", StacheParams(),
            s("Oval", "Square", "Round"), s("Heart", "Diamond"), s()),
        StacheDef("st02", "Pencil Mustache", StacheParams(thick = 0.02f),
            s("Oval", "Oblong"), s("Heart"), s("Round")),
        StacheDef("st03", "Handlebar", StacheParams(kind = StacheKind.HANDLEBAR, curl = 0.7f),
            s("Oval", "Oblong", "Rectangle"), s("Square"), s("Triangle")),
        StacheDef("st04", "Horseshoe", StacheParams(kind = StacheKind.HORSESHOE, drop = 0.25f),
            s("Square", "Oblong"), s("Oval", "Rectangle"), s("Heart")),
        StacheDef("st05", "Walrus", StacheParams(kind = StacheKind.DROPS, thick = 0.09f, drop = 0.12f),
            s("Oblong", "Rectangle"), s("Square"), s("Heart", "Diamond")),
        StacheDef("st06", "English Mustache", StacheParams(kind = StacheKind.PARTED, gap = 0.04f, taper = 0.6f),
            s("Oval", "Diamond"), s("Square"), s("Round")),
        StacheDef("st07", "Chevron", StacheParams(thick = 0.07f),
            s("Square", "Rectangle"), s("Oval", "Oblong"), s("Diamond")),
        StacheDef("st08", "Soul Patch", StacheParams(kind = StacheKind.PATCH),
            s("Round", "Heart"), s("Oval"), s("Oblong")),
    )

    /** Every hairstyle, galleries and trending included; looked up lazily since GalleryCatalog is built from this object. */
    private val allHair by lazy { AllHairProvider() }

    /**
     * Linear search over allHair, whose first use builds it; with duplicate ids the earliest entry
     * wins, and an unknown id gives null.
     */
    fun hairById(id: String): HairStyleDef? = allHair.firstOrNull { it.id == id }

    /**
     * Accepts null, which matches no entry and gives null; the none entry is found by its id like
     * any other.
     */
    fun beardById(id: String?): BeardDef? = BEARDS.firstOrNull { it.id == id }

    fun stacheById(id: String?): StacheDef? = STACHES.firstOrNull { it.id == id }

    /**
     * A score in GalleryCatalog's bands (BEST 93-99, GOOD 80-92, OK 66-79, AVOID 40-65), from the
     * position in its list, the name length and the shape, so rows from both sort together.
     */
    private fun percent(index: Int, name: String, tier: Tier, shape: String): Int {
        // indexOfFirst gives -1 for an entry not in its list, and this turns that into 0; a
        // gallery style, which hairStyles never holds, always scores with index 0.
        val i = index.coerceAtLeast(0)
        // The seed adds the shape's position in SHAPES to the name length: Round at 1 and Buzz Cut
        // with 8 characters give 9, and an unknown shape counts as 0.
        val seed = SHAPES.indexOf(shape).coerceAtLeast(0) + name.length
        // The tier only picks the bounds passed on: m05 Buzz Cut with Round is in its AVOID set,
        // at index 4 with seed 9, so the call is bandPercent(4, 9, 40, 65).
        return when (tier) {
            Tier.BEST -> GalleryCatalog.bandPercent(i, seed, 93, 99)
            Tier.GOOD -> GalleryCatalog.bandPercent(i, seed, 80, 92)
            Tier.OK -> GalleryCatalog.bandPercent(i, seed, 66, 79)
            Tier.AVOID -> GalleryCatalog.bandPercent(i, seed, 40, 65)
        }
    }

    /**
     * Takes the index from the style's own group list; m03 Textured Quiff with Square is BEST at
     * index 2 with seed 2 + 14 = 16.
     */
    fun hairPercent(def: HairStyleDef, shape: String): Int =
        percent(hairStyles(def.group).indexOfFirst { it.id == def.id }, def.name,
            tierOf(def.best, def.good, def.avoid, shape), shape)

    /**
     * A beard's index counts the none entry, so bd01 scores with index 1; bd05 Van Dyke with
     * Square is BEST.
     */
    fun beardPercent(def: BeardDef, shape: String): Int =
        percent(BEARDS.indexOfFirst { it.id == def.id }, def.name, tierOf(def.best, def.good, def.avoid, shape), shape)

    /**
     * Same as beardPercent over STACHES; st07 Chevron with Square is BEST at index 7.
     */
    fun stachePercent(def: StacheDef, shape: String): Int =
        percent(STACHES.indexOfFirst { it.id == def.id }, def.name, tierOf(def.best, def.good, def.avoid, shape), shape)

    /** Highest percent for the shape; the earliest style wins a tie. */
    fun bestHair(group: Group, shape: String): HairStyleDef =
        hairStyles(group).maxBy { hairPercent(it, shape) }

    /**
     * none is filtered out, so the result is always a real beard; among equal scores maxBy keeps
     * the first in list order.
     */
    fun bestBeard(shape: String): BeardDef =
        BEARDS.filter { it.id != "none" }.maxBy { beardPercent(it, shape) }

    /**
     * Same choice as bestBeard over STACHES, skipping none.
     */
    fun bestMustache(shape: String): StacheDef =
        STACHES.filter { it.id != "none" }.maxBy { stachePercent(it, shape) }
}
