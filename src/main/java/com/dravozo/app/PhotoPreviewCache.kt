/*
 * Maps a style id to its preview JPEG inside a versioned folder under filesDir, and can delete the
 * older folder wholesale.
 */
package com.dravozo.app

import java.io.File

/** AI photo previews kept on the phone: one JPEG per style id under filesDir. */
object PhotoPreviewCache {

    private const val DIR = "photo_previews_v2"
    /** The folder the first cache version used; its previews are no longer shown. */
    private const val LEGACY_DIR = "photo_previews"

    fun fileFor(filesDir: File, styleId: String): File = File(File(filesDir, DIR), "$styleId.jpg")

    fun exists(filesDir: File, styleId: String): Boolean = fileFor(filesDir, styleId).isFile

    fun deleteLegacyDir(filesDir: File) {
        // Does nothing harmful when the folder is already gone; the result of the delete is
        // ignored.
        File(filesDir, LEGACY_DIR).deleteRecursively()
    }
}
