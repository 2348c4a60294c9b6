/*
 * Holds a fixed catalogue of reference style pictures in six lists, each entry pairing a stable id
 * with a display name and an asset path. It also holds id sets that split the men's, women's and
 * beard lists into short and long groups. Lookups match by exact id: seedById searches all six
 * lists in a fixed order, and isFacialHair checks only beards and mustaches. It fixes three folder
 * names, each with a file-name builder and checker keyed by a millisecond timestamp, plus two
 * parameterless prompt builders for moving hair or facial hair between images. Everything is
 * immutable and built when the object is first used, so no call order is needed.
 */
package com.dravozo.app

/**
 * Bundled library of reference hairstyles, beards and mustaches, plus trending
 * styles, used as the second image when restyling a photo.
 */
object StyleLibrary {

    /**
     * One catalogue entry. id is the key matched by seedById, isFacialHair and the short/long id
     * sets, and name is the label text. asset already includes the ASSET_DIR prefix, e.g.
     * "style_library/men_01.jpg". As a data class, two entries with the same three strings compare
     * equal, and every lookup here compares ids only.
     */
    data class SeedStyle(val id: String, val name: String, val asset: String)

    /**
     * Folder prefix shared by every bundled asset path. As a compile-time constant it expands
     * inside the templates below, so "$ASSET_DIR/beard_07.jpg" becomes
     * "style_library/beard_07.jpg", and renaming the folder needs only this value changed.
     * MINE_DIR, STAR_DIR and TRENDING_DIR are separate names that no bundled entry uses.
     */
    const val ASSET_DIR = "style_library"

