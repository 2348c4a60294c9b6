/*
 * Unit tests for the prompt text sent to the image model: the salon composer, the combo builder
 * that picks one hair source and adds mood, age and scene, the idea cleaner, hair and facial-hair
 * fragments, the gallery prompt, and the detection of Arabic-script ideas. Expected strings are
 * built from shared constants and fragments, so the tests check how pieces are joined and which
 * clauses are kept or dropped.
 */
package com.dravozo.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PromptTest {

    private val buzz = TryOnCatalog.hairById("m05")!!
    /**
     * Expected fragment for m05, reused across the salon and combo checks.
     */
    private val buzzFrag = "a short buzz cut, closely cropped all over, with faded sides (Buzz Cut)"
    private val sleek = GalleryCatalog.WOMEN[0]
    /**
     * The full hair sentence for the first women's gallery style, without any closing tail.
     */
    private val sleekHair = "Change the person's hairstyle to waist-length sleek straight hair with a centre part, " +
        "smooth and glossy (Waist-Length Sleek)"
    private val stubble = TryOnCatalog.beardById("bd01")!!
    private val pencil = TryOnCatalog.stacheById("st02")!!
    private val lash = SalonExtras.LASHES[0]
    private val brow = SalonExtras.BROWS[0]
    /**
     * Closing tail expected when only hair or facial hair changes: an age and identity lock, then
     * the shared preserve and quality clauses.
     */
    private val lockedTail = ". Keep the exact same person at the exact same age — not younger, not older — with the " +
        "same face, the same wrinkles and lines, and the same hair colour; only the requested change applies. " +
        AiPrompts.PRESERVE_TAIL + AiPrompts.QUALITY_CLAUSE

    @Test
    fun salonPromptPicksItsBuilderAndLocksTheAge() {
        val noBeard = TryOnCatalog.beardById("none")
        val noStache = TryOnCatalog.stacheById("none")
        assertNull(SalonPrompt.compose(null, null, null, null))
        // A "none" beard and mustache count as nothing, so there is still no prompt.
        assertNull(SalonPrompt.compose(null, null, noBeard, noStache))
        // A lone gallery style (a "none" beard counts as nothing) goes through galleryPrompt.
        assertEquals(sleekHair + lockedTail, SalonPrompt.compose(null, sleek, noBeard, null))
        // Legacy hair goes through fullPrompt, facial hair included.
        assertEquals("Change the person's hairstyle to $buzzFrag, and give them light stubble across the jaw and chin, " +
            "with a thin pencil mustache$lockedTail", SalonPrompt.compose(buzz, null, stubble, pencil))
        // Gallery hair with a beard is assembled from fragments.
        assertEquals("$sleekHair, and give them light stubble across the jaw and chin$lockedTail",
            SalonPrompt.compose(null, sleek, stubble, null))
    }

    @Test
    fun salonPromptAssemblesLashesAndBrowsWithConnectors() {
        // Without hair the sentence opens with "Give the person", and every later piece is joined
        // with ", with".
        assertEquals("Give the person light stubble across the jaw and chin, with a thin pencil mustache, with ${lash.fragment}, " +
            "with ${brow.fragment}$lockedTail", SalonPrompt.compose(null, null, stubble, pencil, lash, brow))
        // A brow alone needs no connector.
        assertEquals("Give the person ${brow.fragment}$lockedTail", SalonPrompt.compose(null, null, null, null, brow = brow))
        // After hair, a lash takes ", with", whereas the first facial-hair piece after hair takes
        // ", and give them".
        assertEquals("Change the person's hairstyle to $buzzFrag, with ${lash.fragment}$lockedTail",
            SalonPrompt.compose(buzz, null, null, null, lash))
    }

    @Test
    fun sanitizeIdeaCollapsesTrimsCutsAndDropsOnePeriod() {
        // Runs of spaces collapse to one, the ends are trimmed, and one of the two trailing
        // periods is dropped.
        assertEquals("short bob.", ComboPrompt.sanitizeIdea("  short   bob..  "))
        assertNull(ComboPrompt.sanitizeIdea(null))
        assertNull(ComboPrompt.sanitizeIdea(" \n\t "))
        // A lone period leaves nothing, so it counts as empty.
        assertNull(ComboPrompt.sanitizeIdea(" . "))
        // 250 characters are cut to IDEA_MAX_CHARS.
        assertEquals("a".repeat(ComboPrompt.IDEA_MAX_CHARS), ComboPrompt.sanitizeIdea("a".repeat(250)))
    }

    @Test
    fun comboUsesOneHairSourceIdeaThenGalleryThenLegacyWithFacialHair() {
        fun combo(legacy: TryOnCatalog.HairStyleDef?, gallery: GalleryCatalog.GStyle?, idea: String?) =
            ComboPrompt.comboPrompt(legacy, gallery, stubble, pencil, idea, null, null, null, null, false)
        // An idea wins over both gallery and legacy hair, and the beard and mustache passed in are
        // left out.
        assertEquals("Change the person's hairstyle to a mullet, exactly as described$lockedTail", combo(buzz, sleek, "a mullet"))
        // Without an idea the gallery style wins, again without facial hair.
        assertEquals(sleekHair + lockedTail, combo(buzz, sleek, null))
        assertEquals("Change the person's hairstyle to $buzzFrag, and give them light stubble across the jaw and chin, " +
            "with a thin pencil mustache$lockedTail", combo(buzz, null, null))
        // Wrappers lead: the kids one (forced, or from a kids gallery style), then the young-person one.
        val kids = "wholesome, age-appropriate portrait of a fully clothed child, family-photo style. "
        // ideaPrompt with young = true adds only the child wrapper, not the young-person one.
        assertEquals(kids + "Change the person's hairstyle to braids, exactly as described$lockedTail", ComboPrompt.ideaPrompt("braids", young = true))
        val kid = GalleryCatalog.KIDS[0]
        assertEquals(kids + "wholesome, age-appropriate portrait of a fully clothed young person, family-photo style. " +
            "Change the person's hairstyle to ${kid.fragment} (${kid.def.name})$lockedTail",
            ComboPrompt.comboPrompt(null, kid, null, null, null, null, null, null, null, true))
    }

    @Test
    fun comboPreservesWhatOtherFacetsLeaveUnchanged() {
        val mood = AiModes.MOODS[0]
        // Mood alone changes only the expression; face, clothing and background are each named as
        // unchanged before the age lock.
        assertEquals("Change only the person's facial expression to a happy, warm smile. Keep the person's exact face, " +
            "facial features, glasses and skin tone completely unchanged, and keep their clothing completely unchanged, " +
            "and keep the background completely unchanged. ${AiPrompts.AGE_IDENTITY_LOCK}. Photorealistic, natural lighting." +
            AiPrompts.QUALITY_CLAUSE,
            ComboPrompt.comboPrompt(null, null, null, null, null, null, mood, null, null, false))

        val scene = AiModes.SCENES[0]
        val aged = ComboPrompt.comboPrompt(null, null, null, null, "a quiff", 30, null, scene, null, false)
        // With age 30, the age sentence follows the hair idea directly.
        assertTrue(aged.startsWith("Change the person's hairstyle to a quiff, exactly as described. Show this same person " +
            "at 30 years old — ${AiModes.ageDescriptor(30)} — photorealistic portrait."))
        // A scene replaces the background, so the closing keeps glasses, skin and clothing but no
        // longer the background.
        assertTrue(aged.contains(". Move the person into a completely new scene: replace the background entirely with ${scene.fragment}."))
        assertTrue(aged.endsWith(". Keep the person's glasses and natural skin tone, and keep their clothing completely " +
            "unchanged. Photorealistic, natural lighting." + AiPrompts.QUALITY_CLAUSE))
        // A set age drops the not-younger, not-older lock.
        assertFalse(aged.contains("not younger"))
        // Age 8 opens with a childhood portrait instead of a hair sentence.
        assertTrue(ComboPrompt.comboPrompt(null, null, null, null, null, 8, null, null, null, false)
            .startsWith("A wholesome childhood portrait of this same person at 8 years old — "))
    }

    @Test
    fun hairFragmentJoinsCoreModifiersAndName() {
        fun frag(id: String) = AiPrompts.hairFragment(TryOnCatalog.hairById(id)!!)
        // Core description, then each modifier as ", with ...", then the style name in
        // parentheses.
        assertEquals(buzzFrag, frag("m05"))
        // "wavy" is already in the core; no modifiers means the name follows directly.
        assertEquals("long wavy hair with soft loose waves (Soft Waves)", frag("w05"))
        assertEquals("a short textured crop haircut, with faded sides, with a choppy textured fringe (Textured Crop)", frag("tb02"))
        assertEquals("hair pulled up into a top knot, tied up in a bun (Top Knot)", frag("w08"))
        assertEquals("hair tied in a high ponytail (High Ponytail)", frag("w04"))
        // No name keyword: the silhouette decides.
        val plain = TryOnCatalog.HairStyleDef("x", "Zeta", TryOnCatalog.Group.WOMEN,
            HairParams(arch = Arch.FRAME, len = 1.6f, tex = Tex.CURLY), emptySet(), emptySet(), emptySet())
        // With no name keyword, FRAME at length 1.6 reads as very long hair around the face and
        // shoulders, and the texture is appended.
        assertEquals("very long hair worn loose around the face and shoulders, curly (Zeta)", AiPrompts.hairFragment(plain))
        // Such a style's family is just "hair".
        assertEquals("hair", AiPrompts.hairFamily(plain))
    }

    @Test
    fun hairFamilyStripsArticlesLengthWordsAndTails() {
        val families = listOf("m05", "w02", "w05", "m01", "m07").map { AiPrompts.hairFamily(TryOnCatalog.hairById(it)!!) }
        // Families drop leading articles and length words: m05's "a short buzz cut" becomes "buzz
        // cut".
        assertEquals(listOf("buzz cut", "bob haircut", "wavy hair", "side-part haircut", "hair pulled back into a man bun"), families)
    }

    @Test
    fun facialHairFragmentsFollowParamsAndNamesAndNoneGivesNull() {
        val beards = listOf("none", "bd01", "bd02", "bd03", "bd04", "bd05").map { AiPrompts.beardFragment(TryOnCatalog.beardById(it)!!) }
        // The "none" entry gives null; the others follow their parameters and names.
        assertEquals(listOf(null, "light stubble across the jaw and chin", "a short, neatly boxed beard, with crisp squared edges",
            "a long full beard", "a classic goatee beard",
            "a Van Dyke beard: pointed chin beard with a separate mustache, shaped to a point"), beards)
        val staches = listOf("none", "st01", "st02", "st03", "st05", "st08").map { AiPrompts.stacheFragment(TryOnCatalog.stacheById(it)!!) }
        assertEquals(listOf(null, "a classic natural mustache", "a thin pencil mustache", "a handlebar mustache with the ends curled upward",
            "a thick walrus mustache drooping over the upper lip", "a small soul patch below the lower lip"), staches)
        // A "none" beard has no preview prompt either.
        assertNull(AiPrompts.beardPreviewPrompt(TryOnCatalog.beardById("none")!!))
    }

    @Test
    fun galleryPromptOpensKidsStylesWithTheFamilyPhotoLine() {
        val kid = GalleryCatalog.KIDS[0]
        assertEquals("wholesome, age-appropriate portrait of a fully clothed child, family-photo style. Change the person's " +
            "hairstyle to ${kid.fragment} (Two French Braids). ${AiPrompts.PRESERVE_TAIL}${AiPrompts.QUALITY_CLAUSE}",
            AiPrompts.galleryPrompt(kid))
        // Unlike the salon composer, galleryPrompt ends with ". " and the preserve tail, with no
        // age lock.
        assertEquals("$sleekHair. ${AiPrompts.PRESERVE_TAIL}${AiPrompts.QUALITY_CLAUSE}", AiPrompts.galleryPrompt(sleek))
        // withQuality appends after a comma and keeps any final period.
        assertEquals("a., sharp focus, high detail, enhanced image quality", AiPrompts.withQuality("a."))
    }

    @Test
    fun ideaTranslateSpotsArabicScriptAndWordsTheInstruction() {
        assertTrue(IdeaTranslate.needsTranslation("short چھوٹے"))
        // Arabic Presentation Forms-B (U+FEFB) and Arabic Supplement (U+0750) also count as Arabic
        // script, not only the main block.
        assertTrue(IdeaTranslate.containsArabicScript("\uFEFB"))
        assertTrue(IdeaTranslate.containsArabicScript("\u0750"))
        // Accented Latin text needs no translation, nor does an empty string.
        assertFalse(IdeaTranslate.needsTranslation("short bob, très chic"))
        assertFalse(IdeaTranslate.needsTranslation(""))
        // The sentence wraps the phrase and ends with "exactly as described".
        assertEquals("Change the person's hairstyle to a bob, exactly as described", IdeaTranslate.instructionSentence("a bob"))
    }
}
