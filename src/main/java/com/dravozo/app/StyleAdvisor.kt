/*
 * Turns a face-shape label and a gender label into a fixed bundle of grooming suggestions, built
 * entirely from hard-coded tables inside a singleton object. The public entry point forShape picks
 * one of two private tables, women or men, which each map the shape string through a when
 * expression to a complete Advice. For the "women" label it then looks up a third table,
 * womenExtras, and merges its brow and lash lists into that Advice with copy. No state is shared
 * or mutated between calls, so calls can happen in any order and the same inputs give equal
 * results.
 */
package com.dravozo.app

/**
 * Offline, rule-based style recommendation engine.
 * Pure local logic with no network calls.
 * Rules follow these heuristics:
 * add perceived width where the face is narrow, add length where it is wide,
 * soften strong angles, and never stack more volume on an already long face.
 */
object StyleAdvisor {

    /**
     * One recommendation: name is the short label of the cut or style and why is the sentence that
     * justifies it for the shape. Being a data class, two Style values with the same text compare
     * equal, which is what lets whole Advice results be compared structurally.
     */
    data class Style(val name: String, val why: String)

    /**
     * The full result for one shape and gender. Hair, beard, mustache, avoid and proTip have no
     * defaults, so both builders must fill every one of them; the women table passes empty beard
     * and mustache lists explicitly. Brows and lashes default to empty lists and are filled
     * afterwards by forShape, so an Advice built straight from the men or women table has both
     * empty. The men table gives 4 hair, 3 beard and 2 mustache entries per shape; the women table
     * gives 5 hair entries per shape.
     */
    data class Advice(
        val hair: List<Style>,
        val beard: List<Style>,
        val mustache: List<Style>,
        val avoid: List<String>,
        val proTip: String,
        val brows: List<Style> = emptyList(),
        val lashes: List<Style> = emptyList()
    )

    /**
     * Shape and gender are matched as exact, case-sensitive strings. Gender is only tested for the
     * literal "women"; any other value, including "Women", "female" or an empty string, takes the
     * men path. A shape that matches no named branch, such as "round" in lower case, falls through
     * to the else branch of each table rather than failing. For example, forShape("Round",
     * "women") returns the 5 Round hair styles, empty beard and mustache lists, and two brows and
     * two lashes, starting with "High Arch Brow" and "Cat-Eye Lashes".
     */
    fun forShape(shape: String, gender: String): Advice {
        /**
         * Both builders return an Advice whose brows and lashes are still the empty defaults at
         * this point, so base is complete for men but still partial for women. The same gender
         * test is repeated on the next step. The two tests must stay identical, or a caller could
         * get women's hair advice with no brows, or men's advice with brows added.
         */
        val base = if (gender == "women") women(shape) else men(shape)
        // Women get brow and eyelash recommendations too. Men skip both.
        return if (gender == "women") {
            // Destructuring relies on Pair order: womenExtras puts the brow list first and the
            // lash list second. Swapping the order in either place would silently put brow styles
            // in the lashes field, because both lists have the same type.
            val (brows, lashes) = womenExtras(shape)
            // copy builds a new Advice that keeps hair, beard, mustache, avoid and proTip from
            // base and replaces only the two extra lists. base itself is left unchanged.
            base.copy(brows = brows, lashes = lashes)
        } else base
    }