    /**
     * 111 men's hair entries, lib_m01 to lib_m111. Ids below 100 are zero-padded to two digits and
     * those from 100 up have three. Each asset number repeats the id number, as in lib_m57 →
     * men_57.jpg. The short/long sets further down build many of these ids from number ranges, so
     * a new or renumbered id outside those ranges belongs to neither group until a set lists it.
     * Entries that show a beard still count as hair, not facial hair, for isFacialHair.
     */
    val MEN: List<SeedStyle> = listOf(
        SeedStyle("lib_m01", "Silver Swept-Back", "$ASSET_DIR/men_01.jpg"),
        SeedStyle("lib_m02", "Long Silver Waves", "$ASSET_DIR/men_02.jpg"),
        SeedStyle("lib_m03", "Salt & Pepper Pompadour", "$ASSET_DIR/men_03.jpg"),
        SeedStyle("lib_m04", "Silver Crop", "$ASSET_DIR/men_04.jpg"),
        SeedStyle("lib_m05", "Classic Silver & Beard", "$ASSET_DIR/men_05.jpg"),
        SeedStyle("lib_m06", "Long Dark Waves", "$ASSET_DIR/men_06.jpg"),
        SeedStyle("lib_m07", "Slicked-Back Dark", "$ASSET_DIR/men_07.jpg"),
        SeedStyle("lib_m08", "Silver Buzz", "$ASSET_DIR/men_08.jpg"),
        SeedStyle("lib_m09", "Wavy Side Part", "$ASSET_DIR/men_09.jpg"),
        SeedStyle("lib_m10", "White Neat Part", "$ASSET_DIR/men_10.jpg"),
        SeedStyle("lib_m11", "Curly Silver", "$ASSET_DIR/men_11.jpg"),
        SeedStyle("lib_m12", "Long Straight Black", "$ASSET_DIR/men_12.jpg"),
        SeedStyle("lib_m13", "Buzz Cut Classic", "$ASSET_DIR/men_13.jpg"),
        SeedStyle("lib_m14", "Crew Cut", "$ASSET_DIR/men_14.jpg"),
        SeedStyle("lib_m15", "Curly Top Fade", "$ASSET_DIR/men_15.jpg"),
        SeedStyle("lib_m16", "Caesar Cut", "$ASSET_DIR/men_16.jpg"),
        SeedStyle("lib_m17", "French Crop", "$ASSET_DIR/men_17.jpg"),
        SeedStyle("lib_m18", "Textured Crop", "$ASSET_DIR/men_18.jpg"),
        SeedStyle("lib_m19", "Neat Side Part", "$ASSET_DIR/men_19.jpg"),
        SeedStyle("lib_m20", "Mid Fade Crop", "$ASSET_DIR/men_20.jpg"),
        SeedStyle("lib_m21", "Low Taper Fade", "$ASSET_DIR/men_21.jpg"),
        SeedStyle("lib_m22", "Short Side Part", "$ASSET_DIR/men_22.jpg"),
        SeedStyle("lib_m23", "Short Quiff", "$ASSET_DIR/men_23.jpg"),
        SeedStyle("lib_m24", "Short Spiky", "$ASSET_DIR/men_24.jpg"),
        SeedStyle("lib_m25", "Salt & Pepper Crew", "$ASSET_DIR/men_25.jpg"),
        SeedStyle("lib_m26", "Short Silver Crop", "$ASSET_DIR/men_26.jpg"),
        SeedStyle("lib_m27", "Silver Buzz Fade", "$ASSET_DIR/men_27.jpg"),
        SeedStyle("lib_m28", "Short Grey Back & Sides", "$ASSET_DIR/men_28.jpg"),
        SeedStyle("lib_m29", "Short Curly Top", "$ASSET_DIR/men_29.jpg"),
        SeedStyle("lib_m30", "Short Afro Fade", "$ASSET_DIR/men_30.jpg"),
        SeedStyle("lib_m31", "Short Natural Curls", "$ASSET_DIR/men_31.jpg"),
        SeedStyle("lib_m32", "Short Dreadlock Crop", "$ASSET_DIR/men_32.jpg"),
        SeedStyle("lib_m33", "Military Crop", "$ASSET_DIR/men_33.jpg"),
        SeedStyle("lib_m34", "Short Messy Fringe", "$ASSET_DIR/men_34.jpg"),
        SeedStyle("lib_m35", "Tapered Short Waves", "$ASSET_DIR/men_35.jpg"),
        SeedStyle("lib_m36", "Buzz with Line-Up", "$ASSET_DIR/men_36.jpg"),
        SeedStyle("lib_m37", "Short Pompadour", "$ASSET_DIR/men_37.jpg"),
        SeedStyle("lib_m38", "Bald & Full Beard", "$ASSET_DIR/men_38.jpg"),
        SeedStyle("lib_m39", "Buzz & Full Beard", "$ASSET_DIR/men_39.jpg"),
        SeedStyle("lib_m40", "Crew & Grey Beard", "$ASSET_DIR/men_40.jpg"),
        SeedStyle("lib_m41", "Short Wavy Crop", "$ASSET_DIR/men_41.jpg"),
        SeedStyle("lib_m42", "Short Textured Fringe", "$ASSET_DIR/men_42.jpg"),
        SeedStyle("lib_m43", "Short Side Swept", "$ASSET_DIR/men_43.jpg"),
        SeedStyle("lib_m44", "Classic Back & Sides", "$ASSET_DIR/men_44.jpg"),
        SeedStyle("lib_m45", "Silver Crew", "$ASSET_DIR/men_45.jpg"),
        SeedStyle("lib_m46", "Short White Crop", "$ASSET_DIR/men_46.jpg"),
        SeedStyle("lib_m47", "Grey Textured Crop", "$ASSET_DIR/men_47.jpg"),
        SeedStyle("lib_m48", "Silver Side Part", "$ASSET_DIR/men_48.jpg"),
        SeedStyle("lib_m49", "Medium Wavy", "$ASSET_DIR/men_49.jpg"),
        SeedStyle("lib_m50", "Medium Layered", "$ASSET_DIR/men_50.jpg"),
        SeedStyle("lib_m51", "Shoulder-Length Straight", "$ASSET_DIR/men_51.jpg"),
        SeedStyle("lib_m52", "Long Wavy Brown", "$ASSET_DIR/men_52.jpg"),
        SeedStyle("lib_m53", "Ivy League Part", "$ASSET_DIR/men_53.jpg"),
        SeedStyle("lib_m54", "High & Tight", "$ASSET_DIR/men_54.jpg"),
        SeedStyle("lib_m55", "Tapered Afro", "$ASSET_DIR/men_55.jpg"),
        SeedStyle("lib_m56", "Silver Crop & Grey Beard", "$ASSET_DIR/men_56.jpg"),
        SeedStyle("lib_m57", "Swept-Top Undercut", "$ASSET_DIR/men_57.jpg"),
        SeedStyle("lib_m58", "Grey Wavy Taper", "$ASSET_DIR/men_58.jpg"),
        SeedStyle("lib_m59", "Faux Hawk Fade", "$ASSET_DIR/men_59.jpg"),
        SeedStyle("lib_m60", "Low Fade & Boxed Beard", "$ASSET_DIR/men_60.jpg"),
        SeedStyle("lib_m61", "Coily Taper & Beard", "$ASSET_DIR/men_61.jpg"),
        SeedStyle("lib_m62", "Silver French Crop", "$ASSET_DIR/men_62.jpg"),
        SeedStyle("lib_m63", "Buzz Line-Up Fade", "$ASSET_DIR/men_63.jpg"),
        SeedStyle("lib_m64", "Classic Grey Taper", "$ASSET_DIR/men_64.jpg"),
        SeedStyle("lib_m65", "Long Blond Straight", "$ASSET_DIR/men_65.jpg"),
        SeedStyle("lib_m66", "Long Black Flow", "$ASSET_DIR/men_66.jpg"),
        SeedStyle("lib_m67", "Ponytail & Full Beard", "$ASSET_DIR/men_67.jpg"),
        SeedStyle("lib_m68", "Shoulder-Length Curtain", "$ASSET_DIR/men_68.jpg"),
        SeedStyle("lib_m69", "Long Dreadlocks", "$ASSET_DIR/men_69.jpg"),
        SeedStyle("lib_m70", "Silver Shoulder Waves", "$ASSET_DIR/men_70.jpg"),
        SeedStyle("lib_m71", "Long Curly Chestnut", "$ASSET_DIR/men_71.jpg"),
        SeedStyle("lib_m72", "Man Bun & Beard", "$ASSET_DIR/men_72.jpg"),
        SeedStyle("lib_m73", "Long White Straight", "$ASSET_DIR/men_73.jpg"),
        SeedStyle("lib_m74", "Long Black Curls", "$ASSET_DIR/men_74.jpg"),
        SeedStyle("lib_m75", "Top Knot & Long Flow", "$ASSET_DIR/men_75.jpg"),
        SeedStyle("lib_m76", "Long Braids", "$ASSET_DIR/men_76.jpg"),
        SeedStyle("lib_m77", "Long Wavy Brunet", "$ASSET_DIR/men_77.jpg"),
        SeedStyle("lib_m78", "High Ponytail", "$ASSET_DIR/men_78.jpg"),
        SeedStyle("lib_m79", "Surfer Shag", "$ASSET_DIR/men_79.jpg"),
        SeedStyle("lib_m80", "Grey Wave Flow & Beard", "$ASSET_DIR/men_80.jpg"),
        SeedStyle("lib_m81", "Silver-Streak Waves", "$ASSET_DIR/men_81.jpg"),
        SeedStyle("lib_m82", "Long Locs", "$ASSET_DIR/men_82.jpg"),
        SeedStyle("lib_m83", "Long Auburn & Beard", "$ASSET_DIR/men_83.jpg"),
        SeedStyle("lib_m84", "Slicked-Back Long", "$ASSET_DIR/men_84.jpg"),
        SeedStyle("lib_m85", "Low Bun", "$ASSET_DIR/men_85.jpg"),
        SeedStyle("lib_m86", "Viking Braid & Beard", "$ASSET_DIR/men_86.jpg"),
        SeedStyle("lib_m87", "Voluminous Long Curls", "$ASSET_DIR/men_87.jpg"),
        SeedStyle("lib_m88", "Long Silver Mane", "$ASSET_DIR/men_88.jpg"),
        SeedStyle("lib_m89", "Grey-Flecked Dreadlocks", "$ASSET_DIR/men_89.jpg"),
        SeedStyle("lib_m90", "Centre-Part Flow", "$ASSET_DIR/men_90.jpg"),
        SeedStyle("lib_m91", "Single Braid", "$ASSET_DIR/men_91.jpg"),
        SeedStyle("lib_m92", "Long Waves & Fade", "$ASSET_DIR/men_92.jpg"),
        SeedStyle("lib_m93", "Long White & Mustache", "$ASSET_DIR/men_93.jpg"),
        SeedStyle("lib_m94", "Grey Ponytail", "$ASSET_DIR/men_94.jpg"),
        SeedStyle("lib_m95", "Long Chestnut Straight", "$ASSET_DIR/men_95.jpg"),
        SeedStyle("lib_m96", "Long Twists", "$ASSET_DIR/men_96.jpg"),
        SeedStyle("lib_m97", "Long Curls Flow", "$ASSET_DIR/men_97.jpg"),
        SeedStyle("lib_m98", "Silver Waves & Mustache", "$ASSET_DIR/men_98.jpg"),
        SeedStyle("lib_m99", "Half Ponytail Flow", "$ASSET_DIR/men_99.jpg"),
        SeedStyle("lib_m100", "Long Waves & Full Beard", "$ASSET_DIR/men_100.jpg"),
        SeedStyle("lib_m101", "Auburn Quiff", "$ASSET_DIR/men_101.jpg"),
        SeedStyle("lib_m102", "Silver Sweep & Grey Beard", "$ASSET_DIR/men_102.jpg"),
        SeedStyle("lib_m103", "Blonde Surfer Layers", "$ASSET_DIR/men_103.jpg"),
        SeedStyle("lib_m104", "Highlight Crop", "$ASSET_DIR/men_104.jpg"),
        SeedStyle("lib_m105", "Brunet Shag Layers", "$ASSET_DIR/men_105.jpg"),
        SeedStyle("lib_m106", "Tousled Wave Fringe", "$ASSET_DIR/men_106.jpg"),
        SeedStyle("lib_m107", "Pushed-Back Long Layers", "$ASSET_DIR/men_107.jpg"),
        SeedStyle("lib_m108", "Black Curtain Part", "$ASSET_DIR/men_108.jpg"),
        SeedStyle("lib_m109", "Classic Neat Cut", "$ASSET_DIR/men_109.jpg"),
        SeedStyle("lib_m110", "Black Texture & Beard", "$ASSET_DIR/men_110.jpg"),
        SeedStyle("lib_m111", "Medium Dark Curls", "$ASSET_DIR/men_111.jpg"),
    )

