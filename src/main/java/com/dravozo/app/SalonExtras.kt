/*
 * Holds two fixed catalogues of salon extras, one with twelve eyelash styles and one with twelve
 * eyebrow styles. Each entry pairs an id with a display name and a descriptive text fragment.
 * SalonPrompt.compose splices a chosen entry's fragment into an AI edit prompt, joining it after a
 * connector such as ", with ". The two lookup functions turn a stored id back into its entry and
 * return null when the id is not in the matching list.
 */
package com.dravozo.app

/** Extra salon catalogues: eyelashes and eyebrows. */
object SalonExtras {
    /**
     * The id is the lookup key and the name is the label people see. The fragment is a lowercase
     * descriptive phrase with no final period. It is inserted after a connector in the middle of a
     * sentence, so it must read naturally there.
     */
    data class ExtraStyle(val id: String, val name: String, val fragment: String)

    /** EYELASHES (12 options). */
    val LASHES: List<ExtraStyle> = listOf(
        ExtraStyle("lash01", "Natural Lashes",
            "natural-looking eyelashes with soft length and a gentle curl, subtle and understated"),
        ExtraStyle("lash02", "Wispy Lashes",
            "wispy eyelashes with feathered, varied lengths and a light, airy finish"),
        ExtraStyle("lash03", "Volume Lashes",
            "full volume eyelashes, dense and fluffy with rich darkness"),
        ExtraStyle("lash04", "Dramatic Glam Lashes",
            "dramatic glamorous eyelashes, long, thick and boldly curled"),
        ExtraStyle("lash05", "Cat-Eye Lashes",
            "cat-eye eyelashes, longer and lifted at the outer corners for a winged effect"),
        ExtraStyle("lash06", "Doll-Eye Lashes",
            "doll-eye eyelashes, longest at the centre for a wide-eyed, rounded look"),
        ExtraStyle("lash07", "Classic Extensions",
            "classic eyelash extensions with one-to-one length and an even, elegant curl"),
        ExtraStyle("lash08", "Hybrid Lashes",
            "hybrid eyelashes mixing classic singles and volume fans, textured and full"),
        ExtraStyle("lash09", "Colored Accent Lashes",
            "eyelashes with a subtle colored accent tinting the outer corners"),
        ExtraStyle("lash10", "Manga Lashes",
            "manga-style spiky eyelashes in distinct pointed clusters"),
        ExtraStyle("lash11", "Fox-Eye Lashes",
            "fox-eye eyelashes swept toward the temples for an elongated, lifted look"),
        ExtraStyle("lash12", "Wet-Look Lashes",
            "wet-look eyelashes with glossy, separated spikes"),
    )

    /** EYEBROWS (12 options). */
    val BROWS: List<ExtraStyle> = listOf(
        ExtraStyle("brow01", "Soft Arch Brows",
            "softly arched eyebrows with a gentle natural curve"),
        ExtraStyle("brow02", "High Arch Brows",
            "high-arched eyebrows with a defined, lifted peak"),
        ExtraStyle("brow03", "Straight Korean Brows",
            "straight Korean-style eyebrows, soft and level with a minimal arch"),
        ExtraStyle("brow04", "Feathered Brows",
            "feathered eyebrows with fine hair-like strokes and a soft texture"),
        ExtraStyle("brow05", "Bold & Bushy Brows",
            "bold, bushy eyebrows, thick and full with a strong shape"),
        ExtraStyle("brow06", "Rounded Brows",
            "rounded eyebrows following a smooth curved line"),
        ExtraStyle("brow07", "S-Shaped Brows",
            "S-shaped eyebrows with an elegant gentle wave"),
        ExtraStyle("brow08", "Slim Classic Brows",
            "slim classic eyebrows, neat and softly defined"),
        ExtraStyle("brow09", "Angled Brows",
            "angled eyebrows with a crisp, defined tail"),
        ExtraStyle("brow10", "Thick Natural Brows",
            "thick natural eyebrows, full but softly groomed"),
        ExtraStyle("brow11", "Tapered Brows",
            "tapered eyebrows, fuller at the front and narrowing to a fine tail"),
        ExtraStyle("brow12", "Fluffy Laminated Brows",
            "fluffy laminated eyebrows brushed upward with a full, feathery finish"),
    )

    /**
     * Scans LASHES in order and returns the first entry with this id. An unknown id, including a
     * brow id, gives null, which SalonPrompt treats as no lash change.
     */
    fun lashById(id: String): ExtraStyle? = LASHES.firstOrNull { it.id == id }
    /**
     * Works the same way over BROWS only. For example, "brow03" gives Straight Korean Brows, while
     * "lash03" gives null because the lists are searched separately.
     */
    fun browById(id: String): ExtraStyle? = BROWS.firstOrNull { it.id == id }
}
