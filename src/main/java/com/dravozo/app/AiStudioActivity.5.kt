package com.dravozo.app

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * AI Studio screen: a mode row with per-mode pickers, style cards with match
 * percentages and photo previews, and a section → category → outfit wardrobe picker.
 */
class AiStudioActivity : AppCompatActivity() {

    private var mode: AiModes.StudioMode? = null
    private var selectedStacheId: String? = null
    private var selectedOutfit: WardrobeCatalog.Outfit? = null
    /**
     * Null until a face shape is detected; percentages and the best pick depend on it.
     */
    private var shape: String? = null        // detected face shape
    private lateinit var group: TryOnCatalog.Group
    private lateinit var section: GalleryCatalog.Section
    private lateinit var wardrobeSection: WardrobeCatalog.Section
    private var wardrobeCategory: String? = null

    // Mode row + per-mode pickers
    private val modeChips: MutableList<LinearLayout> = ArrayList()
    // Style-preview thumbnails that can show a photo render, keyed by style id.
    private val previewImages = HashMap<String, ImageView>()
    private val previewBases = HashMap<String, StylePreview.Base>()
    private lateinit var pickerHair: View
    private lateinit var pickerAge: View
    private lateinit var pickerMood: View
    private lateinit var pickerGender: View
    private lateinit var pickerScene: View
    private lateinit var pickerDuo: View
    private lateinit var pickerWardrobe: View
    private lateinit var stacheRow: LinearLayout
    private val stacheChips: MutableList<LinearLayout> = ArrayList()

    // Wardrobe picker: section → category → outfit rows
    private lateinit var wardrobeSectionRow: LinearLayout
    private val wardrobeSectionChips: MutableList<LinearLayout> = ArrayList()
    private lateinit var wardrobeCatRow: LinearLayout
    private val wardrobeCatChips: MutableList<LinearLayout> = ArrayList()
    private lateinit var wardrobeOutfitRow: LinearLayout
    private val wardrobeOutfitChips: MutableList<LinearLayout> = ArrayList()

    private fun buildStacheChips() {
        // Without facial hair for this group the method returns before clearing, so the row keeps
        // whatever chips it already had.
        if (!group.facialHair) return
        stacheRow.removeAllViews()
        stacheChips.clear()
        // Copied into a local so the null checks below smart-cast; a mutable property cannot be
        // smart-cast.
        val shape = shape
        // With no detected shape there is no best id, so no card shows the badge, and every card
        // shows "— %" instead of a percentage.
        val bestId = if (shape != null) TryOnCatalog.bestMustache(shape).id else null
        for (stache in TryOnCatalog.STACHES) {
            val pct = if (shape != null) TryOnCatalog.stachePercent(stache, shape) else null
            val chip = makeStyleCard(
                stache.name, pct, stache.id == bestId, stache.id,
                StylePreview.Kind.MUSTACHE, stache.id, StylePreview.baseFor(group),
                photo = stache.id != "none",
            ) { selectStache(stache.id) }
            stacheRow.addView(chip)
            stacheChips.add(chip)
        }
        // Chips were just recreated, so the current selection and the best badge are applied again
        // here.
        refreshChipStates(stacheChips, selectedStacheId, bestId)
    }