    /**
     * 109 women's hair entries, lib_w01 to lib_w109, numbered like MEN with the asset number
     * matching the id. Every id here is in exactly one of SHORT_WOMEN_IDS and LONG_WOMEN_IDS. An
     * added lib_w110 would be in neither until one of those sets names it.
     */
    val WOMEN: List<SeedStyle> = listOf(
        SeedStyle("lib_w01", "Long Black Waves", "$ASSET_DIR/women_01.jpg"),
        SeedStyle("lib_w02", "Blonde Balayage Layers", "$ASSET_DIR/women_02.jpg"),
        SeedStyle("lib_w03", "Short Pixie", "$ASSET_DIR/women_03.jpg"),
        SeedStyle("lib_w04", "Classic Brown Bob", "$ASSET_DIR/women_04.jpg"),
        SeedStyle("lib_w05", "Natural Curls", "$ASSET_DIR/women_05.jpg"),
        SeedStyle("lib_w06", "Auburn Long Straight", "$ASSET_DIR/women_06.jpg"),
        SeedStyle("lib_w07", "Long Silver Elegance", "$ASSET_DIR/women_07.jpg"),
        SeedStyle("lib_w08", "Sleek High Ponytail", "$ASSET_DIR/women_08.jpg"),
        SeedStyle("lib_w09", "Layered Brunette", "$ASSET_DIR/women_09.jpg"),
        SeedStyle("lib_w10", "Platinum Crop", "$ASSET_DIR/women_10.jpg"),
        SeedStyle("lib_w11", "Shoulder Curls", "$ASSET_DIR/women_11.jpg"),
        SeedStyle("lib_w12", "Honey Blonde Waves", "$ASSET_DIR/women_12.jpg"),
        SeedStyle("lib_w13", "Classic Pixie", "$ASSET_DIR/women_13.jpg"),
        SeedStyle("lib_w14", "Silver Pixie", "$ASSET_DIR/women_14.jpg"),
        SeedStyle("lib_w15", "Blonde Pixie", "$ASSET_DIR/women_15.jpg"),
        SeedStyle("lib_w16", "Dark Pixie Side Part", "$ASSET_DIR/women_16.jpg"),
        SeedStyle("lib_w17", "Blunt Bob", "$ASSET_DIR/women_17.jpg"),
        SeedStyle("lib_w18", "Layered Bob", "$ASSET_DIR/women_18.jpg"),
        SeedStyle("lib_w19", "French Bob", "$ASSET_DIR/women_19.jpg"),
        SeedStyle("lib_w20", "Wavy Bob", "$ASSET_DIR/women_20.jpg"),
        SeedStyle("lib_w21", "Curly Pixie", "$ASSET_DIR/women_21.jpg"),
        SeedStyle("lib_w22", "Undercut Pixie", "$ASSET_DIR/women_22.jpg"),
        SeedStyle("lib_w23", "Short Shag", "$ASSET_DIR/women_23.jpg"),
        SeedStyle("lib_w24", "Bob with Bangs", "$ASSET_DIR/women_24.jpg"),
        SeedStyle("lib_w25", "Asymmetrical Bob", "$ASSET_DIR/women_25.jpg"),
        SeedStyle("lib_w26", "Short Layers & Fringe", "$ASSET_DIR/women_26.jpg"),
        SeedStyle("lib_w27", "Buzz Cut", "$ASSET_DIR/women_27.jpg"),
        SeedStyle("lib_w28", "Tapered Natural Crop", "$ASSET_DIR/women_28.jpg"),
        SeedStyle("lib_w29", "Short Afro Curls", "$ASSET_DIR/women_29.jpg"),
        SeedStyle("lib_w30", "Grey Pixie Volume", "$ASSET_DIR/women_30.jpg"),
        SeedStyle("lib_w31", "Short Sleek Bob", "$ASSET_DIR/women_31.jpg"),
        SeedStyle("lib_w32", "Chin-Length Wave Bob", "$ASSET_DIR/women_32.jpg"),
        SeedStyle("lib_w33", "Short Curly Bob", "$ASSET_DIR/women_33.jpg"),
        SeedStyle("lib_w34", "Pixie Long Fringe", "$ASSET_DIR/women_34.jpg"),
        SeedStyle("lib_w35", "Silver Pixie Crop", "$ASSET_DIR/women_35.jpg"),
        SeedStyle("lib_w36", "Modern Bowl Crop", "$ASSET_DIR/women_36.jpg"),
        SeedStyle("lib_w37", "Short Feathered Layers", "$ASSET_DIR/women_37.jpg"),
        SeedStyle("lib_w38", "Ear-Length Bob", "$ASSET_DIR/women_38.jpg"),
        SeedStyle("lib_w39", "Short Wavy Layers", "$ASSET_DIR/women_39.jpg"),
        SeedStyle("lib_w40", "Curly Short Mop", "$ASSET_DIR/women_40.jpg"),
        SeedStyle("lib_w41", "Short Red Bob", "$ASSET_DIR/women_41.jpg"),
        SeedStyle("lib_w42", "Short Tousled Crop", "$ASSET_DIR/women_42.jpg"),
        SeedStyle("lib_w43", "Jaw-Length Straight Bob", "$ASSET_DIR/women_43.jpg"),
        SeedStyle("lib_w44", "Short Perm Curls", "$ASSET_DIR/women_44.jpg"),
        SeedStyle("lib_w45", "Silver Sleek Bob", "$ASSET_DIR/women_45.jpg"),
        SeedStyle("lib_w46", "Short Honey Layers", "$ASSET_DIR/women_46.jpg"),
        SeedStyle("lib_w47", "Short Chocolate Bob", "$ASSET_DIR/women_47.jpg"),
        SeedStyle("lib_w48", "Short Layered Crop", "$ASSET_DIR/women_48.jpg"),
        SeedStyle("lib_w49", "Medium Straight Layers", "$ASSET_DIR/women_49.jpg"),
        SeedStyle("lib_w50", "Long Layered Curls", "$ASSET_DIR/women_50.jpg"),
        SeedStyle("lib_w51", "Shoulder Wavy", "$ASSET_DIR/women_51.jpg"),
        SeedStyle("lib_w52", "Long Sleek Brunette", "$ASSET_DIR/women_52.jpg"),
        SeedStyle("lib_w53", "Sleek Pixie Fringe", "$ASSET_DIR/women_53.jpg"),
        SeedStyle("lib_w54", "White Pixie Volume", "$ASSET_DIR/women_54.jpg"),
        SeedStyle("lib_w55", "Natural Taper Crop", "$ASSET_DIR/women_55.jpg"),
        SeedStyle("lib_w56", "Blonde Undercut Pixie", "$ASSET_DIR/women_56.jpg"),
        SeedStyle("lib_w57", "Wavy Chin Bob", "$ASSET_DIR/women_57.jpg"),
        SeedStyle("lib_w58", "Curly Pixie Crop", "$ASSET_DIR/women_58.jpg"),
        SeedStyle("lib_w59", "Silver Layered Crop", "$ASSET_DIR/women_59.jpg"),
        SeedStyle("lib_w60", "Rounded Bob & Fringe", "$ASSET_DIR/women_60.jpg"),
        SeedStyle("lib_w61", "Faded Buzz Cut", "$ASSET_DIR/women_61.jpg"),
        SeedStyle("lib_w62", "Red Shag", "$ASSET_DIR/women_62.jpg"),
        SeedStyle("lib_w63", "Grey-Streak Layered Bob", "$ASSET_DIR/women_63.jpg"),
        SeedStyle("lib_w64", "Platinum Waist-Length", "$ASSET_DIR/women_64.jpg"),
        SeedStyle("lib_w65", "Thick Side Braid", "$ASSET_DIR/women_65.jpg"),
        SeedStyle("lib_w66", "Long Box Braids", "$ASSET_DIR/women_66.jpg"),
        SeedStyle("lib_w67", "Sleek Waist-Length Black", "$ASSET_DIR/women_67.jpg"),
        SeedStyle("lib_w68", "Long Caramel Waves", "$ASSET_DIR/women_68.jpg"),
        SeedStyle("lib_w69", "Long Copper Waves", "$ASSET_DIR/women_69.jpg"),
        SeedStyle("lib_w70", "Waist-Length Black Waves", "$ASSET_DIR/women_70.jpg"),
        SeedStyle("lib_w71", "Long Silver Straight", "$ASSET_DIR/women_71.jpg"),
        SeedStyle("lib_w72", "Long Voluminous Curls", "$ASSET_DIR/women_72.jpg"),
        SeedStyle("lib_w73", "Long Layers & Curtain Bangs", "$ASSET_DIR/women_73.jpg"),
        SeedStyle("lib_w74", "Honey Mermaid Waves", "$ASSET_DIR/women_74.jpg"),
        SeedStyle("lib_w75", "Grey-Streak Long Waves", "$ASSET_DIR/women_75.jpg"),
        SeedStyle("lib_w76", "High Ponytail Sleek", "$ASSET_DIR/women_76.jpg"),
        SeedStyle("lib_w77", "Long Auburn Waves", "$ASSET_DIR/women_77.jpg"),
        SeedStyle("lib_w78", "Ash Blonde Balayage", "$ASSET_DIR/women_78.jpg"),
        SeedStyle("lib_w79", "Long Rope Twists", "$ASSET_DIR/women_79.jpg"),
        SeedStyle("lib_w80", "Long White Waves", "$ASSET_DIR/women_80.jpg"),
        SeedStyle("lib_w81", "Long Glossy Waves", "$ASSET_DIR/women_81.jpg"),
        SeedStyle("lib_w82", "Long Full Curls", "$ASSET_DIR/women_82.jpg"),
        SeedStyle("lib_w83", "Long Silver Locs", "$ASSET_DIR/women_83.jpg"),
        SeedStyle("lib_w84", "Long Strawberry Straight", "$ASSET_DIR/women_84.jpg"),
        SeedStyle("lib_w85", "Silver-Streak Black Waves", "$ASSET_DIR/women_85.jpg"),
        SeedStyle("lib_w86", "Long Henna Waves", "$ASSET_DIR/women_86.jpg"),
        SeedStyle("lib_w87", "Twin Braids", "$ASSET_DIR/women_87.jpg"),
        SeedStyle("lib_w88", "Burgundy Box Braids", "$ASSET_DIR/women_88.jpg"),
        SeedStyle("lib_w89", "Face-Frame Highlights", "$ASSET_DIR/women_89.jpg"),
        SeedStyle("lib_w90", "Salt-Pepper Long Waves", "$ASSET_DIR/women_90.jpg"),
        SeedStyle("lib_w91", "Long Golden Straight", "$ASSET_DIR/women_91.jpg"),
        SeedStyle("lib_w92", "Fishtail Braid", "$ASSET_DIR/women_92.jpg"),
        SeedStyle("lib_w93", "Long Curly Brunet", "$ASSET_DIR/women_93.jpg"),
        SeedStyle("lib_w94", "Long Passion Twists", "$ASSET_DIR/women_94.jpg"),
        SeedStyle("lib_w95", "Long Auburn Straight", "$ASSET_DIR/women_95.jpg"),
        SeedStyle("lib_w96", "Long Ash Waves", "$ASSET_DIR/women_96.jpg"),
        SeedStyle("lib_w97", "Long White Silk", "$ASSET_DIR/women_97.jpg"),
        SeedStyle("lib_w98", "Caramel Highlight Waves", "$ASSET_DIR/women_98.jpg"),
        SeedStyle("lib_w99", "Side Ponytail Braid", "$ASSET_DIR/women_99.jpg"),
        SeedStyle("lib_w100", "Long Faux Locs", "$ASSET_DIR/women_100.jpg"),
        SeedStyle("lib_w101", "Layered Lob — Light Brown", "$ASSET_DIR/women_101.jpg"),
        SeedStyle("lib_w102", "Shoulder Bob & Bangs", "$ASSET_DIR/women_102.jpg"),
        SeedStyle("lib_w103", "Glamour Curls — Long Brown", "$ASSET_DIR/women_103.jpg"),
        SeedStyle("lib_w104", "Shag Layers — Jet Black", "$ASSET_DIR/women_104.jpg"),
        SeedStyle("lib_w105", "Sleek Bob & Fringe", "$ASSET_DIR/women_105.jpg"),
        SeedStyle("lib_w106", "Long Waves — Light Brown", "$ASSET_DIR/women_106.jpg"),
        SeedStyle("lib_w107", "Extra-Long Curtain Layers", "$ASSET_DIR/women_107.jpg"),
        SeedStyle("lib_w108", "Long Curls & Bangs", "$ASSET_DIR/women_108.jpg"),
        SeedStyle("lib_w109", "Centre-Part Layers — Dark Brown", "$ASSET_DIR/women_109.jpg"),
    )