    /**
     * Returns (eyebrows, eyelashes) for a given face shape.
     *
     * PRINCIPLE: balance proportions.
     *  - Long faces  -> flat/straight brows add horizontal width; no high arch.
     *  - Wide cheeks -> gently curved brows soften width; cat-eye lashes lift outward.
     *  - Narrow lower face (Diamond/Heart) -> soft, rounded brows add forehead/jaw balance;
     *    moderate lash fullness.
     */
    private fun womenExtras(shape: String): Pair<List<Style>, List<Style>> = when (shape) {
        "Heart" -> Pair(
            listOf(
                // Add fullness where the face is narrow. Straight brows strengthen a small chin/forehead.
                Style("Rounded Soft-Arch Brow", "A gentle curve balances a wider forehead and delicate chin."),
                Style("Medium Brow, Tapered Tail", "Not too heavy on top — keeps the forehead from dominating.")
            ),
            listOf(
                // Soft volume; avoid overly dramatic height that loses the lower face.
                Style("Natural Cat-Eye (light)", "A soft outer lift that echoes your brow shape."),
                Style("Medium-Volume Wispy Lashes", "Enough presence to balance the forehead, light enough for the chin line.")
            )
        )
        "Diamond" -> Pair(
            listOf(
                Style("Rounded Brow", "Curved brows soften striking cheekbones and add forehead width."),
                Style("Soft Arch, Fuller Inner Brow", "A stronger start to the brow balances a narrower forehead.")
            ),
            listOf(
                Style("Doll-Eye Lashes (soft curl)", "Length through the centre opens the eyes and softens the mid-face."),
                Style("Wispy Crosshatch Lashes", "Texture and softness that never fight your cheekbones.")
            )
        )
        "Oval" -> Pair(
            listOf(
                // Oval is the most balanced — almost any brow works; these are the classics.
                Style("Soft Angled Brow", "A gentle arch follows your natural balance — the textbook brow for oval faces."),
                Style("Natural Feathered Brow", "Brushed-up, soft edges keep everything looking effortless.")
            ),
            listOf(
                Style("Natural Wispy Lashes", "Light, fluttery lashes suit your proportions without overpowering them."),
                Style("Classic Cat-Eye", "Slightly longer at the outer corners for a polished lift.")
            )
        )
        "Oblong" -> Pair(
            listOf(
                // Long face: go horizontal, never higher. Flat brow = the classic shortener.
                Style("Flat Straight Brow", "The famous straight brow shortens a long face instantly — your #1 shape."),
                Style("Low Soft Arch", "Keep any arch minimal and low; height in brows adds face length.")
            ),
            listOf(
                // Horizontal emphasis widens the face visually.
                Style("Cat-Eye Lashes", "Horizontal emphasis at the outer corners widens the face visually."),
                Style("Full Strip Lashes (even length)", "Even fullness adds width rather than vertical focus.")
            )
        )
        "Round" -> Pair(
            listOf(
                // Round face: add height and angles. Higher arch + defined tail lengthens the face.
                Style("High Arch Brow", "A lifted arch adds length and definition — exactly what a round face needs."),
                Style("Angled Brow with Defined Tail", "Straight lines and a clean angle break up softness.")
            ),
            listOf(
                // Cat-eye pulls the eye outward/up, the signature lengthening trick for round faces.
                Style("Cat-Eye Lashes", "Longest at the outer corners, they pull the eye outward and add angles."),
                Style("Winged Corner Lashes", "Corner-accent lashes create the same elongating effect as winged liner.")
            )
        )
        "Square" -> Pair(
            listOf(
                // Square/rectangle: soften the strong jaw with gentle curves.
                Style("Curved Brow with Soft Arch", "Rounded brows melt the strength of a square jaw beautifully."),
                Style("Thick Natural Brow, Soft Edges", "Fullness is fine — just keep the angles rounded, never boxy.")
            ),
            listOf(
                Style("Wispy Feathered Lashes", "Soft, airy lashes balance strong features."),
                Style("Curled Natural Lashes", "A strong curl opens the eyes and softens the whole look.")
            )
        )
        "Rectangle" -> Pair(
            listOf(
                Style("Flat Brow with Soft Edges", "A straight, gentle brow breaks up long lines without harshness."),
                Style("Gently Curved Brow", "A shallow curve softens both length and angles.")
            ),
            listOf(
                Style("Wispy Lashes with Soft Curl", "Feathery texture softens a structured face."),
                Style("Cat-Eye (medium)", "Outer-corner length adds width and balance.")
            )
        )
        else -> Pair( // Any other shape
            listOf(
                Style("Arched Brow with Lifted Tail", "An arch raises attention to the upper face, balancing a strong jaw."),
                Style("Fuller Brow", "A bolder brow adds presence to a narrower forehead.")
            ),
            listOf(
                Style("Cat-Eye Lashes", "The upward, outward sweep lifts the whole eye area."),
                Style("Open-Eye Lashes with Curl", "Strong curl draws focus up and away from the jawline.")
            )
        )
    }

