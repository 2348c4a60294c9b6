package com.dravozo.app

/**
 * Builds a single image-edit prompt from several independent facets:
 *   1) hair + beard / stache  (a catalog pick OR a typed hairstyle idea)
 *   2) age remap              (the same person shown at a target age)
 *   3) facial expression      (mood change)
 *   4) outfit                 (new clothing)
 *   5) scene / background     (the same person moved into a new setting)
 * Facets 2–5 add an identity and unchanged-area preservation clause.
 */
object ComboPrompt {

    const val IDEA_MAX_CHARS = 200

    /** Trim a free-text hairstyle description; blank -> null (ignored downstream). */
    fun sanitizeIdea(raw: String?): String? {
        // Whitespace runs are collapsed before the 200-char cut, and the trim after the cut drops
        // a space left at the end. Only one trailing period is removed: "  short   bob..  "
        // becomes "short bob.".
        val c = raw?.replace(Regex("\\s+"), " ")?.trim()
            ?.take(IDEA_MAX_CHARS)?.trim()?.removeSuffix(".")?.trim().orEmpty()
        // A null or all-whitespace input yields null.
        return c.ifEmpty { null }
    }

    /**
     * Free-text-only edit: "keep everything, change just the hairstyle to [idea]".
     * [young] forces the wholesome kids wrapper.
     */
    fun ideaPrompt(idea: String, young: Boolean): String =
        comboPrompt(
            legacyHair = null, galleryHair = null, beard = null, stache = null,
            idea = idea, age = null, mood = null, scene = null,
            outfit = null, outfitYoung = false, forceKidsWrapper = young
        )