    /**
     * 50 beard entries, lib_b01 to lib_b50, each with an asset named beard_NN.jpg. Membership here
     * or in MUSTACHES is what makes isFacialHair return true. Each id also falls in exactly one of
     * SHORT_BEARD_IDS and LONG_BEARD_IDS.
     */
    val BEARDS: List<SeedStyle> = listOf(
        SeedStyle("lib_b01", "Full Beard", "$ASSET_DIR/beard_01.jpg"),
        SeedStyle("lib_b02", "Short Boxed Beard", "$ASSET_DIR/beard_02.jpg"),
        SeedStyle("lib_b03", "Stubble Beard", "$ASSET_DIR/beard_03.jpg"),
        SeedStyle("lib_b04", "Goatee & Mustache", "$ASSET_DIR/beard_04.jpg"),
        SeedStyle("lib_b05", "Long Full Beard", "$ASSET_DIR/beard_05.jpg"),
        SeedStyle("lib_b06", "Full Grey Beard", "$ASSET_DIR/beard_06.jpg"),
        SeedStyle("lib_b07", "Ducktail Beard", "$ASSET_DIR/beard_07.jpg"),
        SeedStyle("lib_b08", "Balbo Beard", "$ASSET_DIR/beard_08.jpg"),
        SeedStyle("lib_b09", "Circle Beard", "$ASSET_DIR/beard_09.jpg"),
        SeedStyle("lib_b10", "Salt & Pepper Beard", "$ASSET_DIR/beard_10.jpg"),
        SeedStyle("lib_b11", "Lumberjack Beard", "$ASSET_DIR/beard_11.jpg"),
        SeedStyle("lib_b12", "Neat Trimmed Beard", "$ASSET_DIR/beard_12.jpg"),
        SeedStyle("lib_b13", "Short Full Brown", "$ASSET_DIR/beard_13.jpg"),
        SeedStyle("lib_b14", "Sharp-Lined Boxed", "$ASSET_DIR/beard_14.jpg"),
        SeedStyle("lib_b15", "Anchor Beard", "$ASSET_DIR/beard_15.jpg"),
        SeedStyle("lib_b16", "Goatee & Grey", "$ASSET_DIR/beard_16.jpg"),
        SeedStyle("lib_b17", "Edged Full Beard", "$ASSET_DIR/beard_17.jpg"),
        SeedStyle("lib_b18", "Salt & Pepper Stubble", "$ASSET_DIR/beard_18.jpg"),
        SeedStyle("lib_b19", "Light Stubble", "$ASSET_DIR/beard_19.jpg"),
        SeedStyle("lib_b20", "Chin Strap", "$ASSET_DIR/beard_20.jpg"),
        SeedStyle("lib_b21", "Corporate Trim", "$ASSET_DIR/beard_21.jpg"),
        SeedStyle("lib_b22", "Grey Goatee", "$ASSET_DIR/beard_22.jpg"),
        SeedStyle("lib_b23", "Grey-Fleck Short", "$ASSET_DIR/beard_23.jpg"),
        SeedStyle("lib_b24", "Short Ducktail Trim", "$ASSET_DIR/beard_24.jpg"),
        SeedStyle("lib_b25", "Rounded Chin Beard", "$ASSET_DIR/beard_25.jpg"),
        SeedStyle("lib_b26", "Sculpted High-Line", "$ASSET_DIR/beard_26.jpg"),
        SeedStyle("lib_b27", "Mustache & Short Beard", "$ASSET_DIR/beard_27.jpg"),
        SeedStyle("lib_b28", "Faded Beard", "$ASSET_DIR/beard_28.jpg"),
        SeedStyle("lib_b29", "Trimmed Red Beard", "$ASSET_DIR/beard_29.jpg"),
        SeedStyle("lib_b30", "Neat White Beard", "$ASSET_DIR/beard_30.jpg"),
        SeedStyle("lib_b31", "Chest-Length Straight", "$ASSET_DIR/beard_31.jpg"),
        SeedStyle("lib_b32", "Long Thick Black", "$ASSET_DIR/beard_32.jpg"),
        SeedStyle("lib_b33", "Long Flowing White", "$ASSET_DIR/beard_33.jpg"),
        SeedStyle("lib_b34", "Long Full Volume", "$ASSET_DIR/beard_34.jpg"),
        SeedStyle("lib_b35", "Long Wavy Dark", "$ASSET_DIR/beard_35.jpg"),
        SeedStyle("lib_b36", "Wizard Grey", "$ASSET_DIR/beard_36.jpg"),
        SeedStyle("lib_b37", "Long Scholar Goatee", "$ASSET_DIR/beard_37.jpg"),
        SeedStyle("lib_b38", "Long Dense Curls", "$ASSET_DIR/beard_38.jpg"),
        SeedStyle("lib_b39", "Long Full Grey", "$ASSET_DIR/beard_39.jpg"),
        SeedStyle("lib_b40", "Braided Beard", "$ASSET_DIR/beard_40.jpg"),
        SeedStyle("lib_b41", "Long Mid-Chest Black", "$ASSET_DIR/beard_41.jpg"),
        SeedStyle("lib_b42", "Salt-Pepper Long", "$ASSET_DIR/beard_42.jpg"),
        SeedStyle("lib_b43", "Long Rust Full", "$ASSET_DIR/beard_43.jpg"),
        SeedStyle("lib_b44", "Long Wispy White", "$ASSET_DIR/beard_44.jpg"),
        SeedStyle("lib_b45", "Long Ginger Full", "$ASSET_DIR/beard_45.jpg"),
        SeedStyle("lib_b46", "Long Rounded Black", "$ASSET_DIR/beard_46.jpg"),
        SeedStyle("lib_b47", "Extra-Long Streaked", "$ASSET_DIR/beard_47.jpg"),
        SeedStyle("lib_b48", "Long Grey Flow", "$ASSET_DIR/beard_48.jpg"),
        SeedStyle("lib_b49", "Forked Long Beard", "$ASSET_DIR/beard_49.jpg"),
        SeedStyle("lib_b50", "Extra-Long White", "$ASSET_DIR/beard_50.jpg"),
    )

