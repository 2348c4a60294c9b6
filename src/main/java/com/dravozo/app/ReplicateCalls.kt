/*
 * Sends AI photo jobs to Replicate and waits for the result. runPrediction or runMultiPrediction
 * builds the request body, postPrediction creates the prediction and turns HTTP errors into
 * AiError, and resolveOutput polls until there is an output URL, which the caller then fetches
 * with downloadBytes. Every request goes through httpJson and apiUrl, so a saved base URL
 * redirects all of them. These calls block the calling thread, and Android refuses network use on
 * the main thread, so they must run in the background.
 */
package com.dravozo.app

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dravozo.app.AiStudioActivity.AiError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The AI Studio's Replicate token dialog and its calls to Replicate's predictions API (create,
 * poll, download), shared by the screens that make AI photos. The host comes from the base-URL
 * setting, so the app can be pointed at a local stand-in.
 */
internal class ReplicateCalls(private val context: Context) {

    companion object {
        /** The base-URL setting in facestyle_prefs; only the host part of each URL changes. */
        const val KEY_BASE_URL = "replicate_base_url"
        const val DEFAULT_BASE_URL = "https://api.replicate.com"

        /** [defaultUrl] (on [DEFAULT_BASE_URL]) moved to the saved base URL. */
        fun apiUrl(context: Context, defaultUrl: String): String {
            // A missing or blank setting falls back to defaultUrl; trailing slashes are cut so the
            // joined URL has one slash before the path.
            val base = context.getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, null)?.trim()?.trimEnd('/')
            // defaultUrl must start with DEFAULT_BASE_URL, otherwise nothing is removed and the
            // whole default is appended to the base; a saved base written as B/ becomes B, and
            // DEFAULT_BASE_URL followed by path P becomes B followed by P.
            return if (base.isNullOrEmpty()) defaultUrl else base + defaultUrl.removePrefix(DEFAULT_BASE_URL)
        }
    }

    // ── token ───────────────────────────────────────────────────────────────
    fun token(): String? =
        context.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE)
            .getString("replicate_token", null)?.trim()?.takeIf { it.isNotEmpty() }

    /** Asks for the Replicate token and saves it; [onSaved] runs after Save. */
    fun showTokenDialog(explain: Boolean, onSaved: () -> Unit) {
        val input = EditText(context).apply {
            hint = "r8_…"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setText(token() ?: "")
            // Puts the caret after any token already shown in the field.
            setSelection(text.length)
        }
        // The frame gives the field side margins inside the dialog, converted from dp to pixels
        // for the current screen.
        val pad = FrameLayout(context).apply {
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(input)
        }
        // explain picks the longer first-time text with setup steps; otherwise a short reminder is
        // shown.
        val message = if (explain)
            "To create AI photos, FaceStyle needs your Replicate API token.\n\n" +
            "1. Create a free account at replicate.com\n" +
            "2. Open Account settings → API tokens and copy your token\n" +
            "3. Paste it here — it is stored only on this phone."
        else
            "Paste your Replicate API token (replicate.com → Account settings → API tokens). " +
            "It is stored only on this phone."
        AlertDialog.Builder(context)
            .setTitle("Replicate API token")
            .setMessage(message)
            .setView(pad)
            .setPositiveButton("Save") { _, _ ->
                val t = input.text.toString().trim()
                // Saving an empty field stores an empty string. token() reads that as "not set",
                // so Save with no text clears the token.
                context.getSharedPreferences("facestyle_prefs", Context.MODE_PRIVATE).edit()
                    .putString("replicate_token", t).apply()
                // onSaved runs even after an empty Save, when token() then returns null.
                onSaved()
                // The toast appears only when something was actually saved.
                if (t.isNotEmpty()) Toast.makeText(context, "Token saved", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Converts dp to whole pixels by truncating: 20 dp at a density of 2.625 is 52.5, which
     * becomes 52.
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()

    /**
     * Reads the engine choice, with AiEngine.NANO when nothing is saved, and passes it through
     * AiEngine.normalize before use.
     */
    private fun engineSelection(): String = AiEngine.normalize(
        context.getSharedPreferences(AiStudioActivity.PREFS, Context.MODE_PRIVATE).getString(AiEngine.PREF_KEY, AiEngine.NANO))

    fun runPrediction(token: String, prompt: String, imageB64: String): String {
        // The engine setting picks between the two models; both get one JPEG as a base64 data URL
        // and ask for a JPG in the input's aspect ratio.
        if (AiEngine.useNanoForSingle(engineSelection())) {
            val url = apiUrl(context, AiStudioActivity.NANO_URL)
            val input = JSONObject()
            input.put("prompt", prompt)
            // This model takes a list under image_input, even for a single photo.
            input.put("image_input", JSONArray().put("data:image/jpeg;base64,$imageB64"))
            input.put("aspect_ratio", "match_input_image")
            input.put("output_format", "jpg")
            val body = JSONObject()
            body.put("input", input)
            return resolveOutput(token, postPrediction(url, token, body), url)
        }
        val url = apiUrl(context, AiStudioActivity.MODEL_URL)
        val input = JSONObject()
        input.put("prompt", prompt)
        // The other model takes one data URL string under input_image and also gets a
        // safety_tolerance of 2.
        input.put("input_image", "data:image/jpeg;base64,$imageB64")
        input.put("aspect_ratio", "match_input_image")
        input.put("output_format", "jpg")
        input.put("safety_tolerance", 2)
        val body = JSONObject()
        body.put("input", input)
        return resolveOutput(token, postPrediction(url, token, body), url)
    }

    /**
     * Always goes to the model at NANO_URL, whatever the engine setting, with every photo in the
     * given order in one image_input list.
     */
    fun runMultiPrediction(token: String, prompt: String, imagesB64: List<String>): String {
        val url = apiUrl(context, AiStudioActivity.NANO_URL)
        val images = JSONArray()
        for (image in imagesB64) {
            images.put("data:image/jpeg;base64,$image")
        }
        val input = JSONObject()
        input.put("prompt", prompt)
        input.put("image_input", images)
        input.put("aspect_ratio", "match_input_image")
        input.put("output_format", "jpg")
        val body = JSONObject()
        body.put("input", input)
        return resolveOutput(token, postPrediction(url, token, body), url)
    }

    private fun postPrediction(url: String, token: String, body: JSONObject): JSONObject {
        // The 120 s read timeout leaves room for the server to hold the reply open while it works,
        // as the Prefer header in httpJson asks.
        val (code, json) = httpJson("POST", url, token, body, 120000)
        if (code == 401 || code == 403) {
            throw AiError("Token problem \u2014 check your Replicate token in Settings")
        }
        if (code == 429) {
            throw AiError("Replicate is busy \u2014 wait a minute and try again")
        }
        if (code !in 200..299) {
            // Uses the reply's detail, then its title; an empty body gives a blank detail, so the
            // message shows the HTTP code, while a non-JSON body shows its first 200 characters.
            val detail = json.optString("detail").ifBlank { json.optString("title") }
            throw AiError(
                if (detail.isNotBlank()) "Replicate error: $detail"
                else "Replicate error (HTTP $code) \u2014 please try again")
        }
        return json
    }

    /** Polls the prediction every 3 s (at most 30 times) until it succeeds, fails or is canceled. */
    private fun resolveOutput(token: String, first: JSONObject, modelUrl: String): String {
        // When the create call already returned a finished prediction, the first pass returns or
        // throws without any poll.
        var current = first
        var polls = 0
        while (true) {
            val status = current.optString("status")
            when (status) {
                "succeeded" -> return extractOutputUrl(current)
                    ?: throw AiError("The AI finished but returned no image \u2014 please try again")
                "failed", "canceled" -> throw AiError(
                    "The AI could not create this photo: " + current.optString("error").ifBlank { "unknown error" })
            }
            // polls counts GET requests: the 31st attempt throws before sleeping, so there are at
            // most 30 polls, about 90 s of waiting plus request time.
            if (++polls > 30) {
                throw AiError("The AI is taking too long \u2014 please try again")
            }
            // Prefers the status URL from the reply's urls.get; a missing urls object or get field
            // falls back to the model URL.
            val pollUrl = (current.optJSONObject("urls")?.optString("get") ?: "").ifBlank { modelUrl }
            Thread.sleep(3000L)
            val (code, json) = httpJson("GET", pollUrl, token, null, 30000)
            // A rate-limited poll is simply retried with the previous reply.
            if (code != 429) {
                if (code !in 200..299) {
                    throw AiError("Replicate error (HTTP $code) \u2014 please try again")
                }
                // status belongs to the reply being replaced, so a reply with no status is allowed
                // for four polls and ends the run on the fifth or later.
                if (status.isBlank() && polls > 4) {
                    throw AiError("Unexpected reply from Replicate \u2014 please try again")
                }
                current = json
            }
        }
    }

    /**
     * Accepts a bare string or the first item of an array: [a, b] gives a, while an empty array or
     * a blank first item gives null.
     */
    private fun extractOutputUrl(json: JSONObject): String? =
        when (val output = json.opt("output")) {
            is String -> output
            is JSONArray -> if (output.length() > 0) output.optString(0).takeIf { it.isNotBlank() } else null
            else -> null
        }

    /**
     * Returns the status code and the body as a JSONObject for success and error replies alike, so
     * callers decide what each code means; an IOException becomes AiError.
     */
    private fun httpJson(method: String, url: String, token: String?, body: JSONObject?, readTimeoutMs: Int): Pair<Int, JSONObject> {
        val c = (URL(url).openConnection() as HttpURLConnection)
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = readTimeoutMs
            c.setRequestProperty("Authorization", "Bearer $token")
            c.setRequestProperty("Content-Type", "application/json")
            if (method == "POST") {
                // The caller's read timeout has to cover the server holding the reply open until
                // the result is ready.
                c.setRequestProperty("Prefer", "wait")
                c.doOutput = true
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = c.responseCode
            // The error stream can be null, so the reply text falls back to empty and the parse
            // below turns it into a "detail" object.
            val stream = if (code in 200..299) c.inputStream else c.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // A non-JSON reply is kept as a short "detail" text
            val json = try { JSONObject(text) } catch (e: Exception) { JSONObject().put("detail", text.take(200)) }
            return code to json
        } catch (e: IOException) {
            throw AiError("No connection — check internet and retry")
        } finally {
            c.disconnect()
        }
    }

    /**
     * Fetches the finished image without the Authorization header and reads it whole into memory,
     * with a 60 s read timeout.
     */
    fun downloadBytes(url: String): ByteArray {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 15_000
            c.readTimeout = 60_000
            // A non-2xx reply makes inputStream throw an IOException, so an HTTP error surfaces as
            // the same connection message.
            return c.inputStream.use { it.readBytes() }
        } catch (e: IOException) {
            throw AiError("No connection — check internet and retry")
        } finally {
            c.disconnect()
        }
    }
}
