/*
 * Turns catalog entries for hairstyles, beards, mustaches, gallery styles and outfits into
 * plain-text editing instructions for an image model. Hair text comes from an ordered list of name
 * phrases (hairCore), or from the silhouette and size params when no phrase matches (archCore).
 * Texture, side, fringe and updo modifiers are then added, skipping any word the core already
 * uses. Beard and mustache fragments are picked by thresholds on numeric params and by name
 * matches, and are null for the id "none". Each prompt builder joins a change instruction, an
 * identity-preserving tail and the quality clause; nothing is cached or shared between calls.
 */
package com.dravozo.app

import com.dravozo.app.TryOnCatalog.BeardDef
import com.dravozo.app.TryOnCatalog.HairStyleDef
import com.dravozo.app.TryOnCatalog.StacheDef

/**
 * Builds the AI style-transfer prompts from the catalog.
 */
object AiPrompts {

    // Clause that pins the subject's age, face and hair colour.
    const val AGE_IDENTITY_LOCK =
        "Keep the exact same person at the exact same age — not younger, not older — with the same face, the same wrinkles and lines, and the same hair colour; only the requested change applies"

    // Identity-preserving sentence appended to hair and facial-hair prompts.
    const val PRESERVE_TAIL =
        "Keep the person's exact face, facial features, glasses, skin tone and the background completely unchanged. Photorealistic, natural lighting."

    // Appended to every generation prompt by withQuality.
    const val QUALITY_CLAUSE = ", sharp focus, high detail, enhanced image quality"

    // Identity-preserving sentence appended to outfit prompts.
    const val WARDROBE_TAIL =
        "Keep the person's exact face, head, hairstyle, glasses, skin tone, " +
            "body shape and pose, and the background, completely unchanged — only the clothing " +
            "changes. The new outfit fits their body naturally, with realistic fabric, folds " +
            "and lighting. Photorealistic."

    /**
     * Concatenates with no separator, so the clause's leading comma sits directly after the last
     * character of the prompt.
     */
    fun withQuality(prompt: String): String = prompt + QUALITY_CLAUSE

    /**
     * A short, descriptive hair fragment derived from the style's params, followed by
     * the style name. Reads like a person describing the cut.
     */
    fun hairFragment(style: HairStyleDef): String {
        val p = style.params
        // A name match takes priority; archCore covers every Arch value, so core is never null.
        val core = hairCore(style.name, p) ?: archCore(p)
        val mods = mutableListOf<String>()
        // Texture
        when (p.tex) {
            // Cloud silhouettes get no texture word, and the substring check avoids repeats: for
            // the core "long wavy shag…", Tex.WAVY adds nothing because "wavy" is already present.
            Tex.WAVY -> if (p.arch != Arch.CLOUD && !core.contains("wavy")) mods.add("wavy")
            Tex.CURLY -> if (p.arch != Arch.CLOUD && !core.contains("curly")) mods.add("curly")
            Tex.SPIKY -> if (p.arch != Arch.CLOUD && !core.contains("spiky")) mods.add("spiky textured")
            Tex.STRAIGHT -> {}
        }
        // Faded / tight sides
        if (p.sideY <= -0.30f && !core.contains("fade") && !core.contains("undercut")) mods.add("with faded sides")
        // Fringe
        when (p.fringe) {
            Fringe.CURTAINS -> if (!core.contains("curtain")) mods.add("with curtain bangs parted in the middle")
            Fringe.STRAIGHT -> if (!core.contains("fringe") && !core.contains("bangs")) mods.add("with a straight fringe")
            Fringe.SIDE -> if (!core.contains("side-swept") && !core.contains("side bang")) mods.add("with side-swept bangs")
            Fringe.WISPY -> if (!core.contains("wispy")) mods.add("with wispy bangs")
            // Unlike the other fringe cases, TEETH has no duplicate check and always adds its
            // phrase.
            Fringe.TEETH -> mods.add("with a choppy textured fringe")
            else -> {}
        }
        // Accessory / updo
        when (p.extra) {
            Extra.BUN -> if (!core.contains("bun")) mods.add("tied up in a bun")
            Extra.BUNS2 -> if (!core.contains("buns")) mods.add("in two buns")
            // ponyLow picks between the low and high wording.
            Extra.PONYTAIL -> if (!core.contains("ponytail")) mods.add(if (p.ponyLow) "tied in a low ponytail" else "tied in a high ponytail")
            Extra.PIGTAILS -> if (!core.contains("pigtail")) mods.add("in pigtails")
            Extra.BRAIDS -> if (!core.contains("braid")) mods.add("styled in braids")
            Extra.DREADS -> if (!core.contains("dreadlock")) mods.add("styled in dreadlocks")
            else -> {}
        }
        // Modifiers follow the core in texture, sides, fringe, updo order, each led by ", "; with
        // none, only the name suffix is added.
        val modsText = if (mods.isEmpty()) "" else ", " + mods.joinToString(", ")
        // For a style named "Messy Quiff" with WAVY texture, a TOP arch and no side, fringe or
        // updo modifiers, this gives "a quiff, brushed up and back at the front with volume, wavy
        // (Messy Quiff)".
        return core + modsText + " (${style.name})"
    }