    /**
     * 50 mustache entries, lib_s01 to lib_s50. They count as facial hair for isFacialHair, but no
     * short/long id set contains them, so a contains check on any of those sets is false for every
     * mustache id.
     */
    val MUSTACHES: List<SeedStyle> = listOf(
        SeedStyle("lib_s01", "Classic Chevron", "$ASSET_DIR/mustache_01.jpg"),
        SeedStyle("lib_s02", "Handlebar", "$ASSET_DIR/mustache_02.jpg"),
        SeedStyle("lib_s03", "Walrus", "$ASSET_DIR/mustache_03.jpg"),
        SeedStyle("lib_s04", "Horseshoe", "$ASSET_DIR/mustache_04.jpg"),
        SeedStyle("lib_s05", "Pencil", "$ASSET_DIR/mustache_05.jpg"),
        SeedStyle("lib_s06", "Painter's Brush", "$ASSET_DIR/mustache_06.jpg"),
        SeedStyle("lib_s07", "Grey Chevron", "$ASSET_DIR/mustache_07.jpg"),
        SeedStyle("lib_s08", "Curly Handlebar", "$ASSET_DIR/mustache_08.jpg"),
        SeedStyle("lib_s09", "Mustache & Soul Patch", "$ASSET_DIR/mustache_09.jpg"),
        SeedStyle("lib_s10", "Natural Full Mustache", "$ASSET_DIR/mustache_10.jpg"),
        SeedStyle("lib_s11", "English Mustache", "$ASSET_DIR/mustache_11.jpg"),
        SeedStyle("lib_s12", "Salt & Pepper Mustache", "$ASSET_DIR/mustache_12.jpg"),
        SeedStyle("lib_s13", "Dark Chevron", "$ASSET_DIR/mustache_13.jpg"),
        SeedStyle("lib_s14", "Curled Handlebar", "$ASSET_DIR/mustache_14.jpg"),
        SeedStyle("lib_s15", "Grey Walrus", "$ASSET_DIR/mustache_15.jpg"),
        SeedStyle("lib_s16", "Pencil Line", "$ASSET_DIR/mustache_16.jpg"),
        SeedStyle("lib_s17", "Thick Chevron", "$ASSET_DIR/mustache_17.jpg"),
        SeedStyle("lib_s18", "Upturned Tips", "$ASSET_DIR/mustache_18.jpg"),
        SeedStyle("lib_s19", "Fu Manchu", "$ASSET_DIR/mustache_19.jpg"),
        SeedStyle("lib_s20", "White Walrus Flow", "$ASSET_DIR/mustache_20.jpg"),
        SeedStyle("lib_s21", "Full Horseshoe", "$ASSET_DIR/mustache_21.jpg"),
        SeedStyle("lib_s22", "Thick Painter's Brush", "$ASSET_DIR/mustache_22.jpg"),
        SeedStyle("lib_s23", "English Grey", "$ASSET_DIR/mustache_23.jpg"),
        SeedStyle("lib_s24", "Natural Thin", "$ASSET_DIR/mustache_24.jpg"),
        SeedStyle("lib_s25", "Hungarian Sweep", "$ASSET_DIR/mustache_25.jpg"),
        SeedStyle("lib_s26", "Straight Thin", "$ASSET_DIR/mustache_26.jpg"),
        SeedStyle("lib_s27", "Natural Brown", "$ASSET_DIR/mustache_27.jpg"),
        SeedStyle("lib_s28", "Silver Chevron", "$ASSET_DIR/mustache_28.jpg"),
        SeedStyle("lib_s29", "Black Walrus", "$ASSET_DIR/mustache_29.jpg"),
        SeedStyle("lib_s30", "Black Horseshoe", "$ASSET_DIR/mustache_30.jpg"),
        SeedStyle("lib_s31", "Faint Pencil", "$ASSET_DIR/mustache_31.jpg"),
        SeedStyle("lib_s32", "White Handlebar", "$ASSET_DIR/mustache_32.jpg"),
        SeedStyle("lib_s33", "Copper Chevron", "$ASSET_DIR/mustache_33.jpg"),
        SeedStyle("lib_s34", "Grey Horseshoe", "$ASSET_DIR/mustache_34.jpg"),
        SeedStyle("lib_s35", "White Walrus", "$ASSET_DIR/mustache_35.jpg"),
        SeedStyle("lib_s36", "Bushy Grey-Fleck", "$ASSET_DIR/mustache_36.jpg"),
        SeedStyle("lib_s37", "Grand Handlebar", "$ASSET_DIR/mustache_37.jpg"),
        SeedStyle("lib_s38", "Blonde Natural", "$ASSET_DIR/mustache_38.jpg"),
        SeedStyle("lib_s39", "Thin & Soul Patch", "$ASSET_DIR/mustache_39.jpg"),
        SeedStyle("lib_s40", "Bold Chevron", "$ASSET_DIR/mustache_40.jpg"),
        SeedStyle("lib_s41", "Brush Brown-Grey", "$ASSET_DIR/mustache_41.jpg"),
        SeedStyle("lib_s42", "White Chevron", "$ASSET_DIR/mustache_42.jpg"),
        SeedStyle("lib_s43", "Faint Thin", "$ASSET_DIR/mustache_43.jpg"),
        SeedStyle("lib_s44", "Dark Walrus", "$ASSET_DIR/mustache_44.jpg"),
        SeedStyle("lib_s45", "Lampshade", "$ASSET_DIR/mustache_45.jpg"),
        SeedStyle("lib_s46", "Ginger Handlebar", "$ASSET_DIR/mustache_46.jpg"),
        SeedStyle("lib_s47", "Pyramid", "$ASSET_DIR/mustache_47.jpg"),
        SeedStyle("lib_s48", "Sandy Natural", "$ASSET_DIR/mustache_48.jpg"),
        SeedStyle("lib_s49", "Bushy Chevron", "$ASSET_DIR/mustache_49.jpg"),
        SeedStyle("lib_s50", "Classic Handlebar", "$ASSET_DIR/mustache_50.jpg"),
    )

