/*
 * Shows a library of hairstyle and facial-hair references in seven tabs: four fixed tabs of
 * bundled seed styles, two tabs of the user's own photos, and a Trending tab that mixes both. Each
 * of these photo collections lives in its own private app directory. selectTab records the tab,
 * restyles the tab buttons, sets the Import and Auto Try buttons and the note text, and then calls
 * refreshGrid, which rebuilds the whole GridLayout for that tab. Each card gets its thumbnail
 * through loadThumb, and tapping a card starts StyleApplyActivity with extras that describe the
 * reference. Imports come from the content picker and are decoded, downscaled and written as JPEG
 * on a worker thread; the grid is then refreshed on the UI thread, and thumbCache is shared
 * between those threads.
 */
package com.dravozo.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.max

class StyleLibraryActivity : AppCompatActivity() {

    /** The tabs of the Style Library. */
    private enum class Tab { MEN, WOMEN, MINE, BEARDS, MUSTACHES, STAR, TRENDING }

    private lateinit var tabMen: Button
    private lateinit var tabWomen: Button
    private lateinit var tabMine: Button
    private lateinit var tabBeards: Button
    private lateinit var tabMustaches: Button
    private lateinit var tabStar: Button
    private lateinit var tabTrending: Button
    private lateinit var tvNote: TextView
    private lateinit var btnImport: Button
    private lateinit var btnAutoTry: Button
    private lateinit var grid: GridLayout
    /**
     * Current tab. onResume, refreshGrid, the Auto Try gender and importPhoto all read it, so
     * selectTab must be the only place that changes it.
     */
    private var tab = Tab.MEN

    /** Decoded-thumbnail cache, keyed by source; the decode threads write it. */
    private val thumbCache = ConcurrentHashMap<String, Bitmap>()

