package com.dravozo.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

// This file shows part of the class AiStudioActivity: it builds the prompt for the chosen
// studio mode, runs the image generation on a background thread and reads the Replicate replies.
// Members used here but declared in other parts of the class:
// private fun decodeBitmap(uri: Uri, maxEdge: Int): Bitmap?
// private fun engineSelection(): String
// private fun comboExtraCount(): Int
// private fun selectedDuoMood(): AiModes.Mood
// private fun selectedSceneMood(): AiModes.Mood
// private fun httpJson(method: String, url: String, token: String, body: JSONObject?, readTimeoutMs: Int): Pair<Int, JSONObject>
// private fun downloadBytes(url: String): ByteArray
// private fun setBusy(on: Boolean, status: String?)
class AiStudioActivity : AppCompatActivity() {

    private lateinit var group: TryOnCatalog.Group
    private lateinit var mode: AiModes.StudioMode

    private var libraryMode = false            // true when opened from the Style Library
    private var libraryStyleName: String? = null  // library haircut name, shown in the result summary
    private var libraryFacial = false          // style library opened on the Facial Hair tab
    private var refStyleUri: Uri? = null       // photo of a style to match (reference-style prompt)
    private var resultBitmap: Bitmap? = null   // the generated photo

    @Volatile
    private var busy = false
    private var selectedHairId: String? = null
    private var selectedBeardId: String? = null
    private var selectedStacheId: String? = null
    // Combo Magic creative layers (null/0 = off; composed into the combo prompt).
    private var comboAge: Int? = null
    private var comboMood: AiModes.Mood? = null
    private var comboScene: AiModes.Scene? = null
    private var comboOutfit: WardrobeCatalog.Outfit? = null
    private var comboOutfitYoung = false

    private var selectedAge = 0
    private var selectedMoodIndex = 0
    private var selectedGenderAge = 0
    private var selectedSceneIndex = 0         // past the end of SCENES = "my own background" ([customBgUri])
    private var selectedFamousIndex = 0        // negative = no famous place, a scene is used instead
    private var customBgUri: Uri? = null
    private var selectedOutfit: WardrobeCatalog.Outfit? = null
    private lateinit var wardrobeSection: WardrobeCatalog.Section
    private lateinit var duoScene: AiModes.Scene
    private var duoUri: Uri? = null

    // Photo swap + result views.
    private lateinit var imgPhoto: ImageView
    private lateinit var lblMainPhoto: TextView
    private lateinit var resultActions: View
    lateinit var tvStatus: TextView

    internal class AiError(message: String) : Exception(message)

