// Stand-in for ML Kit on-device translation, whose model can't be had here. It translates
// Urdu to English word by word from a short list of hairstyle words and leaves every other
// word as it is; other language pairs are passed through unchanged.
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions

object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions): Translator = Translator(options)
}

class Translator internal constructor(private val options: TranslatorOptions) {

    private var closed = false

    /**
     * Ignores the conditions and succeeds at once, where ML Kit may first download a model.
     */
    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void?> =
        if (closed) Tasks.forException(IllegalStateException("Translator is closed")) else Tasks.forResult(null)

    fun translate(text: String): Task<String> {
        if (closed) return Tasks.forException(IllegalStateException("Translator is closed"))
        if (options.sourceLanguage != "ur" || options.targetLanguage != "en") return Tasks.forResult(text)
        // A word with punctuation attached misses the table and stays in Urdu, which ML Kit would
        // translate.
        return Tasks.forResult(text.split(' ').joinToString(" ") { URDU_EN[it] ?: it })
    }

    fun close() {
        closed = true
    }

    private companion object {
        val URDU_EN = mapOf(
            "چھوٹے" to "short", "چھوٹا" to "short", "لمبے" to "long", "لمبا" to "long",
            "بال" to "hair", "گھنگریالے" to "curly", "سیدھے" to "straight", "لہردار" to "wavy",
            "چوٹی" to "braid", "داڑھی" to "beard", "مونچھ" to "mustache", "اور" to "and",
            "کے" to "with", "ساتھ" to "", "سنہرے" to "blonde", "کالے" to "black",
        )
    }
}