    /**
     * The generic cut a style belongs to, stripped of articles, length words and
     * modifier tails.
     */
    fun hairFamily(style: HairStyleDef): String {
        // Uses the same core selection as hairFragment but ignores all modifiers, so styles
        // differing only in texture or fringe share a family.
        val core = hairCore(style.name, style.params) ?: archCore(style.params)
        return normalizeFamily(core)
    }

    private fun normalizeFamily(core: String): String {
        // Prefixes and cut markers are matched on lowercase text, while the blank fallback below
        // uses the unmodified core.
        var s = core.lowercase()
        // Drop a leading article + length prefix.
        for (a in listOf("a ", "an ", "the ")) if (s.startsWith(a)) { s = s.removePrefix(a); break }
        // "short-to-medium " is not caught by "short " because a hyphen follows "short".
        val prefixes = listOf(
            "ultra-short ", "very short ", "short-to-medium ", "medium-length ",
            "shoulder-length ", "chin-length ", "jaw-length ", "very long ",
            "very ", "short ", "long ", "tall ", "classic ", "sleek ", "blunt ")
        var changed = true
        // Repeats until no prefix matches, so stacked words peel off one at a time: "sleek
        // chin-length blunt bob, cut in one sharp line" loses "sleek ", "chin-length " and "blunt
        // ", and the comma cut below leaves "bob".
        while (changed) {
            changed = false
            for (pre in prefixes) if (s.startsWith(pre)) { s = s.removePrefix(pre); changed = true; break }
        }
        // Cut a modifier tail, keep the family.
        for (cut in listOf(",", " with ", " worn ", " styled ", " in ")) {
            // Each marker shortens the result of the previous one, and i > 0 ignores a marker at
            // position zero; "hair slicked straight back, smooth and shiny" becomes "hair slicked
            // straight back".
            val i = s.indexOf(cut); if (i > 0) s = s.substring(0, i)
        }
        // If stripping leaves nothing, the whole lowercased core is returned instead.
        return s.trim().ifBlank { core.lowercase() }
    }