    /**
     * Men's table with seven named shapes plus a catch-all: Square, Oval, Oblong, Heart, Round,
     * Diamond and Rectangle. Every branch fills all five required Advice fields and leaves brows
     * and lashes empty, since forShape adds nothing for this path. The avoid lists hold three
     * entries except for Oval, which has two. The else branch speaks of a strong jaw and narrow
     * forehead, so an unrecognised or misspelled shape receives that jaw-focused advice, not a
     * neutral set. The list order is kept as written, so any caller that shows the first entry as
     * the top pick depends on it.
     */
    private fun men(shape: String) = when (shape) {
        "Square" -> Advice(
            hair = listOf(
                Style("Textured Fringe", "Soft, broken texture takes the edge off a strong jaw."),
                Style("Classic Side Part (soft)", "Clean but not severe — keeps your masculinity, softens corners."),
                Style("Layered Medium Length", "Movement and layers soften angular features."),
                Style("Messy Textured Top", "Deliberate disorder balances a very structured face.")
            ),
            beard = listOf(
                Style("Short Beard, Rounded Edges", "Ask for rounded corners — a squared beard doubles the angles."),
                Style("Circle Beard", "The round goatee + mustache combo softens the jaw centre."),
                Style("Designer Stubble", "Light coverage softens the jawline without hiding it.")
            ),
            mustache = listOf(
                Style("Chevron (soft edges)", "Full but not boxy — complements without competing with your jaw."),
                Style("Painter's Brush", "Rounded shape that eases strong features.")
            ),
            avoid = listOf("Flat tops and sharp geometric cuts", "A beard trimmed into hard square corners", "Very short all-over cuts that expose every angle"),
            proTip = "Your jaw is a feature, not a flaw — soften around it, don't square it up further."
        )
        "Oval" -> Advice(
            hair = listOf(
                Style("Classic Side Part", "Your balanced proportions carry timeless cuts perfectly."),
                Style("Quiff", "Light volume on top keeps your natural balance and adds polish."),
                Style("Textured Crop", "Modern and low-maintenance, it frames an oval face cleanly."),
                Style("Pompadour", "Your proportions can handle the height without looking longer.")
            ),
            beard = listOf(
                Style("Short Boxed Beard", "Neat lines echo your balanced shape without overpowering it."),
                Style("Classic Full Beard", "Keep it trimmed — your jaw shape carries a full beard well."),
                Style("Heavy Stubble", "Adds texture and definition while keeping things effortless.")
            ),
            mustache = listOf(
                Style("Chevron", "A full, classic mustache matches your balanced features."),
                Style("English Mustache", "A refined centre-parted style for a distinguished look.")
            ),
            avoid = listOf("A heavy fringe that hides your forehead and balance", "An extra-long goatee that adds length you don't need"),
            proTip = "You're lucky — experiment freely. Just keep proportions balanced and lines clean."
        )
        "Oblong" -> Advice(
            hair = listOf(
                Style("Fringe Down (French Crop)", "A fringe shortens the face visually — your #1 move."),
                Style("Side Part, Low Volume", "Width from the part, none of the height that lengthens."),
                Style("Classic Scissor Cut", "Even proportions all over keep your length in check."),
                Style("Buzz Cut with Fringe Edge", "Short and even, with a front edge that caps the forehead.")
            ),
            beard = listOf(
                Style("Short Full Beard, Wide Sides", "Fuller sides add the width your face wants."),
                Style("Short Boxed Beard", "Compact beard — structure without downward drag."),
                Style("Mutton-Friendly Trim", "Side fullness with a shorter chin keeps length balanced.")
            ),
            mustache = listOf(
                Style("Chevron", "Strong horizontal emphasis — exactly what a long face needs."),
                Style("Walrus", "Bushy and wide, it breaks up vertical length brilliantly.")
            ),
            avoid = listOf("Pompadours and tall quiffs that add height", "Long goatees that drag the chin down", "Skin-tight sides with a long top"),
            proTip = "Think horizontal: fringe, width, wide mustache. Avoid anything that adds vertical length."
        )
        "Heart" -> Advice(
            hair = listOf(
                Style("Textured Fringe (forward)", "Hair falling forward narrows the forehead visually."),
                Style("Side-Swept Crop", "A diagonal sweep balances forehead width."),
                Style("Medium Length with Side Volume", "Fullness at the sides fills out a narrower lower face."),
                Style("Messy Caesar", "Short forward fringe is tailor-made for heart shapes.")
            ),
            beard = listOf(
                Style("Full Beard (jaw-focused)", "Builds width exactly where you need it — the jaw and chin."),
                Style("Beardstache", "Strong mustache balances the forehead; beard adds chin width."),
                Style("Boxed Beard, fuller at chin", "Keep the chin area dense to anchor the face.")
            ),
            mustache = listOf(
                Style("Beardstache", "A bold mustache paired with short beard balances both halves."),
                Style("Chevron + stubble", "Presence on the upper lip without a bare, narrow chin.")
            ),
            avoid = listOf("Slicked-back styles that fully expose the forehead", "A lone thin mustache on a clean-shaven chin", "High pompadour volume that widens the top further"),
            proTip = "Balance is everything: take width away from the forehead, add it to the chin and jaw."
        )
        "Round" -> Advice(
            hair = listOf(
                Style("High Fade + Volume Top", "Height on top visually lengthens your face; tight sides slim it."),
                Style("Pompadour", "The lifted front adds the angles a round face needs."),
                Style("Faux Hawk", "A central ridge of height creates a longer, sharper profile."),
                Style("Side Part with Skin Fade", "The hard angle of the part breaks up roundness.")
            ),
            beard = listOf(
                Style("Goatee", "Draws the eye downward and adds length to the chin area."),
                Style("Van Dyke", "Pointed chin beard creates the angle your face shape loves."),
                Style("Squared Full Beard", "Ask your barber for sharp cheek lines and a squared jaw finish.")
            ),
            mustache = listOf(
                Style("Handlebar", "Its width and structure add definition across the mid-face."),
                Style("Chevron (angled)", "Grown slightly downward-angled to avoid a soft, round look.")
            ),
            avoid = listOf("Buzz cuts with the same length everywhere", "A round, puffy beard with no cheek lines", "Chin straps that trace and emphasise roundness"),
            proTip = "Angles are your best friend: height on top, sharp lines on the beard, nothing rounded."
        )
        "Diamond" -> Advice(
            hair = listOf(
                Style("Fringe / French Crop", "A fringe adds apparent forehead width to match your cheekbones."),
                Style("Textured Top, Tapered Sides", "Keep sides soft — razor-tight fades exaggerate cheek width."),
                Style("Side Part with Volume", "Fullness up top balances the mid-face."),
                Style("Grown-Out Scissor Cut", "Natural length softens the angles around your cheeks.")
            ),
            beard = listOf(
                Style("Beard Wider at the Jaw", "Grow the jaw area fuller to match your cheekbones."),
                Style("Full Beard, Trimmed Cheeks", "Keep cheek lines lower so the beard doesn't add width up high."),
                Style("Chin Curtain + Mustache", "Frames the lower face and balances the narrow chin.")
            ),
            mustache = listOf(
                Style("Chevron", "Classic width that holds its own against strong cheekbones."),
                Style("Painter's Brush", "A tidy, medium mustache that doesn't fight the cheek line.")
            ),
            avoid = listOf("Very tight skin fades that bare the cheekbones", "Centre-part slick styles pulled tight", "Patchy thin beards that emphasise angles"),
            proTip = "Your cheekbones are model-tier. Add width at forehead and jaw so they sit in balance."
        )
        "Rectangle" -> Advice(
            hair = listOf(
                Style("Layered Fringe", "Breaks up length and softens corners in one move."),
                Style("Side Part with Texture", "A diagonal sweep interrupts the long, straight lines."),
                Style("Medium Layered Cut", "Movement at the sides adds width and softness."),
                Style("Brush Forward Crop", "Forward texture caps the forehead and shortens the face.")
            ),
            beard = listOf(
                Style("Short Boxed Beard, Rounded Corners", "Fullness without hard angles or added length."),
                Style("Full Cheek Beard (short)", "Grow width at the cheeks, keep the chin short."),
                Style("Heavy Stubble", "Softens the jaw while keeping a masculine edge.")
            ),
            mustache = listOf(
                Style("Chevron", "Wide and classic, it balances a long face well."),
                Style("English Mustache", "Horizontal lines help break up vertical length.")
            ),
            avoid = listOf("Tall pompadours", "Long straight beards", "Hard, sharp hairline shaping"),
            proTip = "Soften and shorten: layers, rounded beard corners, and no extra height on top."
        )
        else -> Advice( // Any other shape
            hair = listOf(
                Style("Quiff with Volume", "Height and fullness up top balance a strong jaw."),
                Style("Pompadour", "The lifted top draws attention upward, away from the jaw."),
                Style("Longer Top, Tapered Low", "Keep length up high; nothing bulky at jaw level."),
                Style("Textured Crop with Fringe Up", "Swept-up fringe adds forehead presence.")
            ),
            beard = listOf(
                Style("Short Beard, Close at the Jaw", "Keep the jaw trimmed tight so it doesn't widen further."),
                Style("Goatee", "Focuses growth at the chin centre, not the jaw sides."),
                Style("Light Stubble", "Definition without bulk on the jawline.")
            ),
            mustache = listOf(
                Style("Bold Chevron", "A strong mustache pulls focus to the upper face."),
                Style("Handlebar", "Width and flair up top balance the jaw below.")
            ),
            avoid = listOf("Big bushy beards that widen the jaw", "Hairstyles with volume at jaw level", "Flat fringe that shrinks the forehead"),
            proTip = "Move the spotlight up: volume on top, bold mustache, and keep the jaw area neat and close."
        )
    }

