package com.dravozo.app

/**
 * Pure (Android-free) part of "My Idea": Arabic-script detection + the user's
 * instruction sentence. The ML Kit model glue lives in [IdeaTranslator].
 */
object IdeaTranslate {
    /** True when the text uses Arabic/Urdu script (→ needs translation first). */
    fun containsArabicScript(text: String): Boolean = text.any { c ->
        (c in '\u0600'..'\u06FF') || (c in '\u0750'..'\u077F') ||
        (c in '\uFB50'..'\uFDFF') || (c in '\uFE70'..'\uFEFF')
    }

    /**
     * A single Arabic-script character anywhere is enough; empty or purely Latin text returns
     * false and skips translation.
     */
    fun needsTranslation(idea: String): Boolean = containsArabicScript(idea)

    /**
     * Build the instruction sentence for the AI from an ENGLISH hairstyle
     * description.
     */
    fun instructionSentence(englishIdea: String): String =
        "Change the person's hairstyle to $englishIdea, exactly as described"
}