    private fun hairCore(name: String, p: HairParams): String? {
        val n = name.lowercase()
        // The first matching branch wins, so specific phrases precede broader ones: "induction
        // buzz" before "buzz", "french crop" before "crop", "silver ponytail" before "ponytail".
        // Matching is by plain substring, so a needle also matches inside longer words.
        return when {
            // --- Ultra-short ---
            n.hasAny("induction buzz", "burr cut") -> "an ultra-short buzz cut, clipped almost to the scalp"
            n.hasAny("buzz") -> "a short buzz cut, closely cropped all over"
            n.hasAny("crew cut") -> "a classic crew cut, short on top and tapered at the sides"
            n.hasAny("flat top", "high top") -> "a flat top haircut with a level, squared top"
            n.hasAny("caesar") -> "a short Caesar cut with a short straight fringe"
            n.hasAny("french crop") -> "a French crop, short with a blunt fringe"
            n.hasAny("crop") -> "a short textured crop haircut"
            // --- Silver / grey / salt-and-pepper ---
            n.hasAny("silver swept") -> "medium-length silver-grey hair swept straight back, smooth and natural"
            n.hasAny("silver waves") -> "medium-length silver-grey wavy hair with soft loose waves"
            n.hasAny("shoulder-length silver flow") -> "shoulder-length silver-grey wavy hair flowing in soft loose waves, natural and full"
            n.hasAny("silver ponytail") -> "long flowing silver-grey hair tied back in a low ponytail"
            n.hasAny("salt-and-pepper flow") -> "long flowing salt-and-pepper wavy hair in a natural mix of dark and silver-grey"
            n.hasAny("long layered flow") -> "long layered dark hair flowing with face-framing layers, thick and natural"
            n.hasAny("long wavy shag") -> "long wavy shaggy hair with heavy layers and texture, falling past the shoulders"
            n.hasAny("long curtains flow") -> "long flowing hair with curtain bangs parted in the middle, falling in two sections past the shoulders"
            n.hasAny("silver back-flow") -> "medium-length silver-grey hair flowing straight back, sleek and natural"
            n.hasAny("long grey curls") -> "long flowing grey curly hair with defined natural curls"
            n.hasAny("long silver straight") -> "long straight silver-grey hair, sleek and smooth, falling past the shoulders"
            n.hasAny("salt-and-pepper waves") -> "long wavy salt-and-pepper hair with soft loose waves, a natural mix of dark and grey"
            // --- Top styles ---
            n.hasAny("pompadour") -> "a pompadour with a tall, swept-back voluminous top"
            n.hasAny("quiff") -> "a quiff, brushed up and back at the front with volume"
            n.hasAny("faux hawk") -> "a faux hawk with a raised central ridge of hair"
            n.hasAny("mohawk") -> "a mohawk with shaved sides and a tall central strip"
            n.hasAny("slicked", "slick back", "wet-look") -> "hair slicked straight back, smooth and shiny"
            n.hasAny("side part", "royal side", "gentleman") -> "a classic side-part haircut, neat and combed"
            n.hasAny("hard part") -> "a side-part haircut with a shaved hard-part line"
            n.hasAny("comb over") -> "a comb-over haircut swept to one side"
            n.hasAny("ivy league") -> "an Ivy League haircut, short and neat with a small side part"
            n.hasAny("undercut") -> "an undercut: long on top, shaved underneath and at the sides"
            n.hasAny("curtain", "e-boy", "two-block", "comma hair", "middle part") -> "a curtain haircut parted in the middle, falling in two sections over the forehead"
            n.hasAny("edgar") -> "an Edgar cut: high fade with a straight blunt fringe"
            n.hasAny("bowl") -> "a bowl cut with a straight even fringe all around"
            // --- Medium / long ---
            n.hasAny("wolf") -> "a wolf cut: heavily layered shaggy hair, short at the front and long at the back"
            n.hasAny("mullet") -> "a mullet: short at the front and sides, long at the back"
            n.hasAny("shag") -> "a shaggy layered haircut with lots of texture"
            n.hasAny("afro", "fro") -> "a rounded natural afro"
            // Both substrings are required; a bun name without "man" falls through to later
            // branches.
            n.hasAny("bun") && n.hasAny("man") -> "hair pulled back into a man bun"
            n.hasAny("top knot") -> "hair pulled up into a top knot"
            // --- Updos / styled long ---
            n.hasAny("ponytail") -> if (n.contains("low")) "hair tied in a low ponytail" else "hair tied in a high ponytail"
            n.hasAny("pigtails") -> "hair in two pigtails"
            n.hasAny("braid", "cornrow", "twist") -> "hair styled in neat braids"
            n.hasAny("dreadlock") -> "hair styled in dreadlocks"
            n.hasAny("pixie") -> "a short pixie cut with a side-swept fringe"
            // --- Bob family ---
            n.hasAny("bob") -> bobCore(n, p)
            // Reached only when the name contains "lob" but not "bob".
            n.hasAny("lob") -> "a long bob (lob) with soft layers"
            // --- Fallback by base buckets ---
            n.hasAny("fade") -> "a short haircut with a skin fade on the sides"
            n.hasAny("taper") -> "a short haircut with gently tapered sides"
            n.hasAny("waves") && n.hasAny("finger") -> "vintage finger waves, sleek and sculpted"
            // lengthWord inserts a length derived from the params, since the name gives only the
            // texture.
            n.hasAny("waves", "wavy") -> "${lengthWord(p)} wavy hair with soft loose waves"
            n.hasAny("curls", "curly", "coil") -> "${lengthWord(p)} curly hair with defined curls"
            n.hasAny("layers", "layered") -> "${lengthWord(p)} layered hair with face-framing layers"
            n.hasAny("straight") -> "${lengthWord(p)} straight hair, sleek and smooth"
            n.hasAny("fringe", "bangs") -> "${lengthWord(p)} hair with bangs across the forehead"
            n.hasAny("flow") -> "medium-length flowing hair swept back off the face"
            n.hasAny("mop") -> "a shaggy mop-top haircut with a full fringe"
            n.hasAny("spik") -> "short spiky hair on top"
            else -> null
        }
    }