    /**
     * Women's table with the same seven named shapes and a catch-all as the men's table and
     * womenExtras, so a shape string lands in matching branches across all three lookups. Every
     * branch passes emptyList for beard and mustache, because Advice requires these fields. Avoid
     * holds one entry for Oval and two for every other branch. Changing which shape strings are
     * matched here without changing womenExtras would pair hair advice for one shape with brow and
     * lash advice for another, because forShape passes the same string to both.
     */
    private fun women(shape: String) = when (shape) {
        "Oval" -> Advice(
            hair = listOf(
                Style("Long Layers", "Your balance carries long, flowing layers beautifully."),
                Style("Classic Bob", "Chin-length precision shows off your proportions."),
                Style("Pixie Cut", "Balanced faces are the ones that truly pull off a pixie."),
                Style("Beach Waves", "Effortless texture on a face that suits everything."),
                Style("Curtain Bangs", "A soft frame that keeps your natural symmetry.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("A heavy, blunt full fringe that hides your balanced forehead"),
            proTip = "You have the most versatile face shape — choose styles by your hair texture and lifestyle."
        )
        "Diamond" -> Advice(
            hair = listOf(
                Style("Chin-Length Bob", "Adds width at the jaw to match your cheekbones."),
                Style("Side Part, Hair Tucked Behind Ears", "Shows off those cheekbones while balancing the jaw."),
                Style("Soft Curls", "Rounded volume softens the angles of the mid-face."),
                Style("Shoulder Length with Layers", "Layers at the ends build lower-face fullness."),
                Style("Side-Swept Fringe", "Adds apparent forehead width for balance.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Volume concentrated at cheek level", "Centre parts with hair tight against the cheeks"),
            proTip = "Your cheekbones are a gift — frame them, and add fullness at forehead and chin."
        )
        "Oblong" -> Advice(
            hair = listOf(
                Style("Blunt Bob", "A strong horizontal line at the chin shortens the face beautifully."),
                Style("Full Fringe / Bangs", "Covers forehead height — the fastest way to balance length."),
                Style("Shoulder-Length Waves", "Width and bounce instead of vertical lines."),
                Style("Side-Swept Curls", "Volume at the sides widens the silhouette."),
                Style("Layered Midi Cut", "Movement through the middle prevents a dragging effect.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Very long, straight, centre-parted hair", "High volume piled on the crown"),
            proTip = "Think width: bangs, blunt lines and side volume. Keep length at or above the shoulders."
        )
        "Round" -> Advice(
            hair = listOf(
                Style("Long Layers Below the Chin", "Length past the jaw creates a slimming, elongated effect."),
                Style("Side-Swept Bangs", "The diagonal line breaks up roundness instantly."),
                Style("High Ponytail / Top Knot", "Lift at the crown adds flattering height."),
                Style("Angular Lob", "A long bob with angled ends sharpens soft features."),
                Style("Deep Side Part", "Asymmetry is a round face's best styling trick.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Chin-length blunt bobs that widen the face", "Centre parts with volume at the cheeks"),
            proTip = "Create length and angles: long layers, side parts, height at the crown."
        )
        "Square" -> Advice(
            hair = listOf(
                Style("Soft Waves", "Gentle movement melts strong jaw angles."),
                Style("Long Layers from Below the Jaw", "Layers starting low soften without adding jaw width."),
                Style("Curtain Bangs", "The centre drape softens a strong forehead line."),
                Style("Side-Parted Lob", "A diagonal part plus collarbone length is endlessly flattering."),
                Style("Wispy Fringe", "Feathered ends keep everything light around the face.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Blunt chin-length bobs ending at the jaw", "Straight-across heavy bangs"),
            proTip = "Soften, don't sharpen: waves, wispy layers and side parts are your formula."
        )
        "Heart" -> Advice(
            hair = listOf(
                Style("Chin-Length Bob", "Ends at the chin fill out your narrower lower face perfectly."),
                Style("Side-Swept Bangs", "Softens the forehead and balances the chin."),
                Style("Lob with Waves at the Ends", "Volume where you need it — at chin level and below."),
                Style("Shoulder Cut, Layered Ends", "Full, textured ends anchor the whole look."),
                Style("Deep Side Part", "Redistributes width away from the forehead.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Slicked-back styles and heavy crown volume", "Very long hair that's flat at the ends"),
            proTip = "Add fullness at the chin, take it away at the forehead — bobs and side bangs do both."
        )
        "Rectangle" -> Advice(
            hair = listOf(
                Style("Layered Waves", "Soft movement breaks up long, straight lines."),
                Style("Curtain Bangs", "Shortens the face and softens the forehead."),
                Style("Shoulder Cut with Texture", "Ends with body add width where it's needed."),
                Style("Side-Parted Curls", "Diagonal part plus curls = softness everywhere."),
                Style("Wispy Full Fringe", "Feathered bangs avoid a harsh horizontal line.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Pin-straight extra-long hair", "Severe centre parts with no layers"),
            proTip = "Layers, waves and bangs are your toolkit — anything that adds width and movement."
        )
        else -> Advice( // Any other shape
            hair = listOf(
                Style("Pixie with Crown Volume", "Fullness up top balances a stronger jaw."),
                Style("Layered Cut Above the Jaw", "Keep volume high; layers should end above jaw level."),
                Style("Side Bangs", "A sweeping fringe adds forehead width and softness."),
                Style("Shaggy Layers (top-heavy)", "Texture concentrated up top rebalances proportions."),
                Style("Short Bob with Height", "A bob works if the volume sits at the crown, not the chin.")
            ),
            beard = emptyList(), mustache = emptyList(),
            avoid = listOf("Chin-length styles with volume at the ends", "Blunt jaw-level bobs"),
            proTip = "Build volume at the crown and keep the jaw area light — shags and layered pixies shine."
        )
    }
}