    /**
     * 25 trending men's entries, lib_tm01 to lib_tm25. The "lib_tm" prefix keeps them apart from
     * MEN, since "lib_tm05" can never equal any "lib_mNN". They are reachable through seedById but
     * belong to no short/long set and are not facial hair. Their asset names start with
     * "trending_men_", which isTrendingFileName does not accept.
     */
    val TRENDING_MEN: List<SeedStyle> = listOf(
        SeedStyle("lib_tm01", "Textured Fringe Crop", "$ASSET_DIR/trending_men_01.jpg"),
        SeedStyle("lib_tm02", "Curtain Fringe", "$ASSET_DIR/trending_men_02.jpg"),
        SeedStyle("lib_tm03", "Modern Mullet", "$ASSET_DIR/trending_men_03.jpg"),
        SeedStyle("lib_tm04", "Slick Back", "$ASSET_DIR/trending_men_04.jpg"),
        SeedStyle("lib_tm05", "Middle-Part Flow", "$ASSET_DIR/trending_men_05.jpg"),
        SeedStyle("lib_tm06", "Taper Fade Waves", "$ASSET_DIR/trending_men_06.jpg"),
        SeedStyle("lib_tm07", "Messy Fringe", "$ASSET_DIR/trending_men_07.jpg"),
        SeedStyle("lib_tm08", "Two-Block Cut", "$ASSET_DIR/trending_men_08.jpg"),
        SeedStyle("lib_tm09", "Buzz & Line-Up", "$ASSET_DIR/trending_men_09.jpg"),
        SeedStyle("lib_tm10", "Textured Wolf Cut", "$ASSET_DIR/trending_men_10.jpg"),
        SeedStyle("lib_tm11", "Curly Mop Top", "$ASSET_DIR/trending_men_11.jpg"),
        SeedStyle("lib_tm12", "Burst Fade Hawk", "$ASSET_DIR/trending_men_12.jpg"),
        SeedStyle("lib_tm13", "Modern Pompadour", "$ASSET_DIR/trending_men_13.jpg"),
        SeedStyle("lib_tm14", "Wet-Look Slick Back", "$ASSET_DIR/trending_men_14.jpg"),
        SeedStyle("lib_tm15", "Short Twists Taper", "$ASSET_DIR/trending_men_15.jpg"),
        SeedStyle("lib_tm16", "Drop Fade Fringe", "$ASSET_DIR/trending_men_16.jpg"),
        SeedStyle("lib_tm17", "Comma Hair", "$ASSET_DIR/trending_men_17.jpg"),
        SeedStyle("lib_tm18", "Grey Flow", "$ASSET_DIR/trending_men_18.jpg"),
        SeedStyle("lib_tm19", "Curly Fringe Taper", "$ASSET_DIR/trending_men_19.jpg"),
        SeedStyle("lib_tm20", "High-Top Fade", "$ASSET_DIR/trending_men_20.jpg"),
        SeedStyle("lib_tm21", "Side-Part Quiff", "$ASSET_DIR/trending_men_21.jpg"),
        SeedStyle("lib_tm22", "Broccoli Cut", "$ASSET_DIR/trending_men_22.jpg"),
        SeedStyle("lib_tm23", "Salt-Pepper Side Part", "$ASSET_DIR/trending_men_23.jpg"),
        SeedStyle("lib_tm24", "Leaf Cut", "$ASSET_DIR/trending_men_24.jpg"),
        SeedStyle("lib_tm25", "Temple Fade Texture", "$ASSET_DIR/trending_men_25.jpg"),
    )