    /**
     * True when at least one needle occurs anywhere in the receiver.
     */
    private fun String.hasAny(vararg needles: String) = needles.any { this.contains(it) }

    /**
     * Sorts by p.len: 1.0 and above is shoulder-length, 0.90 to below 1.0 (e.g. 0.95) is
     * jaw-length, and anything lower is chin-length.
     */
    private fun bobCore(n: String, p: HairParams): String {
        val len = when {
            p.len >= 1.0f -> "shoulder-length"
            p.len >= 0.90f -> "jaw-length"
            else -> "chin-length"
        }
        return when {
            // Only the blunt and classic variants use the computed length; the French and A-line
            // wording is fixed.
            n.contains("blunt") || n.contains("glass") -> "a sleek $len blunt bob, cut in one sharp line"
            n.contains("french") -> "a chin-length French bob with a short fringe"
            n.contains("a-line") || n.contains("angular") || n.contains("asymmetric") -> "an angled A-line bob, longer at the front"
            else -> "a classic $len bob haircut"
        }
    }

    /**
     * Fallback description driven by the arch (silhouette) when the style name
     * doesn't map.
     */
    private fun archCore(p: HairParams): String = when (p.arch) {
        // For a TOP silhouette, topH 0.05 or less reads as closely cropped, up to 0.12 as short,
        // 0.30 or more as tall, and values between (e.g. 0.20) as short-to-medium.
        Arch.TOP -> when {
            p.topH <= 0.05f -> "a very short, closely cropped haircut"
            p.topH <= 0.12f -> "a short neat haircut"
            p.topH >= 0.30f -> "a haircut with a tall, voluminous top"
            else -> "a short-to-medium haircut with a natural top"
        }
        // FRAME is the only silhouette here whose text takes a length word.
        Arch.FRAME -> "${lengthWord(p)} hair worn loose around the face and shoulders"
        Arch.UPDO -> "hair styled up and away from the face"
        Arch.CLOUD -> "a full, rounded cloud of natural curly hair"
    }

    /**
     * FRAME styles are graded by len, e.g. 1.40 gives "long"; other silhouettes use side drop and
     * top height, so topH 0.10 with sideY 0 gives "short", and sideY 0.30 gives "medium-length"
     * regardless of topH.
     */
    private fun lengthWord(p: HairParams): String = when {
        p.arch == Arch.FRAME && p.len >= 1.55f -> "very long"
        p.arch == Arch.FRAME && p.len >= 1.30f -> "long"
        p.arch == Arch.FRAME && p.len >= 1.05f -> "medium-length"
        p.arch == Arch.FRAME && p.len >= 0.90f -> "shoulder-length"
        p.arch == Arch.FRAME -> "short"
        p.sideY >= 0.30f || p.topH >= 0.28f -> "medium-length"
        p.topH <= 0.06f -> "very short"
        p.topH <= 0.14f -> "short"
        else -> "short-to-medium"
    }