    /**
     * Combined edit: hairstyle (idea, gallery pick, or catalog pick + beard + stache)
     * + age + expression + scene + outfit.
     *
     * When age, mood, scene and outfit are all inactive, a fixed hair-only
     * preservation clause is used; otherwise the preservation clause keeps
     * everything that is not being changed.
     *
     * [outfitYoung] adds the wholesome young-person wrapper.
     */
    fun comboPrompt(
        legacyHair: TryOnCatalog.HairStyleDef?,
        galleryHair: GalleryCatalog.GStyle?,
        beard: TryOnCatalog.BeardDef?,
        stache: TryOnCatalog.StacheDef?,
        idea: String?,
        age: Int?,
        mood: AiModes.Mood?,
        scene: AiModes.Scene?,
        outfit: WardrobeCatalog.Outfit?,
        outfitYoung: Boolean,
        /** Force the wholesome kids wrapper even when only hair/beard/stache are set. */
        forceKidsWrapper: Boolean = false
    ): String {
        // Specific hairstyle description (or user-typed idea).
        val hairDesc: String? = when {
            // Only one hair source is used: idea wins over galleryHair, which wins over
            // legacyHair. beard and stache are added only on the legacyHair path and are dropped
            // otherwise.
            idea != null -> "Change the person's hairstyle to $idea, exactly as described"
            galleryHair != null -> "Change the person's hairstyle to ${galleryHair.fragment} (${galleryHair.def.name})"
            legacyHair != null -> buildString {
                append("Change the person's hairstyle to ${AiPrompts.hairFragment(legacyHair)}")
                // A null fragment from AiPrompts skips that part instead of adding empty text.
                beard?.let { b -> AiPrompts.beardFragment(b)?.let { append(", and give them ").append(it) } }
                stache?.let { s -> AiPrompts.stacheFragment(s)?.let { append(", with ").append(it) } }
            }
            else -> null
        }

        val bodyEdits = ArrayList<String>()
        if (hairDesc != null) bodyEdits.add(hairDesc)

        // Age 18 and above gets the adult wording; 17 and below get the childhood wording.
        if (age != null) {
            // Two variants sharing one identity-preservation clause: adults, and under-18s.
            bodyEdits.add(
                if (age >= 18)
                    "Show this same person at $age years old — ${AiModes.ageDescriptor(age)} — photorealistic portrait. " +
                        "They are the exact same person as in the photo, instantly recognisable as them. " +
                        "Preserve their identity precisely: identical eyes (same shape, colour and spacing), " +
                        "the same nose, the same mouth and lips, and the same face shape and proportions " +
                        "(forehead height, cheekbones, jaw width). Change ONLY the apparent age, nothing else " +
                        "about who they are — the result must look like a genuine photograph of this very person " +
                        "at that age, never a different person who merely resembles them"
                else
                    "A wholesome childhood portrait of this same person at $age years old — ${AiModes.ageDescriptor(age)} — innocent family-photo style, photorealistic. " +
                        "They are the exact same person as in the photo, instantly recognisable as them. " +
                        "Preserve their identity precisely: identical eyes (same shape, colour and spacing), " +
                        "the same nose, the same mouth and lips, and the same face shape and proportions " +
                        "(forehead height, cheekbones, jaw width). Change ONLY the apparent age, nothing else " +
                        "about who they are — the result must look like a genuine photograph of this very person " +
                        "at that age, never a different person who merely resembles them"
            )
        }
        if (mood != null) bodyEdits.add("Change only the person's facial expression to ${mood.phrase}")
        if (outfit != null) bodyEdits.add(
            "Change the person's outfit to ${outfit.fragment} (${outfit.name}). " +
                "The new outfit fits their body naturally, with realistic fabric, folds and lighting"
        )
        if (scene != null) bodyEdits.add(
            "Move the person into a completely new scene: replace the background entirely with " +
                "${scene.fragment}. Blend the person into the new scene naturally, with realistic " +
                "light, colour, shadows and perspective that match the surroundings, as if the photo " +
                "was truly taken there"
        )

        // Wholesome framing segments, joined ahead of the edits.
        val frame = ArrayList<String>()
        // Both wrappers can be added together; they come before every edit in the joined prompt.
        if (forceKidsWrapper || galleryHair?.kids == true)
            frame.add("wholesome, age-appropriate portrait of a fully clothed child, family-photo style")
        if (outfitYoung) frame.add("wholesome, age-appropriate portrait of a fully clothed young person, family-photo style")

        // Hair/beard/stache-only edits: fixed preservation clauses.
        if (age == null && mood == null && scene == null && outfit == null) {
            // Reached when age, mood, scene and outfit are all null, even with no hair source, so
            // the prompt can hold only the wrappers and these two clauses.
            bodyEdits.add(
                "Keep the exact same person at the exact same age — not younger, not older — with the same " +
                    "face, the same wrinkles and lines, and the same hair colour; only the requested change applies"
            )
            bodyEdits.add(
                "Keep the person's exact face, facial features, glasses, skin tone and the background " +
                    "completely unchanged. Photorealistic, natural lighting."
            )
            // Segments are joined with ". ", so none carries its own closing period except the
            // last.
            return AiPrompts.withQuality((frame + bodyEdits).joinToString(". "))
        }

        // Preservation clause for everything that is not being changed.
        val preserve = StringBuilder()
        // With an age change the face itself must change, so only glasses and skin tone are kept.
        if (age == null) preserve.append("Keep the person's exact face, facial features, glasses and skin tone completely unchanged")
        else preserve.append("Keep the person's glasses and natural skin tone")
        // Clothing and background are kept only when outfit and scene are not being changed.
        if (outfit == null) preserve.append(", and keep their clothing completely unchanged")
        if (scene == null) preserve.append(", and keep the background completely unchanged")
        // The same-age clause would contradict an age change, so it is added only without one.
        if (age == null) preserve.append(
            ". Keep the exact same person at the exact same age — not younger, not older — with the same " +
                "face, the same wrinkles and lines, and the same hair colour; only the requested change applies"
        )
        // With age and scene set, this gives "Keep the person's glasses and natural skin tone, and
        // keep their clothing completely unchanged. Photorealistic, natural lighting."
        preserve.append(". Photorealistic, natural lighting.")
        bodyEdits.add(preserve.toString())
        return AiPrompts.withQuality((frame + bodyEdits).joinToString(". "))
    }
}