    /**
     * Builds the prompt for the current studio mode, then encodes the photo (and a second
     * photo where the mode needs one), runs the prediction in the background and shows the result.
     */
    private fun composeAndGenerate(tok: String, uri: Uri, genderTarget: AiModes.GenderTarget?, idea: String?) {
        var multiSecondUri: Uri? = null
        val prompt = when (mode) {
            AiModes.StudioMode.HAIR -> {
                val refStyle = refStyleUri
                if (refStyle != null) {
                    multiSecondUri = refStyle
                    if (libraryMode) {
                        if (libraryFacial) StyleLibrary.facialHairPrompt() else StyleLibrary.styleLibraryPrompt()
                    } else {
                        AiModes.referenceStylePrompt()
                    }
                } else {
                    val style = GalleryCatalog.styleById(selectedHairId)
                    if (idea == null && comboExtraCount() <= 0) {
                        if (style != null) {
                            AiPrompts.galleryPrompt(style)
                        } else {
                            val hair = selectedHairId?.let { TryOnCatalog.hairById(it) }
                                ?: TryOnCatalog.hairStyles(group).first()
                            val beard = if (group.facialHair) TryOnCatalog.beardById(selectedBeardId) else null
                            val stache = if (group.facialHair) TryOnCatalog.stacheById(selectedStacheId) else null
                            AiPrompts.fullPrompt(hair, beard, stache)
                        }
                    } else {
                        // An idea or a gallery style replaces the preset haircut.
                        val hair = if (idea == null && style == null) {
                            selectedHairId?.let { TryOnCatalog.hairById(it) }
                                ?: TryOnCatalog.hairStyles(group).first()
                        } else {
                            null
                        }
                        val beard = if (hair != null && group.facialHair) TryOnCatalog.beardById(selectedBeardId) else null
                        val stache = if (hair != null && group.facialHair) TryOnCatalog.stacheById(selectedStacheId) else null
                        ComboPrompt.comboPrompt(hair, if (idea == null) style else null, beard, stache, idea,
                            comboAge, comboMood, comboScene, comboOutfit, comboOutfitYoung)
                    }
                }
            }
            AiModes.StudioMode.AGE -> AiModes.agePrompt(selectedAge)
            AiModes.StudioMode.MOOD -> AiModes.moodPrompt(AiModes.MOODS[selectedMoodIndex])
            AiModes.StudioMode.GENDER -> AiModes.genderPrompt(genderTarget!!, selectedGenderAge)
            AiModes.StudioMode.SCENE -> {
                if (selectedFamousIndex >= 0) {
                    AiModes.scenePrompt(AiModes.FAMOUS_PLACES[selectedFamousIndex], selectedSceneMood())
                } else if (selectedSceneIndex >= AiModes.SCENES.size) {
                    multiSecondUri = customBgUri
                    AiModes.customBackgroundPrompt(selectedSceneMood())
                } else {
                    AiModes.scenePrompt(AiModes.SCENES[selectedSceneIndex], selectedSceneMood())
                }
            }
            AiModes.StudioMode.DUO -> {
                multiSecondUri = duoUri
                AiModes.duoPrompt(selectedDuoMood(), duoScene)
            }
            AiModes.StudioMode.WARDROBE -> {
                val outfit = selectedOutfit
                    ?: WardrobeCatalog.categories(wardrobeSection).first().outfits.first()
                AiPrompts.outfitPrompt(outfit, wardrobeSection == WardrobeCatalog.Section.YOUNG)
            }
        }
        setBusy(true, "Preparing your photo\u2026")
        thread {
            try {
                val bitmap = decodeBitmap(uri, 1536)
                    ?: throw AiError("Could not read that photo \u2014 try another one")
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                val imageB64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                runOnUiThread {
                    if (busy) tvStatus.text = "Creating your AI photo\u2026 (about 10\u201330 seconds)"
                }
                val second = multiSecondUri
                val outputUrl = if (second != null) {
                    val secondBitmap = decodeBitmap(second, 1536)
                        ?: throw AiError("Could not read the second photo \u2014 pick it again")
                    val secondStream = ByteArrayOutputStream()
                    secondBitmap.compress(Bitmap.CompressFormat.JPEG, 90, secondStream)
                    runMultiPrediction(tok, prompt,
                        listOf(imageB64, Base64.encodeToString(secondStream.toByteArray(), Base64.NO_WRAP)))
                } else {
                    runPrediction(tok, prompt, imageB64)
                }
                runOnUiThread {
                    if (busy) tvStatus.text = "Downloading your photo\u2026"
                }
                val bytes = downloadBytes(outputUrl)
                val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw AiError("The AI returned an unreadable image \u2014 please try again")
                runOnUiThread {
                    resultBitmap = result
                    imgPhoto.setImageBitmap(result)
                    lblMainPhoto.text = "Result"
                    resultActions.visibility = View.VISIBLE
                    setBusy(false, null)
                    if (libraryMode) {
                        val name = libraryStyleName?.let { "\u201c$it\u201d " } ?: ""
                        val summary = if (libraryFacial) {
                            "Done \u2713 The " + name +
                                "facial hair from the Style Library was copied onto your photo \u2014 your original is above for comparison."
                        } else {
                            "Done \u2713 The " + name +
                                "hairstyle from the Style Library was applied to your photo \u2014 your original is above for comparison."
                        }
                        tvStatus.text = summary
                        tvStatus.visibility = View.VISIBLE
                        Toast.makeText(this, summary, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: AiError) {
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this,
                        "No connection \u2014 check internet and retry (" + e.javaClass.simpleName + ")",
                        Toast.LENGTH_LONG).show()
                }
            } catch (t: Throwable) {
                runOnUiThread {
                    setBusy(false, null)
                    Toast.makeText(this,
                        "Something went wrong while creating your photo (" + t.javaClass.simpleName +
                            ") \u2014 please try again",
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun runPrediction(token: String, prompt: String, imageB64: String): String {
        if (AiEngine.useNanoForSingle(engineSelection())) {
            val url = "https://api.replicate.com/v1/models/google/nano-banana/predictions"
            val input = JSONObject()
            input.put("prompt", prompt)
            input.put("image_input", JSONArray().put("data:image/jpeg;base64,$imageB64"))
            input.put("aspect_ratio", "match_input_image")
            input.put("output_format", "jpg")
            val body = JSONObject()
            body.put("input", input)
            return resolveOutput(token, postPrediction(url, token, body), url)
        }
        val url = "https://api.replicate.com/v1/models/black-forest-labs/flux-kontext-pro/predictions"
        val input = JSONObject()
        input.put("prompt", prompt)
        input.put("input_image", "data:image/jpeg;base64,$imageB64")
        input.put("aspect_ratio", "match_input_image")
        input.put("output_format", "jpg")
        input.put("safety_tolerance", 2)
        val body = JSONObject()
        body.put("input", input)
        return resolveOutput(token, postPrediction(url, token, body), url)
    }

    private fun runMultiPrediction(token: String, prompt: String, imagesB64: List<String>): String {
        val url = "https://api.replicate.com/v1/models/google/nano-banana/predictions"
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
        val (code, json) = httpJson("POST", url, token, body, 120000)
        if (code == 401 || code == 403) {
            throw AiError("Token problem \u2014 check your Replicate token in Settings")
        }
        if (code == 429) {
            throw AiError("Replicate is busy \u2014 wait a minute and try again")
        }
        if (code !in 200..299) {
            val detail = json.optString("detail").ifBlank { json.optString("title") }
            throw AiError(
                if (detail.isNotBlank()) "Replicate error: $detail"
                else "Replicate error (HTTP $code) \u2014 please try again")
        }
        return json
    }

    /** Polls the prediction every 3 s (at most 30 times) until it succeeds, fails or is canceled. */
    private fun resolveOutput(token: String, first: JSONObject, modelUrl: String): String {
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
            if (++polls > 30) {
                throw AiError("The AI is taking too long \u2014 please try again")
            }
            val pollUrl = (current.optJSONObject("urls")?.optString("get") ?: "").ifBlank { modelUrl }
            Thread.sleep(3000L)
            val (code, json) = httpJson("GET", pollUrl, token, null, 30000)
            // A rate-limited poll is simply retried with the previous reply.
            if (code != 429) {
                if (code !in 200..299) {
                    throw AiError("Replicate error (HTTP $code) \u2014 please try again")
                }
                if (status.isBlank() && polls > 4) {
                    throw AiError("Unexpected reply from Replicate \u2014 please try again")
                }
                current = json
            }
        }
    }

    private fun extractOutputUrl(json: JSONObject): String? =
        when (val output = json.opt("output")) {
            is String -> output
            is JSONArray -> if (output.length() > 0) output.optString(0).takeIf { it.isNotBlank() } else null
            else -> null
        }
}
