package com.dravozo.app

/**
 * Every hair style as one catalogue list: the gender and age groups, the women's and
 * kids' galleries, and the trending styles.
 */
internal object AllHairProvider : () -> List<TryOnCatalog.HairStyleDef> {
    /**
     * Builds a new list on every call. Order follows this concatenation, and duplicate styles are
     * kept.
     */
    override fun invoke(): List<TryOnCatalog.HairStyleDef> =
        TryOnCatalog.MEN_HAIR + TryOnCatalog.WOMEN_HAIR +
        TryOnCatalog.TEEN_BOYS_HAIR + TryOnCatalog.TEEN_GIRLS_HAIR +
        TryOnCatalog.KIDS_BOYS_HAIR + TryOnCatalog.KIDS_GIRLS_HAIR +
        TryOnCatalog.WOMEN_GALLERY + TryOnCatalog.KIDS_GALLERY +
        TrendingCatalog.ALL_DEFS
}
