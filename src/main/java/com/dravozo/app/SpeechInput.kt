package com.dravozo.app

import android.content.Intent
import android.speech.RecognizerIntent

/*
 * Helpers for the "speak your prompt" button: they build the system speech-recognition
 * Intent and clean up the transcript it returns.
 */
object SpeechInput {

    /** SharedPreferences key remembering the user's last EN/UR choice for the mic. */
    const val PREF_SPEECH_URDU = "speech_urdu"

    /**
     * The transcript to use from a speech-recognition result, or null when the user
     * said nothing usable and the text box should be left untouched.
     *
     * Only the first entry of [results] is used.
     */
    fun chooseText(results: List<String>?): String? =
        results?.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * The speech-recognition Intent: free-form dictation in
     * [language][languageTag] with a one-line [prompt][promptText], asking for a
     * single hypothesis.
     */
    fun buildIntent(urdu: Boolean): Intent =
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            // The free-form model suits open-ended descriptions rather than short search-style
            // phrases.
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            // BCP-47 locale the engine is asked to transcribe in.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag(urdu))
            // The prompt matches the recognition language, so Urdu dictation shows an Urdu hint.
            putExtra(RecognizerIntent.EXTRA_PROMPT, promptText(urdu))
            // One hypothesis is enough because chooseText reads only the first entry.
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }

    /**
     * Urdu is requested as spoken in Pakistan; everything else falls back to US English.
     */
    fun languageTag(urdu: Boolean): String = if (urdu) "ur-PK" else "en-US"

    /** The one-line hint shown inside the recogniser's own listening UI. */
    fun promptText(urdu: Boolean): String =
        if (urdu) "اپنے بالوں کے انداز کے بارے میں بتائیں" else "Describe the hairstyle you want"
}