    private fun makeChip(name: String, pct: Int?, isBest: Boolean, tag: String, onClick: () -> Unit): LinearLayout {
        val context: Context = this
        val chip = LinearLayout(context)
        chip.orientation = LinearLayout.VERTICAL
        chip.gravity = Gravity.CENTER
        chip.setBackgroundResource(R.drawable.bg_gender_card)
        chip.setPadding(dp(12), dp(9), dp(12), dp(9))
        chip.minimumWidth = dp(88)
        chip.tag = tag
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.marginEnd = dp(8)
        chip.layoutParams = params
        chip.setOnClickListener { onClick() }

        val title = TextView(context)
        title.text = name
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        title.setTypeface(title.typeface, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.maxLines = 2
        chip.addView(title)

        val match = TextView(context)
        match.text = if (pct != null) "$pct% match" else "\u2014 %"
        match.textSize = 11f
        match.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
        match.setTypeface(match.typeface, Typeface.BOLD)
        match.gravity = Gravity.CENTER
        match.setPadding(0, dp(3), 0, 0)
        chip.addView(match)

        val badge = TextView(context)
        badge.text = "\u2B50 BEST FOR YOU"
        badge.textSize = 9f
        badge.setTextColor(ContextCompat.getColor(context, R.color.good))
        badge.setTypeface(badge.typeface, Typeface.BOLD)
        badge.gravity = Gravity.CENTER
        badge.setPadding(0, dp(3), 0, 0)
        // INVISIBLE rather than GONE keeps the space, so cards in a row keep the same height
        // whether or not they are the best one.
        badge.visibility = if (isBest) View.VISIBLE else View.INVISIBLE
        // refreshChipStates finds the badge by this tag, so the tag must stay "badge".
        badge.tag = "badge"
        chip.addView(badge)
        return chip
    }

    /**
     * A style card with an illustrated preview; when [photo] is set the preview is
     * registered for photo renders (a cached render is loaded right away) and a
     * "Photo" button is added.
     */
    private fun makeStyleCard(
        name: String,
        pct: Int?,
        isBest: Boolean,
        tag: String,
        kind: StylePreview.Kind,
        styleId: String,
        base: StylePreview.Base,
        photo: Boolean = false,
        onClick: () -> Unit,
    ): LinearLayout {
        val context: Context = this
        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        card.gravity = Gravity.CENTER_HORIZONTAL
        card.setBackgroundResource(R.drawable.bg_gender_card)
        card.setPadding(dp(8), dp(8), dp(8), dp(9))
        card.minimumWidth = dp(104)
        card.tag = tag
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.marginEnd = dp(8)
        card.layoutParams = params
        card.setOnClickListener { onClick() }

        val preview = ImageView(context)
        preview.layoutParams = LinearLayout.LayoutParams(dp(88), dp(110))
        preview.scaleType = ImageView.ScaleType.FIT_CENTER
        preview.contentDescription = "$name preview"
        card.addView(preview)
        // The illustrated preview is bound first. A cached photo render, if one exists, is loaded
        // after it.
        StylePreview.bind(preview, kind, styleId, base)
        if (photo) {
            // Keyed by styleId, so a card built later for the same id replaces the earlier entry.
            previewImages[styleId] = preview
            previewBases[styleId] = base
            if (PhotoPreviewCache.exists(filesDir, styleId)) {
                loadCachedPhoto(styleId)
            }
        }

        val title = TextView(context)
        title.text = name
        title.textSize = 13f
        title.setTextColor(ContextCompat.getColor(context, R.color.ink))
        title.setTypeface(title.typeface, Typeface.BOLD)
        title.gravity = Gravity.CENTER
        title.maxLines = 2
        title.setPadding(0, dp(6), 0, 0)
        card.addView(title)

        val match = TextView(context)
        // Without a percentage, the card shows "— %" rather than being left blank.
        match.text = if (pct != null) "$pct% match" else "\u2014 %"
        match.textSize = 11f
        match.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
        match.setTypeface(match.typeface, Typeface.BOLD)
        match.gravity = Gravity.CENTER
        match.setPadding(0, dp(3), 0, 0)
        card.addView(match)

        val badge = TextView(context)
        badge.text = "\u2B50 BEST FOR YOU"
        badge.textSize = 9f
        badge.setTextColor(ContextCompat.getColor(context, R.color.good))
        badge.setTypeface(badge.typeface, Typeface.BOLD)
        badge.gravity = Gravity.CENTER
        badge.setPadding(0, dp(3), 0, 0)
        badge.visibility = if (isBest) View.VISIBLE else View.INVISIBLE
        badge.tag = "badge"
        card.addView(badge)

        if (photo) {
            val photoButton = TextView(context)
            photoButton.text = "\uD83D\uDCF8 Photo"
            photoButton.textSize = 11f
            photoButton.setTextColor(ContextCompat.getColor(context, R.color.primary_dark))
            photoButton.setTypeface(photoButton.typeface, Typeface.BOLD)
            photoButton.gravity = Gravity.CENTER
            photoButton.setBackgroundResource(R.drawable.bg_chip)
            photoButton.setPadding(dp(10), dp(5), dp(10), dp(5))
            val buttonParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            buttonParams.topMargin = dp(6)
            photoButton.layoutParams = buttonParams
            photoButton.setOnClickListener { onPhotoButton(styleId) }
            card.addView(photoButton)
        }
        return card
    }

    /** Marks the selected chip and shows the "best" badge only on [bestId]'s chip. */
    private fun refreshChipStates(chips: List<LinearLayout>, selectedId: String?, bestId: String?) {
        for (chip in chips) {
            // Compares the tag with the id by equality. A null selectedId leaves every tagged chip
            // unselected.
            chip.isSelected = chip.tag == selectedId
            val badge = chip.findViewWithTag<View>("badge")
            // Chips whose badge is GONE, or that have no badge, keep it as it is. Only VISIBLE and
            // INVISIBLE badges are toggled.
            if (badge != null && badge.visibility != View.GONE) {
                badge.visibility = if (chip.tag == bestId) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun selectMode(m: AiModes.StudioMode) {
        mode = m
        // Mode chips are matched by the enum name, so each one must carry its mode's name as its
        // tag. A null best id hides every badge.
        refreshChipStates(modeChips, m.name, null)
        // Exactly one picker is shown, the one for the chosen mode. All the others are GONE.
        pickerHair.visibility = if (m == AiModes.StudioMode.HAIR) View.VISIBLE else View.GONE
        pickerAge.visibility = if (m == AiModes.StudioMode.AGE) View.VISIBLE else View.GONE
        pickerMood.visibility = if (m == AiModes.StudioMode.MOOD) View.VISIBLE else View.GONE
        pickerGender.visibility = if (m == AiModes.StudioMode.GENDER) View.VISIBLE else View.GONE
        pickerScene.visibility = if (m == AiModes.StudioMode.SCENE) View.VISIBLE else View.GONE
        pickerDuo.visibility = if (m == AiModes.StudioMode.DUO) View.VISIBLE else View.GONE
        pickerWardrobe.visibility = if (m == AiModes.StudioMode.WARDROBE) View.VISIBLE else View.GONE
        updateAiPickVisibility()
        updateGenerateLabel()
    }

    private fun buildWardrobeChips() {
        wardrobeSectionRow.removeAllViews()
        wardrobeSectionChips.clear()
        for (s in WardrobeCatalog.Section.values()) {
            val chip = makeSimpleChip(s.label, s.name, 0) { selectWardrobeSection(s) }
            wardrobeSectionRow.addView(chip)
            wardrobeSectionChips.add(chip)
        }
        // Needs wardrobeSection to be set before this runs; reading an unset lateinit property
        // throws.
        refreshChipStates(wardrobeSectionChips, wardrobeSection.name, null)
        buildWardrobeCatChips()
    }

    private fun selectWardrobeSection(s: WardrobeCatalog.Section) {
        // Picking the current section again only re-marks the chips, keeping the category and
        // outfit as they are.
        if (s == wardrobeSection) {
            refreshChipStates(wardrobeSectionChips, s.name, null)
            return
        }
        wardrobeSection = s
        // Changing section resets the category to the new section's first one; this throws if the
        // section has no categories.
        wardrobeCategory = WardrobeCatalog.categories(s).first().name
        refreshChipStates(wardrobeSectionChips, s.name, null)
        buildWardrobeCatChips()
    }

    private fun buildWardrobeCatChips() {
        wardrobeCatRow.removeAllViews()
        wardrobeCatChips.clear()
        for (c in WardrobeCatalog.categories(wardrobeSection)) {
            val chip = makeSimpleChip(c.chipLabel, c.name, 0) { selectWardrobeCategory(c.name) }
            wardrobeCatRow.addView(chip)
            wardrobeCatChips.add(chip)
        }
        refreshChipStates(wardrobeCatChips, wardrobeCategory, null)
        buildWardrobeOutfitChips()
    }

    private fun selectWardrobeCategory(name: String) {
        // Same rule as for sections: picking the current category keeps the outfit row and the
        // selection.
        if (name == wardrobeCategory) {
            refreshChipStates(wardrobeCatChips, name, null)
            return
        }
        wardrobeCategory = name
        refreshChipStates(wardrobeCatChips, name, null)
        buildWardrobeOutfitChips()
    }

    private fun buildWardrobeOutfitChips() {
        wardrobeOutfitRow.removeAllViews()
        wardrobeOutfitChips.clear()
        // Throws NoSuchElementException unless wardrobeCategory names a category of
        // wardrobeSection; selectWardrobeSection keeps the two consistent.
        val category = WardrobeCatalog.categories(wardrobeSection).first { it.name == wardrobeCategory }
        for (outfit in category.outfits) {
            // The outfit name is also the chip tag, so two outfits with the same name in one
            // category would both show as selected.
            val chip = makeSimpleChip(outfit.name, outfit.name, 0) { selectWardrobeOutfit(outfit) }
            wardrobeOutfitRow.addView(chip)
            wardrobeOutfitChips.add(chip)
        }
        // Keep the current outfit if this category has it, otherwise pick its first one.
        val current = selectedOutfit
        if (current == null || category.outfits.none { it.name == current.name }) {
            // Throws if the category has no outfits. Outfits are matched by name, not by identity.
            selectedOutfit = category.outfits.first()
        }
        refreshChipStates(wardrobeOutfitChips, selectedOutfit?.name, null)
    }

    private fun selectWardrobeOutfit(outfit: WardrobeCatalog.Outfit) {
        // Only re-marks the chips; the outfit row is not rebuilt.
        selectedOutfit = outfit
        refreshChipStates(wardrobeOutfitChips, outfit.name, null)
    }
}