    /**
     * 25 trending women's entries, lib_tw01 to lib_tw25, with assets named trending_women_NN.jpg.
     * They come last in seedById's search order and, like TRENDING_MEN, sit outside every
     * short/long set.
     */
    val TRENDING_WOMEN: List<SeedStyle> = listOf(
        SeedStyle("lib_tw01", "Wolf Cut", "$ASSET_DIR/trending_women_01.jpg"),
        SeedStyle("lib_tw02", "Butterfly Layers", "$ASSET_DIR/trending_women_02.jpg"),
        SeedStyle("lib_tw03", "Curtain-Bangs Bob", "$ASSET_DIR/trending_women_03.jpg"),
        SeedStyle("lib_tw04", "Shaggy Layers", "$ASSET_DIR/trending_women_04.jpg"),
        SeedStyle("lib_tw05", "Glass-Hair Bob", "$ASSET_DIR/trending_women_05.jpg"),
        SeedStyle("lib_tw06", "Old-Money Blowout", "$ASSET_DIR/trending_women_06.jpg"),
        SeedStyle("lib_tw07", "Long Curtain Layers", "$ASSET_DIR/trending_women_07.jpg"),
        SeedStyle("lib_tw08", "Wispy Bangs Cut", "$ASSET_DIR/trending_women_08.jpg"),
        SeedStyle("lib_tw09", "French Bob & Fringe", "$ASSET_DIR/trending_women_09.jpg"),
        SeedStyle("lib_tw10", "Birkin Bangs", "$ASSET_DIR/trending_women_10.jpg"),
        SeedStyle("lib_tw11", "Bottleneck Bangs", "$ASSET_DIR/trending_women_11.jpg"),
        SeedStyle("lib_tw12", "Hime Cut", "$ASSET_DIR/trending_women_12.jpg"),
        SeedStyle("lib_tw13", "Mermaid Waves", "$ASSET_DIR/trending_women_13.jpg"),
        SeedStyle("lib_tw14", "Copper Cowgirl", "$ASSET_DIR/trending_women_14.jpg"),
        SeedStyle("lib_tw15", "Cherry Cola Layers", "$ASSET_DIR/trending_women_15.jpg"),
        SeedStyle("lib_tw16", "Goddess Braids", "$ASSET_DIR/trending_women_16.jpg"),
        SeedStyle("lib_tw17", "Scandi Blonde Frame", "$ASSET_DIR/trending_women_17.jpg"),
        SeedStyle("lib_tw18", "Brunette Blowout", "$ASSET_DIR/trending_women_18.jpg"),
        SeedStyle("lib_tw19", "See-Through Bangs", "$ASSET_DIR/trending_women_19.jpg"),
        SeedStyle("lib_tw20", "Side-Part Glamour Waves", "$ASSET_DIR/trending_women_20.jpg"),
        SeedStyle("lib_tw21", "Silver Siren Waves", "$ASSET_DIR/trending_women_21.jpg"),
        SeedStyle("lib_tw22", "Sleek Low Ponytail", "$ASSET_DIR/trending_women_22.jpg"),
        SeedStyle("lib_tw23", "Jellyfish Cut", "$ASSET_DIR/trending_women_23.jpg"),
        SeedStyle("lib_tw24", "Shaggy Wolf Mullet", "$ASSET_DIR/trending_women_24.jpg"),
        SeedStyle("lib_tw25", "Ribbon Highlights", "$ASSET_DIR/trending_women_25.jpg"),
    )

    /**
     * Men's hair ids in the short group, 54 in all: lib_m04 and lib_m08, the ranges 13..48 (36
     * ids) and 53..64 (12 ids), and four ids above 100. A Set plus a list yields a Set.
     * padStart(2, '0') leaves 13 as "13" and only adds a zero below 10, so a range such as 5..9
     * would give "lib_m05" rather than "lib_m5", and values of 100 and up pass unchanged.
     */
    val SHORT_MEN_IDS = setOf("lib_m04", "lib_m08") +
        (13..48).map { "lib_m" + it.toString().padStart(2, '0') } +
        (53..64).map { "lib_m" + it.toString().padStart(2, '0') } +
        setOf("lib_m101", "lib_m104", "lib_m109", "lib_m110")

    /**
     * Complement of SHORT_MEN_IDS within MEN, 57 in all: ten ids from 01..12, the ranges 49..52
     * (4) and 65..100 (36), and seven ids from 101..111. Checked number by number, 54 + 57 = 111
     * with no id in both sets, so every men's entry is in exactly one length group. The range
     * stops at 100, giving "lib_m100" with no padding, which matches the three-digit id in MEN.
     */
    val LONG_MEN_IDS = setOf(
        "lib_m01", "lib_m02", "lib_m03", "lib_m05", "lib_m06", "lib_m07", "lib_m09", "lib_m10", "lib_m11", "lib_m12"
    ) + (49..52).map { "lib_m" + it.toString().padStart(2, '0') } +
        (65..100).map { "lib_m" + it.toString().padStart(2, '0') } +
        setOf("lib_m102", "lib_m103", "lib_m105", "lib_m106", "lib_m107", "lib_m108", "lib_m111")

    /**
     * Women's hair ids in the short group, 54 in all: lib_w03, lib_w04 and lib_w10, the ranges
     * 13..48 (36) and 53..63 (11), and lib_w101, 102, 104 and 105. The second range ends at 63 and
     * the long set's range starts at 64, so the two meet with no gap or overlap.
     */
    val SHORT_WOMEN_IDS = setOf("lib_w03", "lib_w04", "lib_w10") +
        (13..48).map { "lib_w" + it.toString().padStart(2, '0') } +
        (53..63).map { "lib_w" + it.toString().padStart(2, '0') } +
        setOf("lib_w101", "lib_w102", "lib_w104", "lib_w105")

