package com.dravozo.app

import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AiStudioActivity : AppCompatActivity() {

    // ── face shape ──────────────────────────────────────────────────────
    private var shape: String? = null

    // ── views ───────────────────────────────────────────────────────────
    private lateinit var btnLoadPhotos: Button
    private lateinit var lblGroup: TextView
    private lateinit var scrollGroup: View

    private lateinit var scrollCat: View
    private lateinit var scrollStyles: HorizontalScrollView

    private lateinit var groupRow: LinearLayout
    private lateinit var styleRow: LinearLayout
    private lateinit var beardRow: LinearLayout
    private val previewImages = HashMap<String, ImageView>()
    private val previewBases = HashMap<String, StylePreview.Base>()

    // ── data ────────────────────────────────────────────────────────────
    private lateinit var selectedHairId: String

    // Category chooser.
    private lateinit var lblCategory: TextView
    private lateinit var lblGridTitle: TextView
    /**
     * These must be set before selectCategory or buildStyleChips runs. Reading a lateinit before
     * that throws.
     */
    private lateinit var section: GalleryCatalog.Section
    private lateinit var womenCategory: String
    private lateinit var kidsCategory: String
    private lateinit var trendingAudience: String

    /**
     * A repeat tap on the current category only re-marks the chips and returns, so the strip, the
     * selection and the scroll position stay as they are. Sections without a category row fall
     * through to else and change nothing.
     */
    private fun selectCategory(c: String) {
        when (section) {
            GalleryCatalog.Section.WOMEN -> {
                if (c == womenCategory) { refreshChipStates(catChips, c, null); return }
                womenCategory = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                // Picks the category's first style, not the best fit for the face shape. first()
                // throws if the category has no styles.
                selectHair(GalleryCatalog.womenIn(c).first().def.id)
            }
            GalleryCatalog.Section.KIDS -> {
                if (c == kidsCategory) { refreshChipStates(catChips, c, null); return }
                kidsCategory = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                selectHair(GalleryCatalog.kidsIn(c).first().def.id)
            }
            GalleryCatalog.Section.TRENDING -> {
                if (c == trendingAudience) { refreshChipStates(catChips, c, null); return }
                trendingAudience = c
                refreshChipStates(catChips, c, null)
                buildStyleChips()
                selectHair(TrendingCatalog.forAudience(c).first().def.id)
            }
            else -> return
        }
        // Posted so the scroll runs after the rebuilt cards have been laid out.
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    /** Show/hide chooser rows + relabel the grid header for the section. */
    private fun refreshGalleryVisibility() {
        // Men shows the group row, the category sections show the category row, and Beards and
        // Mustaches show neither.
        val isMen = section == GalleryCatalog.Section.MEN
        val isCategory = section == GalleryCatalog.Section.WOMEN ||
            section == GalleryCatalog.Section.KIDS || section == GalleryCatalog.Section.TRENDING

        lblGroup.visibility = if (isMen) View.VISIBLE else View.GONE
        scrollGroup.visibility = if (isMen) View.VISIBLE else View.GONE
        lblCategory.visibility = if (isCategory) View.VISIBLE else View.GONE
        scrollCat.visibility = if (isCategory) View.VISIBLE else View.GONE

        lblGridTitle.text = when (section) {
            GalleryCatalog.Section.BEARDS -> "Beard"
            GalleryCatalog.Section.MUSTACHES -> "Mustache"
            else -> "Hairstyle"
        }
        // Kids and Trending have no "Load photos" button.
        btnLoadPhotos.visibility = if (section == GalleryCatalog.Section.KIDS ||
            section == GalleryCatalog.Section.TRENDING) View.GONE else View.VISIBLE
        // Runs last, after the section rows have been set.
        applyFacialVisibility()
    }

    // ── selections ──────────────────────────────────────────────────────
    private lateinit var group: TryOnCatalog.Group
    /**
     * "none" is the id for no beard or mustache, and groups without facial hair are reset to it.
     */
    private lateinit var selectedBeardId: String
    private lateinit var selectedStacheId: String

    // ── chip rows ───────────────────────────────────────────────────────
    private val catChips = mutableListOf<LinearLayout>()
    private val groupChips = mutableListOf<LinearLayout>()
    private val styleChips  = mutableListOf<LinearLayout>()
    private val beardChips  = mutableListOf<LinearLayout>()
    private val stacheChips = mutableListOf<LinearLayout>()

    // ───────────────────────────────────────── Selection ────────────────
    /** Mark a hairstyle chip as selected and sync the face-fit highlight. */
    private fun selectHair(id: String) {
        selectedHairId = id
        // Without a known face shape best is null, so no chip gets the best-fit mark.
        val best = shape?.let { TryOnCatalog.bestHair(group, it).id }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    /** A group chip was tapped. */
    private fun selectGroup(g: TryOnCatalog.Group) {
        // A repeat tap on the current group only re-marks the chips, leaving the selections
        // untouched.
        if (g == group) {
            refreshChipStates(groupChips, group.name, null)
            return
        }
        group = g
        refreshChipStates(groupChips, g.name, null)
        applyFacialVisibility()
        // Reset before the beard and mustache rows are rebuilt, so their chips are built with
        // "none" selected.
        if (!g.facialHair) {              // groups without facial hair reset beard/mustache
            selectedBeardId = "none"; selectedStacheId = "none"
        }
        buildStyleChips()
        buildBeardChips()
        buildStacheChips()
        // With a known face shape this picks the group's best-fit style, otherwise the first one.
        // first() throws if the group has no styles.
        selectHair(
            shape?.let { TryOnCatalog.bestHair(g, it).id }
                ?: TryOnCatalog.hairStyles(g).first().id
        )
        scrollStyles.post { scrollStyles.smoothScrollTo(0, 0) }
    }

    private fun selectBeard(id: String) {
        selectedBeardId = id
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        refreshChipStates(beardChips, selectedBeardId, best)
        // In the Beards section the bottom strip holds beard cards, so that row is re-marked as
        // well to match the beard row.
        if (section == GalleryCatalog.Section.BEARDS) refreshChipStates(styleChips, selectedBeardId, best)
    }

    private fun selectStache(id: String) {
        selectedStacheId = id
        val best = shape?.let { TryOnCatalog.bestMustache(it).id }
        refreshChipStates(stacheChips, selectedStacheId, best)
        // Same as beards: the Mustaches section's strip mirrors the mustache selection.
        if (section == GalleryCatalog.Section.MUSTACHES) refreshChipStates(styleChips, selectedStacheId, best)
    }

    // ───────────────────────────────────────── Chip builders ────────────
    private fun buildGroupChips() {
        groupRow.removeAllViews(); groupChips.clear()
        for (g in TryOnCatalog.Group.values()) {
            val chip = makeChip(g.label, null, false, g.name) { selectGroup(g) }
            // Group chips keep only their first child visible.
            chip.getChildAt(1).visibility = View.GONE
            chip.getChildAt(2).visibility = View.GONE
            groupRow.addView(chip); groupChips.add(chip)
        }
        refreshChipStates(groupChips, group.name, null)
    }

    /** Rebuild the bottom strip for the current section. */
    private fun buildStyleChips() {
        styleRow.removeAllViews(); styleChips.clear()
        // Both maps are emptied on every rebuild, so they only hold entries for the cards now in
        // the strip.
        previewImages.clear(); previewBases.clear()
        when (section) {
            GalleryCatalog.Section.MEN -> buildLegacyHairCards()
            GalleryCatalog.Section.WOMEN -> buildGalleryCards(GalleryCatalog.womenIn(womenCategory))
            GalleryCatalog.Section.KIDS -> buildGalleryCards(GalleryCatalog.kidsIn(kidsCategory))
            GalleryCatalog.Section.TRENDING -> buildTrendingCards(TrendingCatalog.forAudience(trendingAudience))
            GalleryCatalog.Section.BEARDS -> buildBeardCards()
            GalleryCatalog.Section.MUSTACHES -> buildStacheCards()
        }
    }

    /** Trending section — one card per style for the current audience. */
    private fun buildTrendingCards(items: List<GalleryCatalog.GStyle>) {
        val best = shape?.let { TrendingCatalog.bestFor(trendingAudience, it).def.id }
        for (s in items) {
            val pct = shape?.let { TrendingCatalog.percent(s, it) }
            val card = makeStyleCard(s.def.name, pct, s.def.id == best, s.def.id,
                StylePreview.Kind.HAIR, s.def.id, StylePreview.baseFor(s.def.group), false) { selectHair(s.def.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        // If the selected id is not in this list, no card is marked selected.
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Men: hairstyle cards for the current group.
    private fun buildLegacyHairCards() {
        val best = shape?.let { TryOnCatalog.bestHair(group, it).id }
        for (h in TryOnCatalog.hairStyles(group)) {
            val pct = shape?.let { TryOnCatalog.hairPercent(h, it) }
            val card = makeStyleCard(h.name, pct, h.id == best, h.id,
                StylePreview.Kind.HAIR, h.id, StylePreview.baseFor(group), true) { selectHair(h.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Women / Kids hairstyle cards; kids styles get no photo preview.
    private fun buildGalleryCards(items: List<GalleryCatalog.GStyle>) {
        // Kids and Women each take their best fit from their whole section, not just the shown
        // category. So the best card may not be in this strip.
        val best = shape?.let {
            if (section == GalleryCatalog.Section.KIDS) GalleryCatalog.bestKids(it).def.id
            else GalleryCatalog.bestWomen(it).def.id
        }
        for (s in items) {
            val pct = shape?.let { GalleryCatalog.percent(s, it) }
            val card = makeStyleCard(s.def.name, pct, s.def.id == best, s.def.id,
                StylePreview.Kind.HAIR, s.def.id, StylePreview.baseFor(s.def.group), !s.kids) {
                    selectHair(s.def.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedHairId, best)
    }

    // Beards — one card per beard on the male base.
    private fun buildBeardCards() {
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        for (b in TryOnCatalog.BEARDS) {
            val pct = shape?.let { TryOnCatalog.beardPercent(b, it) }
            val card = makeStyleCard(b.name, pct, b.id == best, b.id,
                StylePreview.Kind.BEARD, b.id, StylePreview.Base.MALE, b.id != "none") { selectBeard(b.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedBeardId, best)
    }

    private fun buildStacheCards() {
        val best = shape?.let { TryOnCatalog.bestMustache(it).id }
        for (m in TryOnCatalog.STACHES) {
            val pct = shape?.let { TryOnCatalog.stachePercent(m, it) }
            val card = makeStyleCard(m.name, pct, m.id == best, m.id,
                StylePreview.Kind.MUSTACHE, m.id, StylePreview.Base.MALE, m.id != "none") { selectStache(m.id) }
            styleRow.addView(card); styleChips.add(card)
        }
        refreshChipStates(styleChips, selectedStacheId, best)
    }

    private fun buildBeardChips() {
        // Returns before clearing, so for a group without facial hair beardRow and beardChips keep
        // their previous chips.
        if (!group.facialHair) return        // only groups with facial hair get beard chips
        beardRow.removeAllViews(); beardChips.clear()
        val best = shape?.let { TryOnCatalog.bestBeard(it).id }
        for (b in TryOnCatalog.BEARDS) {
            val pct = shape?.let { TryOnCatalog.beardPercent(b, it) }
            val chip = makeStyleCard(b.name, pct, b.id == best, b.id,
                StylePreview.Kind.BEARD, b.id, StylePreview.baseFor(group), b.id != "none") { selectBeard(b.id) }
            beardRow.addView(chip); beardChips.add(chip)
        }
        refreshChipStates(beardChips, selectedBeardId, best)
    }

}