    /** A facial-hair fragment for the style prompt and preview, or null when asking for none. */
    fun beardFragment(style: BeardDef): String? {
        // The id "none" means no beard, so stylePrompt and beardPreviewPrompt skip the beard
        // entirely.
        if (style.id == "none") return null
        val p = style.params
        val n = style.name.lowercase()
        val core = when {
            // Opacity is checked before any name or kind, so a style with alpha 110 or less is
            // always described as stubble, even a named Van Dyke.
            p.alpha <= 110 -> "light stubble across the jaw and chin"
            // Only full beards with alpha up to 175 become a stubble beard; other kinds at that
            // opacity continue to the name and kind checks.
            p.alpha <= 175 && p.kind == BeardKind.FULL -> "well-kept short stubble beard"
            n.contains("van dyke") -> "a Van Dyke beard: pointed chin beard with a separate mustache"
            n.contains("anchor") -> "an anchor beard: pointed beard tracing the jawline with a pencil mustache"
            n.contains("balbo") -> "a Balbo beard: full chin beard with a floating mustache"
            n.contains("circle") -> "a circle beard: rounded goatee connected to the mustache"
            p.kind == BeardKind.GOATEE -> when {
                p.bottomY >= 1.20f -> "a long goatee beard"
                p.bottomW <= 0.30f -> "a small petite goatee"
                else -> "a classic goatee beard"
            }
            p.kind == BeardKind.STRAP -> "a chin strap beard running along the jawline"
            p.kind == BeardKind.MUTTON -> "bushy mutton-chop sideburns"
            p.kind == BeardKind.CHIN -> "a chin beard covering only the chin"
            // Full-beard lengths are tested from longest down: bottomY 1.50 gives the long natural
            // beard, 1.35 the long full beard, 1.20 medium.
            p.bottomY >= 1.45f -> "a long, full natural beard"
            p.bottomY >= 1.30f -> "a long full beard"
            p.bottomY >= 1.18f -> "a full beard of medium length"
            // Reached only when no kind or length branch matched, so cheekY 0.48 or more, with a
            // short bottom edge, reads as chin-only.
            p.cheekY >= 0.48f -> "a chin-only beard below the lip"
            else -> "a short, neatly boxed beard"
        }
        // point is checked before square, so a beard scoring at least 0.7 on both is described as
        // pointed.
        val shape = when {
            p.point >= 0.7f -> ", shaped to a point"
            p.square >= 0.7f -> ", with crisp squared edges"
            else -> ""
        }
        // The shape suffix is appended to every core, stubble included.
        return core + shape
    }

    /** A mustache fragment for the style prompt and preview, or null when asking for none. */
    fun stacheFragment(style: StacheDef): String? {
        if (style.id == "none") return null
        val p = style.params
        val n = style.name.lowercase()
        val main = when {
            // The Fu Manchu name is tested before the kind checks, so it overrides any kind.
            n.contains("fu manchu") -> "a Fu Manchu mustache with long thin ends hanging past the chin"
            p.kind == StacheKind.PATCH ->
                "a small soul patch below the lower lip"
            p.kind == StacheKind.HANDLEBAR -> if (p.curl >= 0.9f)
                "a flamboyant handlebar mustache with ends curled sharply upward"
                else "a handlebar mustache with the ends curled upward"
            p.kind == StacheKind.HORSESHOE -> "a horseshoe mustache dropping vertically at both corners of the mouth"
            p.kind == StacheKind.DROPS -> "a thick walrus mustache drooping over the upper lip"
            p.kind == StacheKind.PARTED -> "an English mustache parted in the middle, swept to the sides"
            n.contains("chevron") -> "a chevron mustache covering the upper lip"
            // A thickness of 0.022 or less counts as pencil even when the name says otherwise, but
            // only once the kind and chevron checks have failed.
            n.contains("pencil") || p.thick <= 0.022f -> "a thin pencil mustache"
            n.contains("lampshade") -> "a lampshade mustache, wider at the top and narrower below"
            n.contains("pyramid") -> "a pyramid mustache, narrow at the nose and wide at the lip"
            // Thick names such as lampshade and pyramid are matched first; only unnamed styles of
            // 0.080 or more become bushy.
            p.thick >= 0.080f -> "a thick bushy mustache"
            else -> "a classic natural mustache"
        }
        // soulPatch adds the patch clause to whatever main wording was picked.
        return main + (if (p.soulPatch) " plus a small soul patch below the lower lip" else "")
    }

