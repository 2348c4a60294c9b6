package com.dravozo.app

/**
 * Suggestion logic used by the suggestion mode of AiCamActivity.
 */
object AiCamSuggestions {

    /** Shape used when no known face shape is given. */
    const val FALLBACK_SHAPE = "Oval"

    /** Suggested looks for the given face shape, or for the fallback shape. */
    fun suggestionsFor(shape: String?): List<SalonSuggestions.HairSuggestion> {
        // The match is exact, so a null shape, an unknown shape or one in different case all fall
        // back to Oval.
        val s = shape?.takeIf { TryOnCatalog.SHAPES.contains(it) } ?: FALLBACK_SHAPE
        return SalonSuggestions.hairstyles(s)
    }

    /** The prompt for a suggestion: its catalog def unless it is a gallery entry,
     *  plus the gallery hint. */
    fun promptFor(suggestion: SalonSuggestions.HairSuggestion): String? =
        SalonPrompt.compose(if (suggestion.isGallery) null else suggestion.def, suggestion.gallery, null, null)
}
