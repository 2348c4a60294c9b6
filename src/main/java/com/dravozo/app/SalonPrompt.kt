package com.dravozo.app

import com.dravozo.app.GalleryCatalog.GStyle
import com.dravozo.app.SalonExtras.ExtraStyle
import com.dravozo.app.TryOnCatalog.BeardDef
import com.dravozo.app.TryOnCatalog.HairStyleDef
import com.dravozo.app.TryOnCatalog.StacheDef

/**
 * Composes one AI-edit prompt for any combination of the salon categories —
 * hairstyle, beard, mustache, eyelashes, eyebrows — by joining the same fragment
 * strings the existing per-category builders use ([AiPrompts]); a lone hairstyle
 * selection goes through the existing builder.
 *
 * With zero effects it returns `null`.
 */
object SalonPrompt {

    /** @param legacyHair a single-photo TryOnCatalog hairstyle, OR null
     *  @param galleryHair a GalleryCatalog hairstyle, OR null
     *  @param beard / @param stache selections in this session (null/none = off)
     *  @param lash / @param brow the EYELASH / EYEBROW selections */
    fun compose(
        legacyHair: HairStyleDef?, galleryHair: GStyle?,
        beard: BeardDef?, stache: StacheDef?, lash: ExtraStyle? = null, brow: ExtraStyle? = null,
    ): String? {
        // The protected sentence is swapped for a stricter variant that also pins
        // age, wrinkles and hair colour as explicit invariants.
        val base = composeUnlocked(legacyHair, galleryHair, beard, stache, lash, brow) ?: return null
        // Must match, character for character, the closing sentence that the prompt builders
        // append. The Kotlin String overload of replaceFirst matches literally, not as a regex. If
        // the text differs, the prompt is returned without the age guard.
        val protected = "Keep the person's exact face, facial features, glasses, skin tone and " +
            "the background completely unchanged. Photorealistic, natural lighting."
        val strict = "Keep the exact same person at the exact same age — not younger, not older " +
            "— with the same face, the same wrinkles and lines, and the same hair colour; " +
            "only the requested change applies. $protected"
        return base.replaceFirst(protected, strict)
    }

    // The body of [compose] before the age guard is applied.
    private fun composeUnlocked(
        legacyHair: HairStyleDef?, galleryHair: GStyle?,
        beardIn: BeardDef?, stacheIn: StacheDef?, lash: ExtraStyle? = null, brow: ExtraStyle? = null,
    ): String? {
        // A selection whose id is "none" counts the same as no selection.
        val beard = beardIn?.takeIf { it.id != "none" }
        val stache = stacheIn?.takeIf { it.id != "none" }

        if (legacyHair == null && galleryHair == null && beard == null && stache == null &&
            lash == null && brow == null) return null

        // Without lashes or brows, hair selections use the existing builders.
        if (lash == null && brow == null) {
            // Gallery hair alone uses galleryPrompt. When it is paired with a beard or mustache,
            // it falls through to assemble below.
            if (galleryHair != null && beard == null && stache == null) {
                return AiPrompts.galleryPrompt(galleryHair)
            }
            // Legacy hair, with or without beard and mustache, uses fullPrompt. A beard or
            // mustache with no hair also falls through to assemble.
            if (legacyHair != null) return AiPrompts.fullPrompt(legacyHair, beard, stache)
        }

        // Otherwise join the same fragments into one sentence.
        val hairPart = legacyHair?.let { "Change the person's hairstyle to " + AiPrompts.hairFragment(it) }
            ?: galleryHair?.let { "Change the person's hairstyle to ${it.fragment} (${it.def.name})" }
        return assemble(hairPart,
            beard?.let { AiPrompts.beardFragment(it) },
            stache?.let { AiPrompts.stacheFragment(it) },
            lash?.fragment, brow?.fragment)
    }

    private fun assemble(hair: String?, beard: String?, stache: String?,
                         lash: String?, brow: String?): String {
        val sb = StringBuilder()
        var first = true
        // The first clause that lands opens the sentence with "Give the person";
        // later ones are appended after the given connector.
        fun clause(connector: String, fragment: String?) {
            if (fragment == null) return
            if (first) { sb.append("Give the person ").append(fragment) } else { sb.append(connector).append(fragment) }
            first = false
        }
        // The hair clause already opens with "Change the person's hairstyle", so it skips "Give
        // the person". For example, hair H with beard B gives "H, and give them B". With no hair,
        // beard B and lash L give "Give the person B, with L".
        if (hair != null) { sb.append(hair); first = false }
        clause(", and give them ", beard)
        // Mustache, lashes and brows always follow in that order, each joined with ", with ".
        for (part in listOfNotNull(stache, lash, brow)) clause(", with ", part)
        return AiPrompts.withQuality(
            sb.toString() +
            ". Keep the person's exact face, facial features, glasses, skin tone and the " +
            "background completely unchanged. Photorealistic, natural lighting."
        )
    }
}
