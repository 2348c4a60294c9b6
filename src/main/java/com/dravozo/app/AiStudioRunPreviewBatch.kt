/*
 * Generates each preview id's bitmap in list order on the calling thread, saving it and posting
 * progress to the UI thread. The activity's batchCancel flag is read before each id. The final UI
 * block clears batchRunning and the busy state, then toasts the saved and failed counts.
 */
package com.dravozo.app

import android.widget.Toast

/** Generates the photo previews one after another on a background thread. */
internal class AiStudioRunPreviewBatch(
    private val ids: List<String>,
    private val activity: AiStudioActivity,
    private val tok: String,
) : () -> Unit {

    override fun invoke() {
        var done = 0
        var failed = 0
        for (id in ids) {
            // Checked only between ids, so a generation already under way finishes before the loop
            // stops.
            if (activity.batchCancel) break
            val prompt = activity.previewPromptFor(id)
            if (prompt == null) {
                failed++
                continue
            }
            try {
                val bmp = activity.generatePreviewBitmap(tok, id, prompt)
                activity.savePreview(id, bmp)
                done++
                val progress = done + failed
                activity.runOnUiThread {
                    // Progress counts failures too, so 3 saved and 1 failed out of 10 shows 4/10.
                    activity.tvStatus.text = "Creating photo previews… $progress/${ids.size}"
                    if (id in activity.previewImages) {
                        activity.showPhotoOnCard(id, bmp)
                        activity.loadCachedPhoto(id)
                    }
                }
            } catch (e: AiStudioActivity.AiError) {
                failed++
                // Token rejected → stop; user needs to fix the token.
                if (e.message?.contains("Token") == true) {
                    activity.runOnUiThread { Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show() }
                    break
                }
            } catch (_: Exception) {
                failed++
            }
        }
        // Read once here so the toast reflects the flag as it stood when the loop ended.
        val cancelled = activity.batchCancel
        activity.runOnUiThread {
            activity.batchRunning = false
            activity.setPhotoBusy(false, null)
            activity.btnLoadPhotos.text = "📸 Load all photo previews in this category"
            Toast.makeText(activity,
                when {
                    cancelled -> "Stopped — $done photo previews saved"
                    failed > 0 -> "Done — $done created, $failed failed (tap again to retry the rest)"
                    else -> "All photo previews created ✓"
                }, Toast.LENGTH_LONG).show()
        }
    }
}
