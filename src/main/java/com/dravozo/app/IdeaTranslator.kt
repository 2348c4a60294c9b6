/*
 * Sends a typed hairstyle idea to a confirmation dialog, translating Arabic-script input from Urdu
 * to English on the device first. Text without Arabic script goes straight to showConfirm.
 * Otherwise a non-cancelable progress dialog stays up while the model is downloaded if needed and
 * the text is translated. Each listener path closes the translator and dismisses the progress
 * dialog before showing either the confirmation or the unavailable dialog. onReady runs only when
 * the user taps Generate.
 */
package com.dravozo.app

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions

/**
 * "My Idea" — when the typed idea is in Arabic script it is translated from
 * Urdu to English ON-DEVICE (Google ML Kit), then the English instruction the
 * AI will generate from is shown for confirmation.
 */
object IdeaTranslator {

    /**
     * @param onReady receives the AI-facing instruction: the exact English hairstyle text.
     */
    fun confirmIdea(activity: Activity, rawIdea: String, onReady: (String) -> Unit) {
        // Text with no Arabic-script character, such as plain English, skips translation and the
        // progress dialog entirely.
        if (!IdeaTranslate.needsTranslation(rawIdea)) {
            showConfirm(activity, rawIdea, onReady)
            return
        }

        // Not cancelable, so it stays up until one of the listeners below dismisses it.
        val progress = AlertDialog.Builder(activity)
            .setMessage("Translating your idea…")
            .setCancelable(false)
            .create()
        progress.show()

        val translator = Translation.getClient(
            TranslatorOptions.Builder()
                .setSourceLanguage("ur")
                .setTargetLanguage("en")
                .build()
        )
        // Translation is attempted only after the model download succeeds; a failed download ends
        // at the unavailable dialog.
        translator.downloadModelIfNeeded(DownloadConditions.Builder().build())
            .addOnSuccessListener {
                translator.translate(rawIdea)
                    .addOnSuccessListener { english ->
                        translator.close()
                        progress.dismiss()
                        val res = ComboPrompt.sanitizeIdea(english)
                        // A null sanitized result, or output that still contains Arabic script,
                        // counts as a failed translation and is never passed to onReady.
                        if (res == null || IdeaTranslate.needsTranslation(res)) showUnavailable(activity)
                        else showConfirm(activity, res, onReady)
                    }
                    .addOnFailureListener {
                        translator.close(); progress.dismiss(); showUnavailable(activity)
                    }
            }
            .addOnFailureListener {
                translator.close(); progress.dismiss(); showUnavailable(activity)
            }
    }

    private fun showConfirm(activity: Activity, englishIdea: String, onReady: (String) -> Unit) {
        // Listeners may fire after the activity has begun finishing, so no dialog is shown and
        // onReady is never called.
        if (activity.isFinishing) return
        // The message shows the full instruction sentence, but onReady receives only the English
        // idea text.
        AlertDialog.Builder(activity)
            .setTitle("✍️ My Idea — your instruction")
            .setMessage(
                "\"" + IdeaTranslate.instructionSentence(englishIdea) + "\"\n\n" +
                "The AI will generate from this English instruction."
            )
            .setPositiveButton("Generate") { _, _ -> onReady(englishIdea) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showUnavailable(activity: Activity) {
        // Same finishing check as in showConfirm, so a late failure shows nothing.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle("Translation unavailable")
            .setMessage(
                "This phone couldn't translate your Urdu instruction right now — " +
                "the translation model may still be downloading, or there is no " +
                "connection. Nothing was generated and nothing was charged.\n\n" +
                "Please try again in a moment, or type your hairstyle idea in " +
                "English."
            )
            .setPositiveButton("OK", null)
            .show()
    }
}
