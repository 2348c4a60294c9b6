package com.dravozo.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TryOnCatalogTest {

    @Test
    fun tierFollowsBestGoodAvoidAndDefaultsToOk() {
        val t = TryOnCatalog.tierOf(setOf("Oval"), setOf("Round"), setOf("Oblong"), "Oval")
        assertEquals(TryOnCatalog.Tier.BEST, t)
        assertEquals(TryOnCatalog.Tier.GOOD, TryOnCatalog.tierOf(setOf("Oval"), setOf("Round"), setOf("Oblong"), "Round"))
        assertEquals(TryOnCatalog.Tier.AVOID, TryOnCatalog.tierOf(setOf("Oval"), setOf("Round"), setOf("Oblong"), "Oblong"))
        assertEquals(TryOnCatalog.Tier.OK, TryOnCatalog.tierOf(setOf("Oval"), setOf("Round"), setOf("Oblong"), "Heart"))
    }

    @Test
    fun percentsFallInTheirTierBands() {
        val bands = mapOf(
            TryOnCatalog.Tier.BEST to 93..99, TryOnCatalog.Tier.GOOD to 80..92,
            TryOnCatalog.Tier.OK to 66..79, TryOnCatalog.Tier.AVOID to 40..65,
        )
        for (shape in TryOnCatalog.SHAPES) {
            for (g in TryOnCatalog.Group.values()) for (h in TryOnCatalog.hairStyles(g)) {
                val tier = TryOnCatalog.tierOf(h.best, h.good, h.avoid, shape)
                assertTrue(h.id, TryOnCatalog.hairPercent(h, shape) in bands.getValue(tier))
            }
            for (b in TryOnCatalog.BEARDS) {
                val tier = TryOnCatalog.tierOf(b.best, b.good, b.avoid, shape)
                assertTrue(b.id, TryOnCatalog.beardPercent(b, shape) in bands.getValue(tier))
            }
            for (m in TryOnCatalog.STACHES) {
                val tier = TryOnCatalog.tierOf(m.best, m.good, m.avoid, shape)
                assertTrue(m.id, TryOnCatalog.stachePercent(m, shape) in bands.getValue(tier))
            }
        }
    }

    @Test
    fun bestPicksAreTheEarliestHighestAndNeverNone() {
        for (shape in TryOnCatalog.SHAPES) {
            for (g in TryOnCatalog.Group.values()) {
                val styles = TryOnCatalog.hairStyles(g)
                val top = styles.maxOf { TryOnCatalog.hairPercent(it, shape) }
                assertEquals(styles.first { TryOnCatalog.hairPercent(it, shape) == top }, TryOnCatalog.bestHair(g, shape))
            }
            val beard = TryOnCatalog.bestBeard(shape)
            assertNotEquals("none", beard.id)
            assertEquals(TryOnCatalog.BEARDS.filter { it.id != "none" }.maxOf { TryOnCatalog.beardPercent(it, shape) },
                TryOnCatalog.beardPercent(beard, shape))
            assertNotEquals("none", TryOnCatalog.bestMustache(shape).id)
        }
    }

    @Test
    fun hairByIdFindsGalleryAndTrendingStyles() {
        assertEquals("gw120", TryOnCatalog.hairById("gw120")?.id)
        assertEquals("gk001", TryOnCatalog.hairById("gk001")?.id)
        assertEquals("tm01", TryOnCatalog.hairById("tm01")?.id)
        assertEquals(null, TryOnCatalog.hairById("nope"))
        assertEquals(120, GalleryCatalog.WOMEN.size)
        assertEquals(60, GalleryCatalog.KIDS.size)
    }
}