    /**
     * Long women's hair ids, 55 in all: nine from 01..12, the ranges 49..52 (4) and 64..100 (37),
     * and five from 103..109. With the 54 short ids this accounts for all 109 WOMEN entries, each
     * in exactly one set. An id in neither set gives false for both checks.
     */
    val LONG_WOMEN_IDS = setOf(
        "lib_w01", "lib_w02", "lib_w05", "lib_w06", "lib_w07", "lib_w08", "lib_w09", "lib_w11", "lib_w12"
    ) + (49..52).map { "lib_w" + it.toString().padStart(2, '0') } +
        (64..100).map { "lib_w" + it.toString().padStart(2, '0') } +
        setOf("lib_w103", "lib_w106", "lib_w107", "lib_w108", "lib_w109")

    /**
     * Short beards: seven hand-picked ids from 01..12 plus the range 13..30 (18 ids), 25 in all.
     */
    val SHORT_BEARD_IDS = setOf("lib_b02", "lib_b03", "lib_b04", "lib_b08", "lib_b09", "lib_b10", "lib_b12") +
        (13..30).map { "lib_b" + it.toString().padStart(2, '0') }

    /**
     * Long beards: lib_b01, b05, b06, b07 and b11 plus the range 31..50 (20 ids), 25 in all. The
     * hand-picked ids of the two beard sets cover 01..12 exactly once between them, so the 50
     * BEARDS ids split 25 and 25 with no overlap.
     */
    val LONG_BEARD_IDS = setOf("lib_b01", "lib_b05", "lib_b06", "lib_b07", "lib_b11") +
        (31..50).map { "lib_b" + it.toString().padStart(2, '0') }

    /**
     * True only when the id is found in BEARDS or MUSTACHES, using a linear scan of each, and ||
     * skips the mustache scan once a beard matches. Hair, trending and unknown ids give false. For
     * example, "lib_b07" and "lib_s19" are true, but "lib_m38" is false although its name mentions
     * a full beard. Matching is exact and case-sensitive, so "LIB_B07" is false.
     */
    fun isFacialHair(id: String) = BEARDS.any { it.id == id } || MUSTACHES.any { it.id == id }

    /**
     * Returns the entry for an id from any of the six lists, or null when none matches, e.g. for a
     * name built by mineFileName. The + chain builds a new combined list of 370 entries on every
     * call. firstOrNull stops at the first hit, searching MEN, WOMEN, BEARDS, MUSTACHES,
     * TRENDING_MEN, then TRENDING_WOMEN. Since each list has its own id prefix, that order would
     * only decide the result if a duplicate id were added.
     */
    fun seedById(id: String): SeedStyle? =
        (MEN + WOMEN + BEARDS + MUSTACHES + TRENDING_MEN + TRENDING_WOMEN).firstOrNull { it.id == id }

    /**
     * Folder name paired with mineFileName and isMineFileName. Unlike ASSET_DIR, no bundled entry
     * refers to it.
     */
    const val MINE_DIR = "style_library_mine"

    /**
     * Builds a file name from a millisecond timestamp: 42 gives "mine_42.jpg". The same timestamp
     * always yields the same name, so distinct names need distinct timestamps. Every result passes
     * isMineFileName.
     */
    fun mineFileName(timestampMs: Long) = "mine_$timestampMs.jpg"

    /**
     * Tests the prefix and suffix only: "mine_42.jpg" passes, while "mine_42.JPG" and
     * "star_42.jpg" fail, and the text between the two parts is not checked. Because "mine_",
     * "star_" and "trend_" differ in their first character, a name can satisfy at most one of the
     * three checks.
     */
    fun isMineFileName(name: String) = name.startsWith("mine_") && name.endsWith(".jpg")

    /**
     * Folder name for the second run-time collection, paired with starFileName and isStarFileName
     * in the same way as MINE_DIR.
     */
    const val STAR_DIR = "style_library_star"

    /**
     * Same scheme as mineFileName with the "star_" prefix: 42 gives "star_42.jpg".
     */
    fun starFileName(timestampMs: Long) = "star_$timestampMs.jpg"

    /**
     * Prefix and suffix test for starFileName output. It is case-sensitive, so "Star_42.jpg"
     * fails, and a mine_ or trend_ name never matches.
     */
    fun isStarFileName(name: String) = name.startsWith("star_") && name.endsWith(".jpg")

    /**
     * Folder name for run-time trending files. It is separate from the bundled TRENDING_MEN and
     * TRENDING_WOMEN assets, whose paths sit under ASSET_DIR.
     */
    const val TRENDING_DIR = "style_library_trending"

    /**
     * Uses the short prefix "trend_", so 42 gives "trend_42.jpg" and never a name starting with
     * "trending_".
     */
    fun trendingFileName(timestampMs: Long) = "trend_$timestampMs.jpg"

    /**
     * Accepts only names that begin with "trend_" and end with ".jpg". A bundled name such as
     * "trending_men_01.jpg" fails because its sixth character is 'i', not '_'. This test therefore
     * never mistakes a bundled trending asset for a run-time trending file.
     */
    fun isTrendingFileName(name: String) = name.startsWith("trend_") && name.endsWith(".jpg")

    /**
     * Fixed note text tied to the star collection. Its wording says the photos come from the user,
     * which fits the fact that no bundled list refers to STAR_DIR.
     */
    const val STAR_NOTE = "Add photos of any styles you love — photos are added by you."

    /** Price in US dollars of one image generation. */
    const val NANO_PRICE_USD = 0.039


    /**
     * Returns the same fixed instruction on every call, joined from literal pieces. Each piece
     * ends with a space, and removing one would run two words together. The text assumes two
     * images in order: the first is the subject to keep, the second the source of the facial hair,
     * so swapping them reverses the roles the text assigns. It lists the hairstyle among the
     * features to keep, the mirror of styleLibraryPrompt, which keeps facial hair.
     */
    fun facialHairPrompt(): String =
        "Give the person in the first image exactly the facial hair worn by " +
        "the person in the second image — match its style, length, colour, " +
        "shape and coverage as closely as possible. Take ONLY the facial hair " +
        "from the second image — do not copy the second person's face, " +
        "identity or age. The person in the first image remains the exact " +
        "same person at the exact same age — not younger, not older — with " +
        "the identical face, facial features, wrinkles and lines, skin " +
        "tone and hairstyle, and the same clothing, background and framing. " +
        "Only the facial hair changes. Photorealistic, natural lighting."

    /**
     * Hair counterpart of facialHairPrompt, with the same two-image order and structure. It copies
     * cut, length, colour, texture, volume, parting and styling from the second image. It keeps
     * the first person's face, age, facial hair, clothing, background and framing. It takes no
     * arguments, so the text is identical whichever catalogue entry is used, and the style itself
     * comes only from the images.
     */
    fun styleLibraryPrompt(): String =
        "Give the person in the first image exactly the hairstyle worn by the " +
        "person in the second image — match its cut, length, colour, texture, " +
        "volume, parting and styling as closely as possible. Take ONLY the " +
        "hairstyle from the second image — do not copy the second person's " +
        "face, identity or age. The person in the first image remains the " +
        "exact same person at the exact same age — not younger, not older — " +
        "with the identical face, facial features, wrinkles and lines, skin " +
        "tone and facial hair, and the same clothing, background and " +
        "framing. Only the hair changes. Photorealistic, natural lighting."
}