    /**
     * The style-transfer instruction naming the chosen hair [HairStyleDef] plus the
     * optional beard [BeardDef] and mustache [StacheDef].
     */
    fun stylePrompt(hair: HairStyleDef, beard: BeardDef?, stache: StacheDef?): String {
        // For example, with a matched beard and mustache this yields "Change the person's
        // hairstyle to <hair>, and give them <beard>, with <stache>".
        val sb = StringBuilder("Change the person's hairstyle to ").append(hairFragment(hair))
        // A null beard and a beard with id "none" both leave the sentence unchanged.
        if (beard != null) beardFragment(beard)?.let { sb.append(", and give them ").append(it) }
        // The mustache clause is added whether or not a beard clause was written.
        if (stache != null) stacheFragment(stache)?.let { sb.append(", with ").append(it) }
        return sb.toString()
    }

    /**
     * The complete try-on prompt: the style instruction, the identity-preserve
     * sentence, and the shared quality clause.
     */
    fun fullPrompt(hair: HairStyleDef, beard: BeardDef?, stache: StacheDef?): String =
        withQuality(stylePrompt(hair, beard, stache) + ". " + PRESERVE_TAIL)

    /** The prompt for a gallery hairstyle: the style-transfer instruction, prefixed
     *  with a family-photo opener when the style is marked for kids. */
    fun galleryPrompt(style: GalleryCatalog.GStyle): String {
        // Gallery styles carry a prepared fragment, so the hair-core logic is not run here.
        val head = "Change the person's hairstyle to " +
            style.fragment + " (${style.def.name})"
        // The family-photo opener goes in front of the change instruction and is used only when
        // the style is marked kids.
        val scoped = if (style.kids)
            "wholesome, age-appropriate portrait of a fully clothed child, family-photo style. $head"
        else head
        // Gallery prompts use the same identity tail and quality clause as fullPrompt.
        return withQuality("$scoped. $PRESERVE_TAIL")
    }

    /** The prompt for a curated outfit: the style-transfer instruction, prefixed
     *  with a family-photo opener for younger subjects ([young]). */
    fun outfitPrompt(outfit: WardrobeCatalog.Outfit, young: Boolean): String {
        // Outfits also carry a prepared fragment and are labelled by outfit name.
        val head = "Change the person's outfit to " +
            outfit.fragment + " (${outfit.name})"
        // The young flag is supplied by the caller rather than read from the outfit.
        val scoped = if (young)
            "wholesome, age-appropriate portrait of a fully clothed young person, family-photo style. $head"
        else head
        // The wardrobe tail also keeps hairstyle, body shape and pose, so only clothing is asked
        // to change.
        return withQuality("$scoped. $WARDROBE_TAIL")
    }

    /** A full try-on prompt for a facial-hair-only preview, or null when [beard] is "none". */
    fun beardPreviewPrompt(beard: BeardDef): String? =
        beardFragment(beard)?.let {
            // A null fragment for the "none" id makes the whole preview prompt null.
            withQuality("Give the person $it. $PRESERVE_TAIL")
        }

    /** A full try-on prompt for a mustache-only preview, or null when [stache] is "none". */
    fun stachePreviewPrompt(stache: StacheDef): String? =
        stacheFragment(stache)?.let {
            // Same shape as the beard preview: no hair instruction, only the mustache request plus
            // the identity tail.
            withQuality("Give the person $it. $PRESERVE_TAIL")
        }
}