    /** User-picked photo from the system content picker. */
    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) importPhoto(uri)
    }

    /**
     * Every lateinit view must be assigned before the listeners or selectTab touch it, or Kotlin
     * throws UninitializedPropertyAccessException; this is why selectTab(MEN) comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_style_library)
        tabMen = findViewById(R.id.tabMen)
        tabWomen = findViewById(R.id.tabWomen)
        tabMine = findViewById(R.id.tabMine)
        tabBeards = findViewById(R.id.tabBeards)
        tabMustaches = findViewById(R.id.tabMustaches)
        tabStar = findViewById(R.id.tabStar)
        tabTrending = findViewById(R.id.tabTrending)
        tvNote = findViewById(R.id.tvLibraryNote)
        btnImport = findViewById(R.id.btnImport)
        btnAutoTry = findViewById(R.id.btnAutoTry)
        grid = findViewById(R.id.gridStyles)

        tabMen.setOnClickListener { selectTab(Tab.MEN) }
        tabWomen.setOnClickListener { selectTab(Tab.WOMEN) }
        tabMine.setOnClickListener { selectTab(Tab.MINE) }
        tabBeards.setOnClickListener { selectTab(Tab.BEARDS) }
        tabMustaches.setOnClickListener { selectTab(Tab.MUSTACHES) }
        tabStar.setOnClickListener { selectTab(Tab.STAR) }
        tabTrending.setOnClickListener { selectTab(Tab.TRENDING) }
        // The picker accepts any image MIME type. Its result goes to importLauncher, which ignores
        // a null Uri, so cancelling the picker does nothing.
        btnImport.setOnClickListener { importLauncher.launch("image/*") }
        btnAutoTry.setOnClickListener {
            val i = Intent(this, LibraryAutoTryActivity::class.java)
            // Only the Women tab sends "women"; any other tab sends "men", though the button is
            // visible only on the Men and Women tabs.
            i.putExtra("auto_try_gender", if (tab == Tab.WOMEN) "women" else "men")
            startActivity(i)
        }

        ThemeApply.apply(this)
        Chrome.attach(this, Chrome.TAB_LIBRARY)
        selectTab(Tab.MEN)
    }

    /**
     * Seed tabs show fixed content and are not rebuilt here; tabs that list files from disk are
     * rebuilt so imports and deletions show up.
     */
    override fun onResume() {
        super.onResume()
        // Refresh the user's own collections when coming back to this screen.
        if (tab == Tab.MINE || tab == Tab.STAR || tab == Tab.TRENDING) refreshGrid()
    }

    /**
     * Reselecting the tab that is already shown still rebuilds the grid and restarts thumbnail
     * loads for cache misses.
     */
    private fun selectTab(t: Tab) {
        tab = t
        styleTab(tabMen, t == Tab.MEN)
        styleTab(tabWomen, t == Tab.WOMEN)
        styleTab(tabMine, t == Tab.MINE)
        styleTab(tabBeards, t == Tab.BEARDS)
        styleTab(tabMustaches, t == Tab.MUSTACHES)
        styleTab(tabStar, t == Tab.STAR)
        styleTab(tabTrending, t == Tab.TRENDING)
        // Import is offered only for the tabs that list a private directory; only its label
        // changes for Trending.
        val userColl = t == Tab.MINE || t == Tab.STAR || t == Tab.TRENDING
        btnImport.visibility = if (userColl) View.VISIBLE else View.GONE
        btnImport.text = when (t) {
            Tab.TRENDING -> "➕ Add a trending style"
            else -> "➕ Import a hairstyle photo"
        }
        // Auto Try is for the Men / Women tabs only.
        val autoTry = t == Tab.MEN || t == Tab.WOMEN
        btnAutoTry.visibility = if (autoTry) View.VISIBLE else View.GONE
        btnAutoTry.text = if (t == Tab.WOMEN) "▶ Auto Try — Women" else "▶ Auto Try — Men"
        tvNote.text = when (t) {
            Tab.MEN, Tab.WOMEN ->
                "AI-generated models — hairstyle references only. Tap a photo to copy " +
                "its hairstyle onto your photo."
            Tab.BEARDS, Tab.MUSTACHES ->
                "AI-generated models — facial-hair references only. Tap a photo to copy " +
                "its beard / mustache onto your photo. Your hairstyle and face stay exactly yours."
            Tab.MINE ->
                "Your own reference photos, kept only on this phone. Photos you import are " +
                "your responsibility — only use photos you have the right to use. " +
                "Hold a photo to delete it."
            Tab.STAR ->
                "Add photos of any styles you love — photos are added by you. Kept only " +
                "on this phone. Hold a photo to delete it."
            Tab.TRENDING ->
                "AI-generated models — currently trending hairstyles, named by style. " +
                "Tap a photo to copy its hairstyle onto your photo. Spot a new trending " +
                "style anywhere? Tap ➕ Add a trending style to keep it here — your " +
                "additions stay on this phone, marked “Added by you”. Hold one to delete it."
        }
        // The grid is rebuilt last, after tab has been set, because refreshGrid branches on that
        // field.
        refreshGrid()
    }

    /**
     * A selected tab gets the filled bg_button background with white text; all other tabs get
     * bg_chip with primary_dark text.
     */
    private fun styleTab(btn: Button, selected: Boolean) {
        btn.setBackgroundResource(if (selected) R.drawable.bg_button else R.drawable.bg_chip)
        btn.setTextColor(
            ContextCompat.getColor(this, if (selected) android.R.color.white else R.color.primary_dark)
        )
    }

    /** Directory where the user's reference photos live (private internal storage). */
    private fun mineDir(): File = File(filesDir, "style_library_mine").apply { mkdirs() }

    /** All known-format reference photos, newest first. */
    private fun mineFiles(): List<File> =
        mineDir().listFiles()?.filter { it.isFile && StyleLibrary.isMineFileName(it.name) }
            ?.sortedByDescending { it.name }
            ?: emptyList()

    /** Directory where the "Star Styles" photos live (private, user-driven). */
    private fun starDir(): File = File(filesDir, "style_library_star").apply { mkdirs() }

    /** All known-format Star photos, newest first. */
    private fun starFiles(): List<File> =
        starDir().listFiles()?.filter { it.isFile && StyleLibrary.isStarFileName(it.name) }
            ?.sortedByDescending { it.name }
            ?: emptyList()

    /** Directory where the user's trending additions live (private). */
    private fun trendingDir(): File = File(filesDir, "style_library_trending").apply { mkdirs() }

    /** All known-format Trending "added by you" photos, newest first. */
    private fun trendingFiles(): List<File> =
        trendingDir().listFiles()?.filter { it.isFile && StyleLibrary.isTrendingFileName(it.name) }
            ?.sortedByDescending { it.name }
            ?: emptyList()

    /** A full-width section label inside the grid (e.g. "Short Hair"). */
    private fun sectionHeader(text: String): View = TextView(this).apply {
        this.text = text
        setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
        textSize = 16f
        // Passing the view's current typeface keeps its font family and only adds bold.
        setTypeface(typeface, Typeface.BOLD)
        setPadding(8, 22, 8, 4)
        layoutParams = GridLayout.LayoutParams().apply {
            width = 0
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Starting at column 0 and spanning two columns puts the header on a row of its own,
            // so the cards after it begin a fresh row; width 0 plus weight 1 lets it stretch.
            columnSpec = GridLayout.spec(0, 2, 1f)
        }
    }

    /** The "nothing here yet" panel for the user's own collections. */
    private fun emptyNote(text: String): View = TextView(this).apply {
        // No GridLayout params are set here, unlike sectionHeader, so the grid uses its defaults
        // for this view.
        this.text = text
        setTextColor(ContextCompat.getColor(context, R.color.muted))
        textSize = 14f
        setPadding(24, 24, 24, 24)
    }

    private fun refreshGrid() {
        // Every view is removed first, so cards never pile up across rebuilds; the order of
        // addView calls below is the order of placement.
        grid.removeAllViews()
        when (tab) {
            Tab.MEN -> {
                grid.addView(sectionHeader("Short Hair"))
                // Cards come from filtering by id sets: a seed listed in neither set is not shown,
                // and one listed in both appears in both sections.
                StyleLibrary.MEN.filter { it.id in StyleLibrary.SHORT_MEN_IDS }
                    .forEach { grid.addView(seedCard(it, "men")) }
                grid.addView(sectionHeader("Long Hair"))
                StyleLibrary.MEN.filter { it.id in StyleLibrary.LONG_MEN_IDS }
                    .forEach { grid.addView(seedCard(it, "men")) }
            }
            Tab.WOMEN -> {
                grid.addView(sectionHeader("Short Hair"))
                StyleLibrary.WOMEN.filter { it.id in StyleLibrary.SHORT_WOMEN_IDS }
                    .forEach { grid.addView(seedCard(it, "women")) }
                grid.addView(sectionHeader("Long Hair"))
                StyleLibrary.WOMEN.filter { it.id in StyleLibrary.LONG_WOMEN_IDS }
                    .forEach { grid.addView(seedCard(it, "women")) }
            }
            Tab.BEARDS -> {
                grid.addView(sectionHeader("Short Beards"))
                StyleLibrary.BEARDS.filter { it.id in StyleLibrary.SHORT_BEARD_IDS }
                    .forEach { grid.addView(seedCard(it, "men")) }
                grid.addView(sectionHeader("Long Beards"))
                StyleLibrary.BEARDS.filter { it.id in StyleLibrary.LONG_BEARD_IDS }
                    .forEach { grid.addView(seedCard(it, "men")) }
            }
            Tab.MUSTACHES -> {
                // Mustaches: one flat list, no sub-divider.
                StyleLibrary.MUSTACHES.forEach { grid.addView(seedCard(it, "men")) }
            }
            Tab.MINE -> {
                val files = mineFiles()
                // An empty collection shows a single note instead of any cards.
                if (files.isEmpty()) {
                    grid.addView(emptyNote(
                        "No photos yet — tap Import to add hairstyle photos you like, " +
                            "then tap one to copy its style."
                    ))
                } else {
                    files.forEach { grid.addView(mineCard(it)) }
                }
            }
            Tab.STAR -> {
                val files = starFiles()
                if (files.isEmpty()) {
                    grid.addView(emptyNote(
                        "No photos yet — tap Import to add photos of any styles you love, " +
                            "then tap one to copy its style."
                    ))
                } else {
                    files.forEach { grid.addView(starCard(it)) }
                }
            }
            Tab.TRENDING -> {
                // The curated Trending sections always appear; the "Added by you" header is added
                // only when at least one added file exists.
                grid.addView(sectionHeader("Men — Trending"))
                StyleLibrary.TRENDING_MEN.forEach { grid.addView(seedCard(it, "men")) }
                grid.addView(sectionHeader("Women — Trending"))
                StyleLibrary.TRENDING_WOMEN.forEach { grid.addView(seedCard(it, "women")) }
                // The user's own additions — appended after the curated sections.
                val added = trendingFiles()
                if (added.isNotEmpty()) {
                    grid.addView(sectionHeader("Added by you"))
                    added.forEach { grid.addView(trendingCard(it)) }
                }
            }
        }
    }

    /** A two-column grid card; `addView` places it automatically. */
    private fun cardShell(name: String): Pair<LinearLayout, ImageView> {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(10, 10, 10, 10)
            layoutParams = GridLayout.LayoutParams().apply {
                width = 0
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // An UNDEFINED column lets GridLayout auto-place each card in the next free cell.
                // Width 0 with weight 1 makes cards in a row share its width equally.
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(6, 6, 6, 6)
            }
        }
        val img = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(210)
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val label = TextView(this).apply {
            text = name
            setTextColor(ContextCompat.getColor(context, R.color.ink))
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(4, 8, 4, 2)
        }
        card.addView(img)
        card.addView(label)
        // The ImageView is returned so the caller can fill it later, once its thumbnail is
        // decoded.
        return card to img
    }

    private fun seedCard(seed: StyleLibrary.SeedStyle, gender: String): View {
        val (card, img) = cardShell(seed.name)
        // Cache keys carry an "asset:" or "file:" prefix, so an asset path can never collide with
        // a file path of the same text.
        loadThumb("asset:${seed.asset}", img) {
            assets.open(seed.asset).use { BitmapFactory.decodeStream(it) }
        }
        // Hand the style off to the Apply screen.
        card.setOnClickListener {
            val i = Intent(this, StyleApplyActivity::class.java)
            i.putExtra("lib_kind", "seed")
            i.putExtra("lib_name", seed.name)
            i.putExtra("lib_asset", seed.asset)
            i.putExtra("lib_gender", gender)
            // The flag comes from StyleLibrary.isFacialHair for this seed's id and travels with
            // the other extras.
            i.putExtra("lib_facial", StyleLibrary.isFacialHair(seed.id))
            startActivity(i)
        }
        return card
    }

    private fun starCard(file: File): View {
        val (card, img) = cardShell("Star style")
        loadThumb("file:${file.absolutePath}", img) { decodeFileSampled(file, 512) }
        card.setOnClickListener {
            val i = Intent(this, StyleApplyActivity::class.java)
            // Star, Trending and Mine photos are all sent as kind "mine" with gender "men"; only
            // lib_name tells them apart.
            i.putExtra("lib_kind", "mine")
            i.putExtra("lib_name", "Star style photo")
            i.putExtra("lib_file", file.absolutePath)
            i.putExtra("lib_gender", "men")
            startActivity(i)
        }
        card.setOnLongClickListener {
            AlertDialog.Builder(this)
                .setTitle("Delete this photo?")
                .setMessage("This imported reference photo will be removed from this phone.")
                .setPositiveButton("Delete") { _, _ ->
                    thumbCache.remove("file:${file.absolutePath}")
                    // Removing the cache entry first frees the bitmap. The boolean from delete is
                    // ignored, and refreshGrid lists the directory again, so the card goes away
                    // only if the file is really gone.
                    file.delete()
                    refreshGrid()
                }
                .setNegativeButton("Cancel", null)
                .show()
            // Returning true consumes the long press, so the click listener does not also start
            // the Apply screen.
            true
        }
        return card
    }

    private fun trendingCard(file: File): View {
        // Same as starCard except for the card label and lib_name; the delete path behaves the
        // same way.
        val (card, img) = cardShell("Added by you")
        loadThumb("file:${file.absolutePath}", img) { decodeFileSampled(file, 512) }
        card.setOnClickListener {
            val i = Intent(this, StyleApplyActivity::class.java)
            i.putExtra("lib_kind", "mine")
            i.putExtra("lib_name", "Trending style photo")
            i.putExtra("lib_file", file.absolutePath)
            i.putExtra("lib_gender", "men")
            startActivity(i)
        }
        card.setOnLongClickListener {
            AlertDialog.Builder(this)
                .setTitle("Delete this photo?")
                .setMessage("This imported reference photo will be removed from this phone.")
                .setPositiveButton("Delete") { _, _ ->
                    thumbCache.remove("file:${file.absolutePath}")
                    file.delete()
                    refreshGrid()
                }
                .setNegativeButton("Cancel", null)
                .show()
            true
        }
        return card
    }

    private fun mineCard(file: File): View {
        // Cards for the Mine tab; they differ from starCard only in their label and lib_name.
        val (card, img) = cardShell("My reference")
        loadThumb("file:${file.absolutePath}", img) { decodeFileSampled(file, 512) }
        card.setOnClickListener {
            val i = Intent(this, StyleApplyActivity::class.java)
            i.putExtra("lib_kind", "mine")
            i.putExtra("lib_name", "My reference photo")
            i.putExtra("lib_file", file.absolutePath)
            i.putExtra("lib_gender", "men")
            startActivity(i)
        }
        // Long-press to delete an imported reference photo.
        card.setOnLongClickListener {
            AlertDialog.Builder(this)
                .setTitle("Delete this photo?")
                .setMessage("This imported reference photo will be removed from this phone.")
                .setPositiveButton("Delete") { _, _ ->
                    thumbCache.remove("file:${file.absolutePath}")
                    // Deletion works as in starCard: the cache entry is dropped, the file is
                    // deleted, and the directory is listed again.
                    file.delete()
                    refreshGrid()
                }
                .setNegativeButton("Cancel", null)
                .show()
            true
        }
        return card
    }

    /**
     * Show a cached thumbnail, or decode it off the main thread, cache it and
     * show it. A failed decode leaves the ImageView empty.
     */
    private fun loadThumb(key: String, img: ImageView, decode: () -> Bitmap?) {
        // A cache hit sets the bitmap at once, on the calling UI thread, and returns without
        // starting a thread.
        thumbCache[key]?.let { img.setImageBitmap(it); return }
        // Each cache miss gets its own thread, so two cards with the same key may both decode; the
        // later put simply replaces the earlier bitmap.
        thread {
            // Any exception from decode, such as a missing asset, becomes null. Nothing is cached
            // then, so the next rebuild tries again.
            val bmp = try { decode() } catch (_: Exception) { null }
            if (bmp != null) {
                thumbCache[key] = bmp
                // Views must only be touched on the UI thread. If the grid was rebuilt in the
                // meantime, this sets the bitmap on the old, detached ImageView.
                runOnUiThread { img.setImageBitmap(bmp) }
            }
        }
    }

    /**
     * Add the picked photo to the active collection — "Star Styles",
     * "Trending" or otherwise "Mine". It is decoded, downscaled, and stored as
     * a JPEG in that collection's own private directory.
     */
    private fun importPhoto(uri: Uri) {
        Toast.makeText(this, "Importing photo…", Toast.LENGTH_SHORT).show()
        // The tab is captured before the thread starts, so switching tabs during an import changes
        // neither the target folder nor the message.
        val into = tab
        thread {
            val imported = try {
                // The longer side is capped at 1536 px before the photo is stored.
                val bmp = decodeUriSampled(uri, maxEdge = 1536)
                if (bmp != null) {
                    // The target directory follows the tab that was shown when the photo was
                    // picked. Any tab other than Star or Trending, including Men or Women, stores
                    // into Mine.
                    val target = when (into) {
                        Tab.STAR -> File(starDir(), StyleLibrary.starFileName(System.currentTimeMillis()))
                        Tab.TRENDING -> File(trendingDir(), StyleLibrary.trendingFileName(System.currentTimeMillis()))
                        else -> File(mineDir(), StyleLibrary.mineFileName(System.currentTimeMillis()))
                    }
                    // Always re-encodes as JPEG at quality 90, whatever format the picked photo
                    // had. A failed encode leaves no partial file in the collection.
                    val written = try {
                        target.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    } catch (_: Exception) { false }
                    // A false result or an exception from compress removes the target file, so
                    // listing the folder never finds a half-written photo.
                    if (!written) target.delete()
                    written
                } else false
            } catch (_: Exception) { false }
            // The message names the collection the photo went into, whichever tab is shown now.
            runOnUiThread {
                val msg = when {
                    !imported -> "Could not import that photo — try another one"
                    into == Tab.STAR -> "Photo added to Star Styles ✓"
                    into == Tab.TRENDING -> "Photo added to Trending ✓"
                    else -> "Photo added to Mine ✓"
                }
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                // Only a successful import rebuilds the grid, and it does so for whatever tab is
                // current now.
                if (imported) refreshGrid()
            }
        }
    }

    /**
     * Decode a picker [uri] with inSampleSize so a large photo is cheaply
     * loaded, then scaled so its longest side is ≤ [maxEdge]. Off the main thread.
     */
    private fun decodeUriSampled(uri: Uri, maxEdge: Int): Bitmap? {
        // The first pass reads only the dimensions. A stream that cannot be opened or decoded
        // leaves no positive size, and the method returns null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longEdge = max(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // The sample size doubles until the sampled edge fits. For example, a 4000×3000 photo
        // gives 4000 > 1536 and 2000 > 1536, then stops at sample 4 (1000 ≤ 1536). That decodes
        // about 1000×750, which is returned without further scaling.
        while (longEdge / sample > maxEdge) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        // Each pass opens a new stream, because the earlier decode has already consumed its own.
        val decoded = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, opts)
        } ?: return null
        // A phone camera stores its rotation as EXIF orientation, which the JPEG re-encode drops,
        // so it is turned into the pixels here.
        val degrees = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        val sampled = if (degrees == 0) decoded else Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        val edge = max(sampled.width, sampled.height)
        if (edge <= maxEdge) return sampled
        // The scale maps the longer side to exactly maxEdge. For example, 1600×1200 gives a scale
        // of 0.96 and a 1536×1152 result. coerceAtLeast(1) keeps a very thin image from scaling to
        // 0 px, which createScaledBitmap rejects.
        val scale = maxEdge.toFloat() / edge
        return Bitmap.createScaledBitmap(
            sampled,
            (sampled.width * scale).toInt().coerceAtLeast(1),
            (sampled.height * scale).toInt().coerceAtLeast(1),
            true
        )
    }

    /** Decode a private library file with a light inSampleSize (thumbnails). */
    private fun decodeFileSampled(file: File, maxEdge: Int): Bitmap? {
        // The sampling is the same as in decodeUriSampled, but there is no EXIF step and no final
        // resize. A stored 1536 px edge gets sample 4 and decodes at 384 px, since 768 is still
        // over 512.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longEdge = max(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longEdge / sample > maxEdge) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeFile(file.absolutePath, opts)
    }

    /**
     * The result is truncated: 210 dp at density 2.75 gives 577.5, which becomes 577 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
