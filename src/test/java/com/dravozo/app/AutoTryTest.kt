/*
 * Unit tests for automatic try-on ordering: how salon rows rank hair, beard and mustache
 * suggestions per face shape, how an audience's queue puts the shape's picks first and then the
 * rest of its catalog, how the length filter splits that queue, and how the controller deals it.
 * Dealing drops repeated prompts, spreads styles of one family apart and moves later Long styles
 * forward. The controller then steps through the dealt list, with an optional idea step first and
 * a running cost line.
 */
package com.dravozo.app

import com.dravozo.app.SalonSuggestions.HairSuggestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AutoTryTest {

    /**
     * w(n) is 1-based: w(1) is the first women's gallery style, wrapped as a suggestion at 90
     * percent.
     */
    private fun w(n: Int) = GalleryCatalog.WOMEN[n - 1].let { HairSuggestion(it.def, it, 90) }
    /**
     * A built-in style wrapped with no gallery entry, also at 90 percent.
     */
    private fun legacy(id: String) = HairSuggestion(TryOnCatalog.hairById(id)!!, null, 90)
    /**
     * Every built-in hair id, group by group in enum order; the men's queue lists them after its
     * head in this order.
     */
    private val builtIns = TryOnCatalog.Group.values().flatMap { TryOnCatalog.hairStyles(it) }.map { it.id }

    @Test
    fun hairstyleRowsTakeOneGalleryStylePerCategoryThenBalanceLongStyles() {
        // Oval: many gallery styles tie at 99; the first pass keeps only the best of each category.
        assertEquals(listOf("gw008", "gw033", "gw048", "gw061", "gw080", "gw092", "gw106", "w05"),
            SalonSuggestions.hairstyles("Oval").map { it.id })
        // Round, four slots: no long style, so the only built-in non-first slot (m03) gives way to
        // the best long one (gw087, a second Wavy style); gallery slots are never swapped.
        assertEquals(listOf("gw056", "gw082", "gw087", "gw107"), SalonSuggestions.hairstyles("Round", 4).map { it.id })
        // A limit below the row size truncates the row, and zero gives an empty list.
        assertEquals(3, SalonSuggestions.hairstyles("Oval", 3).size)
        assertTrue(SalonSuggestions.hairstyles("Oval", 0).isEmpty())
        for (shape in TryOnCatalog.SHAPES) {
            val row = SalonSuggestions.hairstyles(shape)
            assertEquals(SalonSuggestions.ROW_LIMIT, row.size)
            // Every shape fills the row to ROW_LIMIT and lists it by percent, highest first.
            assertEquals(row.sortedByDescending { it.percent }, row)
        }
    }

    @Test
    fun beardAndMustacheRowsSkipNoneAndSortByPercentThenId() {
        for (shape in TryOnCatalog.SHAPES) {
            for (row in listOf(SalonSuggestions.beards(shape).map { it.first.id to it.second },
                SalonSuggestions.mustaches(shape).map { it.first.id to it.second })) {
                assertEquals(8, row.size)
                assertTrue("none" !in row.map { it.first })
                // Equal percents are ordered by id, ascending.
                assertEquals(row.sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first }), row)
            }
        }
        assertEquals(listOf("bd03", "bd04"), SalonSuggestions.beards("Oval").filter { it.second == 90 }.map { it.first.id })
        // A limit of three returns the first three of the full list.
        assertEquals(SalonSuggestions.mustaches("Heart").take(3), SalonSuggestions.mustaches("Heart", 3))
    }

    @Test
    fun queuesPutTheShapeHeadFirstWithoutRepeatingIds() {
        val men = AutoTry.queue(AutoTry.Audience.MEN, "Square").map { it.id }
        val menHead = listOf("m05", "m07", "tb02", "tb04", "m02")
        // Square men: five shape picks, then the remaining built-ins in catalog order, then the
        // men's trending styles, with no id twice.
        assertEquals(menHead + builtIns.filter { it !in menHead } + TrendingCatalog.MEN.map { it.def.id }, men)

        val women = AutoTry.queue(AutoTry.Audience.WOMEN, "Oval").map { it.id }
        val womenHead = listOf("gw008", "gw033", "gw048", "gw061", "gw080", "gw092", "gw106")
        // The women's head is the Oval salon row minus its built-in w05; the rest of the gallery
        // follows in catalog order, then trending.
        assertEquals(womenHead + GalleryCatalog.WOMEN.map { it.def.id }.filter { it !in womenHead } +
            TrendingCatalog.WOMEN.map { it.def.id }, women)

        // Young: best of each of the four categories, then the next four by score, then the rest in order.
        val young = AutoTry.queue(AutoTry.Audience.YOUNG, "Oval").map { it.id }
        val youngHead = listOf("gk005", "gk022", "gk035", "gk050", "gk011", "gk025", "gk037", "gk054")
        assertEquals(youngHead + GalleryCatalog.KIDS.map { it.def.id }.filter { it !in youngHead }, young)

        for (a in AutoTry.Audience.values()) {
            val q = AutoTry.queue(a, "Oval")
            // Every catalog entry appears exactly once: the distinct id count equals the catalog
            // size.
            assertEquals(AutoTry.catalogSize(a), q.map { it.id }.toSet().size)
            // An unknown shape and a null one both give the same queue as Oval.
            assertEquals(q, AutoTry.queue(a, "Blob"))
            assertEquals(q, AutoTry.queue(a, null))
        }
    }

    @Test
    fun lengthFilterKeepsQueueOrderAndClassifiesByCategoryFragmentParamsAndName() {
        val all = AutoTry.queue(AutoTry.Audience.WOMEN, "Heart")
        val long = AutoTry.queue(AutoTry.Audience.WOMEN, "Heart", AutoTry.LengthFilter.LONG)
        val short = AutoTry.queue(AutoTry.Audience.WOMEN, "Heart", AutoTry.LengthFilter.SHORT)
        assertEquals(all, AutoTry.queue(AutoTry.Audience.WOMEN, "Heart", AutoTry.LengthFilter.ALL))
        // LONG and SHORT split the full queue without reordering, and each item lands in exactly
        // one of them.
        assertEquals(all.filter { it in long }, long)
        assertEquals(all.filter { it !in long }, short)
        assertTrue(long.isNotEmpty() && short.isNotEmpty())

        val lengths = listOf(w(1), w(36), w(34), legacy("m06"), legacy("tb03"), legacy("m07"), legacy("kg01"), legacy("w02"))
            .map { AutoTry.lengthOf(it) == AutoTry.HairLength.LONG }
        // Category "Long"; "a long bob"; "longer" is not "long "; FRAME len 1.45; "wolf"; "man bun";
        // pigtails; a jaw-length bob.
        assertEquals(listOf(true, true, false, true, true, true, true, false), lengths)
    }

    @Test
    fun prefsFallBackAndCounterAndFamilyKeysFollowTheirRules() {
        assertEquals(AutoTry.Audience.YOUNG, AutoTry.Audience.fromPref("young"))
        // Matching is exact, so "Women" with a capital falls back to MEN, as null does.
        assertEquals(AutoTry.Audience.MEN, AutoTry.Audience.fromPref("Women"))
        assertEquals(AutoTry.Audience.MEN, AutoTry.Audience.fromPref(null))
        assertEquals(AutoTry.LengthFilter.SHORT, AutoTry.LengthFilter.fromPref("short"))
        // An unknown value such as "medium" means no filter.
        assertEquals(AutoTry.LengthFilter.ALL, AutoTry.LengthFilter.fromPref("medium"))
        assertEquals(AutoTry.LengthFilter.ALL, AutoTry.LengthFilter.fromPref(null))

        // With the default unit the cost is the count times 0.04: 3 styles give $0.12.
        assertEquals("Style 3 · ≈\$0.12 so far", AutoTry.counterText(3))
        // A negative count is clamped to zero.
        assertEquals("Style 0 · ≈\$0.00 so far", AutoTry.counterText(-2))
        // 2 × 0.039 = 0.078, shown to two places as $0.08.
        assertEquals("Style 2 · ≈\$0.08 so far", AutoTry.counterText(2, 0.039))

        // Gallery styles key on their category, trending ones on the shared trending category,
        // built-ins on their hair family.
        assertEquals("gallery:Long", AutoTry.familyKey(w(1)))
        val tm = TrendingCatalog.MEN[0]
        assertEquals("gallery:" + TrendingCatalog.CATEGORY, AutoTry.familyKey(HairSuggestion(tm.def, tm, 1)))
        assertEquals("legacy:buzz cut", AutoTry.familyKey(legacy("m05")))
    }

    @Test
    fun dealOrderDropsRepeatedPromptsAndSpreadsFamilies() {
        // w04 and kg04 are both "High Ponytail" with the same params: one prompt, dealt once.
        val dealt = AutoTryController.dealOrder(AutoTry.queue(AutoTry.Audience.MEN, "Oval")).map { it.id }
        // The men's Oval queue deals 43 items once the repeated prompt is dropped; the earlier of
        // the pair is the one kept.
        assertEquals(43, dealt.size)
        assertTrue("w04" in dealt && "kg04" !in dealt)
        // The same style twice, even at another percent, is dealt once.
        assertEquals(listOf("gw001"), AutoTryController.dealOrder(listOf(w(1), w(1).copy(percent = 50))).map { it.id })

        fun ids(vararg q: HairSuggestion) = AutoTryController.dealOrder(q.toList()).map { it.id }
        // gw001 and gw002 share a family, so gw016 is pulled in between them.
        assertEquals(listOf("gw001", "gw016", "gw002"), ids(w(1), w(2), w(16)))
        // With two styles in each of two families the order alternates between the families.
        assertEquals(listOf("gw001", "gw016", "gw002", "gw017"), ids(w(1), w(2), w(16), w(17)))
        assertEquals(listOf("gw001", "gw002", "gw003"), ids(w(1), w(2), w(3)))
    }

    @Test
    fun interleaveLongPullsLaterLongStylesIntoSlotsThreeAndSeven() {
        // Short and Bob styles alternate for ten places, then two Long-category styles.
        val shorts = listOf(16, 31, 17, 32, 18, 33, 19, 34, 20, 35).map { w(it) }
        val dealt = AutoTryController.dealOrder(shorts + w(1) + w(2)).map { it.id }
        // The two Long styles land at zero-based positions 3 and 7; the others keep their dealt
        // order around them.
        assertEquals(listOf("gw016", "gw031", "gw017", "gw001", "gw032", "gw018", "gw033", "gw002",
            "gw019", "gw034", "gw020", "gw035"), dealt)
        // Ten or fewer items are left as dealt.
        assertEquals(shorts.take(9).map { it.id } + "gw001", AutoTryController.dealOrder(shorts.take(9) + w(1)).map { it.id })
    }

    @Test
    fun controllerDealsTheIdeaFirstNumbersStepsAndRestarts() {
        val c = AutoTryController(listOf(w(1), w(2), w(16)), ideaPrompt = "IDEA")
        // The idea prompt adds one step to the three styles.
        assertEquals(4, c.size)
        val first = c.start()!!
        assertEquals(AutoTry.IDEA_ID, first.suggestion.id)
        assertEquals("IDEA", first.prompt)
        assertEquals(1, first.number)
        assertEquals("Style 1 · ≈\$0.04 so far", first.counterText)
        // Calls next() until it returns null, collecting every step after the idea.
        val rest = generateSequence { c.next() }.toList()
        assertEquals(listOf("gw001", "gw016", "gw002"), rest.map { it.suggestion.id })
        assertEquals(listOf(2, 3, 4), rest.map { it.number })
        assertEquals(AutoTry.promptFor(w(16)), rest[1].prompt)
        assertNull(c.next())
        // start() restarts from the idea, and next() then begins again with gw001.
        assertEquals(AutoTry.IDEA_ID, c.start()!!.suggestion.id)
        assertEquals("gw001", c.next()!!.suggestion.id)

        // unitUsd sets the per-style cost in the counter; with no idea, the first style is step 1.
        val plain = AutoTryController(listOf(w(16))).apply { unitUsd = 0.1 }
        val step = plain.start()!!
        assertEquals("gw016" to "Style 1 · ≈\$0.10 so far", step.suggestion.id to step.counterText)
        assertNull(plain.next())
    }
}
