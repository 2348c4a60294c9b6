/*
 * Plain JVM tests, without Robolectric, of the rule objects behind the screens: Account's sign-in
 * state and texts, AiEngine's engine choice and price strings, DragSheet's offset and snap
 * arithmetic, and LibraryAutoTry's timer and slide order. Each assertion pins one input to one
 * output, so a changed wording, threshold or order in those objects fails here first.
 */
package com.dravozo.app

import com.dravozo.app.Account.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {

    @Test
    fun accountStateGateAndTexts() {
        // The configured flag decides first: false gives NOT_CONFIGURED whatever the email and
        // verification. After that, a blank or null email counts as signed out before the verified
        // flag is looked at.
        assertEquals(State.NOT_CONFIGURED, Account.state(false, "a@b.c", true))
        assertEquals(State.SIGNED_OUT, Account.state(true, " ", true))
        assertEquals(State.SIGNED_OUT, Account.state(true, null, true))
        assertEquals(State.UNVERIFIED, Account.state(true, "a@b.c", false))
        assertEquals(State.SIGNED_IN, Account.state(true, "a@b.c", true))

        // Only SIGNED_OUT and UNVERIFIED are stopped by the gate. The filter keeps enum order, so
        // the list comparison also fixes that order.
        assertEquals(listOf(State.SIGNED_OUT, State.UNVERIFIED), State.values().filter { Account.gateBlocks(it) })
        assertEquals("Account setup is not finished on this build.", Account.signInBlockedReason(State.NOT_CONFIGURED))
        // Every state after the first declared one must give no blocked reason (null).
        assertTrue(State.values().drop(1).all { Account.signInBlockedReason(it) == null })
        assertEquals("Signed in as a@b.c ✓ Email verified.", Account.stateLine(State.SIGNED_IN, "a@b.c"))
        assertTrue(Account.stateLine(State.UNVERIFIED, null).startsWith("Signed in as your account, but the email is not verified yet."))
        assertTrue(Account.stateLine(State.NOT_CONFIGURED, null).contains("your own Replicate token"))
    }

    @Test
    fun aiEngineNormalisesPricesAndLabels() {
        assertEquals(AiEngine.PRO, AiEngine.normalize("pro"))
        // normalize matches case-sensitively: only lower-case "pro" selects PRO, while "PRO" or
        // null falls back to NANO.
        assertEquals(AiEngine.NANO, AiEngine.normalize("PRO"))
        assertEquals(AiEngine.NANO, AiEngine.normalize(null))
        assertEquals(0.04, AiEngine.singlePriceUsd("pro"), 0.0)
        // An unknown name such as "flux" is priced like the default engine, 0.039.
        assertEquals(0.039, AiEngine.singlePriceUsd("flux"), 0.0)
        assertEquals(0.039, AiEngine.multiPriceUsd(), 0.0)
        assertEquals("FLUX.1 Kontext Pro", AiEngine.singleEngineName("pro"))

        // fmtUsd keeps at least two decimals and a third only when it is needed: 0.04 gives
        // "$0.04", 1.0 gives "$1.00", 0.039 gives "$0.039".
        assertEquals("\$0.04", AiEngine.fmtUsd(0.04))
        assertEquals("\$1.00", AiEngine.fmtUsd(1.0))
        assertEquals("\$0.039", AiEngine.fmtUsd(0.039))
        assertEquals("Nano Banana · ≈ \$0.039/photo", AiEngine.pickerLabel(null))
        assertEquals("FLUX.1 Kontext Pro · ≈ \$0.04/photo", AiEngine.pickerLabel("pro"))
        // With pro chosen, the line names two engines, because two-photo features stay on Nano
        // Banana at multiPriceUsd. With nano chosen, one sentence covers every photo.
        assertEquals("Single photos: FLUX.1 Kontext Pro · ≈ \$0.04. Two-photo features: Nano Banana · ≈ \$0.039.",
            AiEngine.priceLine("pro"))
        assertEquals("Every AI photo uses Nano Banana · ≈ \$0.039 per photo.", AiEngine.priceLine("nano"))
    }

    @Test
    fun dragSheetOffsetsClampToTravel() {
        // targetOffset is 0 when expanded and the full travel when collapsed; a negative travel
        // counts as 0.
        assertEquals(0f, DragSheet.targetOffset(true, 500f), 0f)
        assertEquals(500f, DragSheet.targetOffset(false, 500f), 0f)
        assertEquals(0f, DragSheet.targetOffset(false, -5f), 0f)
        // clampOffset bounds the offset to [0, travel]. With a travel of -5 the range shrinks to
        // the single value 0.
        assertEquals(0f, DragSheet.clampOffset(-10f, 500f), 0f)
        assertEquals(500f, DragSheet.clampOffset(600f, 500f), 0f)
        assertEquals(0f, DragSheet.clampOffset(10f, -5f), 0f)
        // visibleHeight is travel minus offset, kept within [0, travel]: 500 − 200 = 300. An
        // offset past the travel gives 0, and a negative offset gives the whole 500.
        assertEquals(300f, DragSheet.visibleHeight(200f, 500f), 0f)
        assertEquals(0f, DragSheet.visibleHeight(900f, 500f), 0f)
        assertEquals(500f, DragSheet.visibleHeight(-50f, 500f), 0f)
    }

    @Test
    fun dragSheetTapsFlingsAndHalfwaySnap() {
        // A tap is a move of at most the slop (8) in absolute distance, lasting 0 to 400 ms. A
        // move of -8 passes on the distance edge; 9, 401 ms or a negative duration fail.
        assertTrue(DragSheet.isTapGesture(-8f, 400, 8f))
        assertFalse(DragSheet.isTapGesture(9f, 100, 8f))
        assertFalse(DragSheet.isTapGesture(0f, 401, 8f))
        assertFalse(DragSheet.isTapGesture(0f, -1, 8f))

        // The arguments are offset, travel and velocity, and with no travel the sheet counts as
        // expanded. A fling beyond 350 decides alone: -351 expands even at offset 500 of 600, and
        // +351 collapses even at 100. At exactly ±350 the halfway rule applies: offset 299 of 600
        // is under half and expands, while 300 collapses.
        assertTrue(DragSheet.snapExpanded(0f, 0f, 900f))
        assertTrue(DragSheet.snapExpanded(500f, 600f, -351f))
        assertFalse(DragSheet.snapExpanded(100f, 600f, 351f))
        assertTrue(DragSheet.snapExpanded(299f, 600f, 350f))
        assertFalse(DragSheet.snapExpanded(300f, 600f, -350f))
        assertEquals("⌄ Drag down to hide options", DragSheet.handleLabel(true))
        assertEquals("⌃ Drag up for options", DragSheet.handleLabel(false))
    }

    @Test
    fun libraryAutoTryTimerAndShortThenLongSlides() {
        // Timer values 5, 10 and 15 are kept; anything else, such as 7 or 0, becomes 10.
        assertEquals(listOf(5, 10, 15, 10, 10), listOf(5, 10, 15, 7, 0).map { LibraryAutoTry.normalizeTimer(it) })
        for ((gender, items, short) in listOf(
            Triple("women", StyleLibrary.WOMEN, StyleLibrary.SHORT_WOMEN_IDS),
            Triple("men", StyleLibrary.MEN, StyleLibrary.SHORT_MEN_IDS))) {
            val slides = LibraryAutoTry.sectionSlides(gender)
            val ids = items.map { it.id }
            // Slides list the gender's short-style ids first and all others after, each group in
            // library order. The next line checks that the first slide carries the library item's
            // asset.
            assertEquals(ids.filter { it in short } + ids.filter { it !in short }, slides.map { it.id })
            assertEquals(items.first { it.id == slides[0].id }.asset, slides[0].asset)
        }
        assertEquals(listOf("lib_w03", "lib_w04", "lib_w10"), LibraryAutoTry.sectionSlides("women").take(3).map { it.id })
        // Gender is matched case-sensitively: "Women" is not "women", so it gets the men's slides.
        assertEquals(LibraryAutoTry.sectionSlides("men"), LibraryAutoTry.sectionSlides("Women"))
    }
}
