/*
 * Holds a fixed, read-only catalog of clothing outfits, grouped into three audience sections and
 * then into named categories, each outfit pairing a short title with a longer descriptive phrase.
 * The three section lists are built once, when the object is first touched, by calling the private
 * cat helper once per category, which turns name-to-fragment pairs into Outfit values in the order
 * they are written. Callers pick a Section, and categories maps it to the matching list.
 * allOutfits and outfitByName both start from that list and flatten every category's outfits, so
 * category order and in-category order decide the result. No state changes after initialization,
 * so the calls can be made in any order.
 */
package com.dravozo.app

/**
 * In-memory catalog of wardrobe sections, categories and outfits.
 *
 * Each outfit has a human-readable [Outfit.name] and a short English
 * [Outfit.fragment] describing the clothing.
 */
object WardrobeCatalog {

    /**
     * Selects which of the three category lists the lookup functions read. label is free display
     * text that no shown code reads back; the constant itself, not the label, is the key used by
     * categories. Adding a constant makes the when in categories fail to compile until a matching
     * branch is added, because that when is an exhaustive expression with no else. The declared
     * order WOMEN, MEN, YOUNG is the order of Section.values() and of each constant's ordinal, so
     * reordering the constants changes any code that iterates or stores ordinals.
     */
    enum class Section(val label: String) {
        /**
         * Paired with the WOMEN list, which holds eleven categories of ten or twelve outfits each,
         * so code must not assume a fixed category size.
         */
        WOMEN("Women"),
        /**
         * Paired with the MEN list, whose categories hold ten, twelve or fourteen outfits; several
         * category names such as Casual and Office also appear under WOMEN, so a category name
         * alone does not identify a section.
         */
        MEN("Men"),
        /**
         * Paired with the YOUNG list of four ten-outfit categories. The label contains an
         * ampersand and spaces, so it differs from the constant name and cannot be turned back
         * into the constant with valueOf; use the constant or compare labels directly.
         */
        YOUNG("Young & Teens")
    }

    /**
     * One outfit entry. name is the short title that outfitByName matches exactly and
     * case-sensitively, and fragment is the longer clothing description, which starts with an
     * article or noun phrase so it can be placed inside a larger sentence. Because it is a data
     * class, two Outfit values are equal when both strings match, even if they come from different
     * categories or sections, and copy can derive a variant without touching the catalog. Titles
     * are only looked up within one section, so the same title in two sections does not clash.
     */
    data class Outfit(val name: String, val fragment: String)
    /**
     * One named group of outfits inside a section. name is the plain category title, while
     * chipLabel is the same title with a leading emoji. For example, the Pakistani category has
     * chipLabel "🇵🇰 Pakistani". outfits keeps the order in which the pairs were passed to cat.
     * That order carries through to allOutfits and decides which entry outfitByName returns first.
     * Data-class equality compares all three fields, including the full outfit list, so comparing
     * two categories walks every outfit they hold.
     */
    data class Category(val name: String, val chipLabel: String, val outfits: List<Outfit>)

    /**
     * Builds a Category from a title, an emoji label and any number of title-to-description pairs
     * written with the infix to. Each pair's first value becomes Outfit.name and its second
     * becomes Outfit.fragment. map keeps argument order and produces a new list, so the vararg
     * array is not shared with the Category. Passing no pairs yields a category with an empty
     * outfit list. In that case allOutfits adds nothing for it and outfitByName simply skips it.
     * Duplicate titles are kept as separate entries, and only the first can be reached by name.
     */
    private fun cat(name: String, chip: String, vararg outfits: Pair<String, String>): Category =
        Category(name, chip, outfits.map { Outfit(it.first, it.second) })

    /** Wholesome, age-appropriate portrait phrase for the young section. */
    const val YOUNG_WHOLESOME = "wholesome, age-appropriate portrait of a fully clothed young person, family-photo style"

    // ─────────────────────────────────────────────────────────────────────────
    // WOMEN — 130 outfits across 11 categories
    // ─────────────────────────────────────────────────────────────────────────
    val WOMEN: List<Category> = listOf(
        cat(
            "Pakistani", "🇵🇰 Pakistani",
            "Emerald Shalwar Kameez" to "an emerald green shalwar kameez in soft lawn cotton with delicate gold embroidery at the neckline, with a matching dupatta draped over one shoulder",
            "Rose Pink Kameez Set" to "a rose pink shalwar kameez in breathable cotton with white thread embroidery and a flowing chiffon dupatta",
            "Ivory Anarkali" to "an ivory white Anarkali frock in flowing georgette with a fitted bodice, flared skirt and silver sequin details",
            "Maroon Velvet Kameez" to "a deep maroon velvet kameez with gold zardozi embroidery, worn with a straight trouser and a net dupatta",
            "Teal Gharara Set" to "a teal gharara set in silk — a short embroidered kameez with wide flared gharara trousers and a contrasting dupatta",
            "Mustard Kurta Pajama" to "a mustard yellow kurta in khaddar cotton with wooden buttons, worn with a white shalwar",
            "Scarlet Lehenga Choli" to "a scarlet red lehenga choli in raw silk with heavy gold embroidery and a sheer net dupatta",
            "Pastel Mint Kameez" to "a pastel mint shalwar kameez in chiffon with pearl buttons and lace-trimmed sleeves",
            "Navy Block-Print Kurta" to "a navy blue block-printed kurta in handloom cotton with white shalwar trousers",
            "Peach Angharka" to "a peach angharka-style kameez in organza with a wrapped tie bodice and an embroidered hem",
            "Purple Silk Ensemble" to "a royal purple silk kameez with a Banarasi woven dupatta in gold and purple",
            "White Chikankari Kurta" to "a white chikankari hand-embroidered kurta in fine cotton with a white shalwar",
        ),
        cat(
            "Indian", "🇮🇳 Indian",
            "Crimson Silk Saree" to "a crimson red silk saree with a wide gold zari border, draped traditionally with a matching blouse",
            "Banarasi Bridal Saree" to "a deep red Banarasi silk saree woven with gold brocade motifs, draped with the pallu over the shoulder",
            "Emerald Kanjeevaram" to "an emerald green Kanjeevaram silk saree with a temple gold border and a contrast blouse",
            "Sunshine Cotton Saree" to "a sunshine yellow handloom cotton saree with a simple woven border and a plain blouse",
            "Peacock Blue Lehenga" to "a peacock blue lehenga in net and silk with silver sequin embroidery and a cropped choli blouse",
            "Blush Pink Salwar Suit" to "a blush pink salwar suit in georgette with floral thread embroidery and a soft dupatta",
            "Royal Bandhani Saree" to "a royal blue Bandhani tie-dye saree in chiffon with mirror-work edges and a contrast blouse",
            "Golden Tissue Saree" to "a shimmering golden tissue silk saree with a delicate zari edge and a sleeveless blouse",
            "Mint Anarkali Suit" to "a mint green Anarkali suit in layered net with a jewelled neckline and churidar trousers",
            "Marigold Haldi Lehenga" to "a marigold yellow lehenga in raw silk with gota-patti trim and a short embroidered choli",
            "Ivory Chikankari Saree" to "an ivory white Chikankari embroidered saree in georgette with a pearl-edged border",
            "Plum Velvet Lehenga" to "a plum velvet lehenga with antique gold embroidery and a sheer dupatta",
        ),
        cat(
            "Bridal & Wedding", "💍 Bridal & Wedding",
            "Classic White Gown" to "a classic white wedding gown in satin with a sweetheart neckline, fitted bodice and a long flowing train",
            "Ivory Lace Dress" to "an ivory lace wedding dress with long illusion sleeves, a V-neckline and delicate floral lace appliqué",
            "Blush Ball Gown" to "a blush pink ball-gown wedding dress with a tulle skirt, beaded bodice and a cathedral train",
            "Red Eastern Bridal" to "a traditional red eastern bridal lehenga in raw silk, densely embroidered in gold with a double dupatta drape",
            "Gold Pakistani Bridal" to "a gold Pakistani bridal sharara in jamawar silk with heavy kora and dabka hand embroidery",
            "Mermaid Satin Gown" to "a white mermaid-style wedding gown in satin with a strapless bodice and a flared hem",
            "Vintage Lace Gown" to "a vintage-style cream lace wedding gown with cap sleeves, pearl buttons and a scalloped hem",
            "Champagne A-Line Dress" to "a champagne A-line wedding dress in mikado silk with a portrait neckline and a bow belt",
            "Indian Bridal Lehenga" to "a deep red Indian bridal lehenga in velvet and silk with zardozi embroidery and a bordered net dupatta",
            "Simple Elegance Dress" to "a minimalist white crepe wedding dress with a bateau neckline and a clean column silhouette",
            "Silver Sequin Gown" to "a silver fully-sequinned bridal reception gown with a draped bodice and a thigh-grazing slit in the skirt overlay",
            "Rose Gold Ensemble" to "a rose gold bridal ensemble in embellished net with crystal beadwork and a flowing dupatta",
        ),
        cat(
            "Evening Gowns", "🌙 Evening Gowns",
            "Scarlet Silk Gown" to "a floor-length scarlet red silk evening gown with a sweetheart neckline and a flowing skirt",
            "Midnight Velvet Gown" to "a floor-length midnight blue velvet evening gown with long sleeves and a draped cowl neckline",
            "Emerald Satin Gown" to "a floor-length emerald green satin evening gown with a one-shoulder neckline and a ruched bodice",
            "Black Tie Classic" to "a floor-length black crepe evening gown with a V-neckline and elegant long sleeves",
            "Gold Sequin Gown" to "a floor-length gold sequinned evening gown with a scoop neckline and shimmering finish",
            "Burgundy Mermaid Gown" to "a burgundy mermaid evening gown in stretch crepe with a strapless bodice and flared hem",
            "Sapphire Chiffon Gown" to "a sapphire blue chiffon evening gown with a pleated bodice and softly flowing layered skirt",
            "Blush Tulle Gown" to "a blush pink tulle evening gown with a sweetheart bodice and a full layered skirt",
            "Ivory Column Gown" to "an ivory white column evening gown in silk with a high halter neckline",
            "Teal Wrap Gown" to "a teal wrap-style evening gown in jersey satin with a surplice bodice and long sleeves",
            "Plum One-Shoulder Gown" to "a plum purple one-shoulder evening gown in chiffon with a beaded waistband",
            "Silver Beaded Gown" to "a silver hand-beaded evening gown in tulle with a boat neckline and cap sleeves",
        ),
        cat(
            "Summer Dresses", "☀️ Summer Dresses",
            "Floral Sundress" to "a knee-length floral-print sundress in light cotton with a fitted bodice and flared skirt",
            "White Eyelet Dress" to "a white broderie anglaise summer dress in cotton with short puff sleeves and a midi skirt",
            "Yellow Gingham Dress" to "a yellow-and-white gingham summer dress in seersucker cotton with a square neckline",
            "Coral Maxi Dress" to "a coral maxi summer dress in flowing rayon with a V-neckline and side slit",
            "Sky Blue Shirt Dress" to "a sky blue shirt dress in linen with short sleeves, a collar and a button front",
            "Lavender Wrap Dress" to "a lavender wrap summer dress in soft jersey with three-quarter sleeves",
            "Tropical Print Dress" to "a tropical palm-print summer maxi dress in chiffon with a halter neckline",
            "Striped Midi Dress" to "a navy-and-white striped midi dress in cotton jersey with a round neckline",
            "Peach Chiffon Dress" to "a peach chiffon summer dress with flutter sleeves and a smocked bodice",
            "Green Tiered Dress" to "a sage green tiered midi dress in crinkle cotton with short sleeves",
            "Polka Dot Tea Dress" to "a red polka-dot tea dress in crepe with a V-neckline and a flared knee-length skirt",
            "Denim Pinafore Dress" to "a light-wash denim pinafore summer dress worn over a white cotton t-shirt",
        ),
        cat(
            "Cocktail Dresses", "✨ Cocktail Dresses",
            "Little Black Dress" to "a classic knee-length black cocktail dress in crepe with a boat neckline",
            "Ruby Sheath Dress" to "a ruby red sheath cocktail dress in satin with a square neckline",
            "Navy Lace Dress" to "a navy blue lace cocktail dress with three-quarter sleeves and a scalloped hem",
            "Emerald Wrap Dress" to "an emerald green wrap cocktail dress in silk jersey with a V-neckline",
            "Gold Metallic Dress" to "a gold metallic cocktail dress in pleated lamé with a cowl neckline",
            "Blush Sequin Dress" to "a blush pink sequinned cocktail dress with a scoop neckline and cap sleeves",
            "White Peplum Dress" to "a white peplum cocktail dress in structured crepe with a round neckline",
            "Burgundy Velvet Dress" to "a burgundy velvet cocktail dress with a sweetheart neckline and short sleeves",
            "Teal Fit-and-Flare" to "a teal fit-and-flare cocktail dress in taffeta with a full knee-length skirt",
            "Silver Slip Dress" to "a silver satin slip cocktail dress with thin straps and a bias-cut midi skirt",
            "Plum One-Shoulder Dress" to "a plum one-shoulder cocktail dress in chiffon with a draped bodice",
            "Black Velvet Midi" to "a black velvet midi cocktail dress with a V-neckline and long sleeves",
        ),
        cat(
            "Abayas", "🧕 Abayas",
            "Classic Black Abaya" to "a classic black abaya in flowing crepe with long sleeves and a clean front-open drape",
            "Embroidered Occasion Abaya" to "a black occasion abaya in nidha fabric with gold embroidery along the sleeves and front edge",
            "Taupe Everyday Abaya" to "a taupe everyday abaya in soft crepe with a relaxed straight cut and snap-button front",
            "Navy Pearl Abaya" to "a navy blue abaya with delicate pearl beading along the cuffs and neckline",
            "Dusty Rose Abaya" to "a dusty rose abaya in chiffon layers with a flowing butterfly cut",
            "Emerald Evening Abaya" to "an emerald green evening abaya in satin-backed crepe with crystal details on the sleeves",
            "Charcoal Wrap Abaya" to "a charcoal grey wrap abaya in linen-blend fabric with a tie belt",
            "Ivory Occasion Abaya" to "an ivory white occasion abaya in organza with silver thread embroidery at the hem",
            "Plum Kimono Abaya" to "a plum kimono-style abaya in crepe with wide sleeves and a contrast inner dress",
            "Black Lace-Trim Abaya" to "a black abaya with delicate lace trim along the front opening and cuffs",
            "Sand Two-Piece Set" to "a sand beige two-piece abaya set in crinkle fabric with a matching inner slip dress",
            "Midnight Blue Abaya" to "a midnight blue abaya in flowing georgette with subtle tonal embroidery on the back",
        ),
        cat(
            "Swimwear", "🏖️ Swimwear",
            "Classic Black One-Piece" to "a classic black one-piece swimsuit with a scoop neckline, standard beachwear",
            "Sporty Red One-Piece" to "a sporty red one-piece swimsuit with a high neckline and racer back, standard beachwear",
            "Navy Halter Bikini" to "a navy blue bikini with a halter-neck top and matching briefs, standard beachwear fashion",
            "Coral Triangle Bikini" to "a coral pink triangle bikini with tie sides, standard beachwear fashion",
            "High-Waisted Floral Bikini" to "a high-waisted floral-print bikini with a bandeau top, standard beachwear fashion",
            "Striped Tankini Set" to "a navy-and-white striped tankini with boy-short bottoms, standard beachwear",
            "Tropical Print One-Piece" to "a tropical leaf-print one-piece swimsuit with a V-neckline, standard beachwear",
            "Polka Dot Retro Bikini" to "a retro red polka-dot bikini with a high-waisted bottom, standard beachwear fashion",
            "Modest Swim Dress" to "a modest full-coverage swim dress with long sleeves, worn with swim leggings, standard beachwear",
            "Sport Swim Set" to "a two-piece sporty swim set with a rash-guard top and knee-length swim shorts, standard beachwear",
            "Teal Halter One-Piece" to "a teal halter-neck one-piece swimsuit with a ruched front, standard beachwear",
            "White Crochet Cover Set" to "a white bikini worn with a crochet beach cover-up dress over it, standard beachwear fashion",
        ),
        cat(
            "Sports", "🏃 Sports",
            "Classic Gym Set" to "a black athletic gym set — a fitted sports t-shirt and full-length leggings in stretch fabric",
            "Pink Yoga Set" to "a dusty pink yoga set — a longline sports top and high-waisted leggings in matte stretch fabric",
            "Tennis Dress" to "a white tennis dress with a pleated skirt and a polo collar, in breathable sports fabric",
            "Running Outfit" to "a coral running outfit — a lightweight racer-back top and knee-length running tights",
            "Tracksuit Set" to "a navy blue tracksuit with a zip-up jacket and jogger trousers in soft fleece",
            "Cycling Kit" to "a teal cycling jersey with short sleeves and black padded cycling shorts",
            "Pilates Set" to "a lavender pilates set — a wrap-style top and matching leggings in ribbed stretch fabric",
            "Hiking Outfit" to "an olive hiking outfit — a moisture-wicking t-shirt, cargo trousers and a light vest",
            "Football Kit" to "a red football kit — a team-style jersey and knee-length shorts in sports mesh",
            "Dance Studio Set" to "a burgundy dance-studio set — a wrap top and flowing practice skirt over leggings",
        ),
        cat(
            "Casual", "👕 Casual",
            "Jeans and White Tee" to "blue straight-leg jeans worn with a plain white cotton t-shirt and a relaxed fit",
            "Denim Jacket Look" to "a light-wash denim jacket over a striped t-shirt with black jeans",
            "Boho Maxi Look" to "a bohemian maxi dress in paisley print with tassel details, worn as an everyday casual outfit",
            "Cozy Knit Set" to "a cream knitted two-piece casual set — a soft sweater and matching knit trousers",
            "Plaid Shirt Look" to "a red plaid flannel shirt worn open over a white t-shirt with dark jeans",
            "Summer Shorts Set" to "a linen short-sleeve shirt in sage green worn with beige chino shorts",
            "Athleisure Set" to "a grey athleisure set — a cropped hoodie and matching jogger trousers in fleece",
            "Striped Breton Top" to "a navy-and-white striped Breton top with white jeans and a relaxed fit",
            "Corduroy Overall Dress" to "a rust corduroy pinafore dress worn over a cream long-sleeve top",
            "Graphic Tee Look" to "a black graphic-print t-shirt worn with ripped blue jeans",
            "Pastel Cardigan Set" to "a pastel pink cardigan over a white camisole top with light blue jeans",
            "Utility Jumpsuit" to "a khaki utility jumpsuit in cotton twill with a belted waist and rolled sleeves",
        ),
        cat(
            "Office", "💼 Office",
            "Grey Pantsuit" to "a tailored charcoal grey pantsuit — a fitted blazer and straight trousers — with a white blouse",
            "Navy Blazer Set" to "a navy blue blazer with matching trousers and a light blue button-up shirt",
            "Black Pencil Dress" to "a black knee-length pencil dress in crepe with a round neckline and three-quarter sleeves",
            "Ivory Blouse and Skirt" to "an ivory silk blouse tucked into a navy knee-length pencil skirt",
            "Burgundy Sheath Dress" to "a burgundy sheath office dress with a square neckline and a slim belt",
            "Pinstripe Suit" to "a navy pinstripe trouser suit with a tailored blazer and a white shirt",
            "Teal Wrap Blouse Set" to "a teal wrap blouse with black tailored trousers",
            "Camel Coat Look" to "a camel wool coat worn over a black turtleneck and tailored trousers",
            "White Shirt and Trousers" to "a crisp white button-up shirt tucked into beige wide-leg tailored trousers",
            "Houndstooth Blazer Set" to "a black-and-white houndstooth blazer with a black skirt suit bottom",
            "Sage Green Suit" to "a sage green linen-blend trouser suit with a relaxed blazer and a white top",
            "Formal Midi Dress" to "a forest green formal midi office dress with a V-neckline and long sleeves",
        ),
    )

    // ─────────────────────────────────────────────────────────────────────────
    // MEN — 98 outfits across 9 categories
    // ─────────────────────────────────────────────────────────────────────────
    val MEN: List<Category> = listOf(
        cat(
            "Suits", "🤵 Suits",
            "Charcoal Three-Piece Suit" to "a charcoal grey three-piece suit in wool — a tailored jacket, a matching waistcoat and flat-front trousers — with a white dress shirt and a burgundy tie",
            "Navy Three-Piece Suit" to "a navy blue three-piece suit in worsted wool — a single-breasted jacket, a five-button waistcoat and matching trousers — with a light blue shirt and a striped tie",
            "Burgundy Three-Piece Suit" to "a burgundy three-piece suit in textured wool — jacket, waistcoat and trousers — with a cream dress shirt and a patterned pocket square",
            "Classic Black Suit" to "a classic black two-piece suit in wool with a white dress shirt and a black tie",
            "Light Grey Summer Suit" to "a light grey summer suit in linen-blend fabric with a white shirt and no tie",
            "Double-Breasted Navy" to "a navy blue double-breasted suit in wool with peak lapels and a white pocket square",
            "Pinstripe Business Suit" to "a charcoal pinstripe business suit in wool with a pale blue dress shirt and a navy tie",
            "Brown Tweed Suit" to "a brown herringbone tweed three-piece suit with a waistcoat, worn with a cream shirt",
            "Ivory Wedding Suit" to "an ivory white wedding suit in satin-faced wool with a white shirt and a champagne bow tie",
            "Slim Fit Blue Suit" to "a slim-fit royal blue suit in stretch wool with a white shirt and a knitted tie",
            "Check Windowpane Suit" to "a grey windowpane-check suit in flannel wool with a burgundy tie",
            "Midnight Tuxedo" to "a midnight black tuxedo with satin lapels, a white dress shirt and a black bow tie",
        ),
        cat(
            "Thobe & Dishdasha", "🕌 Thobe & Dishdasha",
            "Classic White Thobe" to "a classic white thobe (dishdasha) in crisp cotton with a band collar and long sleeves",
            "Cream Winter Thobe" to "a cream winter thobe in soft wool-blend fabric with a mandarin collar",
            "Grey Saudi Thobe" to "a light grey Saudi-style thobe with a shirt collar, button placket and cuffed sleeves",
            "Brown Emirati Dishdasha" to "a warm brown Emirati dishdasha in smooth fabric with a tassel detail at the neckline",
            "Navy Occasion Thobe" to "a navy blue occasion thobe in premium fabric with subtle tonal embroidery at the collar",
            "Black Formal Thobe" to "a black formal thobe in matte fabric with a clean tailored fit",
            "Olive Casual Thobe" to "an olive green casual thobe in breathable linen-blend fabric",
            "Sand Moroccan Djellaba" to "a sand-coloured Moroccan djellaba robe in cotton with a pointed hood and embroidered trim",
            "White Omani Dishdasha" to "a white Omani dishdasha with an embroidered cap-style neckline detail and a tasselled cord",
            "Charcoal Kuwaiti Dishdasha" to "a charcoal Kuwaiti dishdasha in fine fabric with a classic collar and chest pocket",
        ),
        cat(
            "Sherwani", "👑 Sherwani",
            "Ivory Gold Sherwani" to "an ivory sherwani in raw silk with gold button details and subtle self-embroidery, worn with churidar trousers",
            "Maroon Velvet Sherwani" to "a maroon velvet sherwani with antique gold embroidery and a matching stole",
            "Black Classic Sherwani" to "a black classic sherwani in matte silk with silver buttons and a clean tailored cut",
            "Navy Blue Sherwani" to "a navy blue sherwani in jacquard silk with a mandarin collar and gold buttons",
            "Pastel Mint Sherwani" to "a pastel mint sherwani in embroidered silk with pearl buttons and white churidar trousers",
            "Gold Brocade Sherwani" to "a gold brocade sherwani woven with traditional motifs, worn with cream churidar trousers",
            "Emerald Green Sherwani" to "an emerald green sherwani in velvet-trimmed silk with zardozi embroidery at the collar",
            "Cream Pearl Sherwani" to "a cream sherwani in textured silk with pearl button details and a soft pink stole",
            "Wine Red Sherwani" to "a wine red sherwani in raw silk with a mandarin collar and metallic buttons",
            "Grey Modern Sherwani" to "a slate grey modern-cut sherwani in smooth fabric with minimal detailing and straight trousers",
        ),
        cat(
            "Blazers", "🧥 Blazers",
            "Navy Blazer and Chinos" to "a navy blue blazer in hopsack wool worn over a white shirt with beige chinos",
            "Grey Herringbone Blazer" to "a grey herringbone tweed blazer over a light blue shirt and charcoal trousers",
            "Black Blazer Look" to "a black slim-fit blazer over a black t-shirt with dark jeans",
            "Camel Blazer Set" to "a camel-coloured blazer in wool-blend fabric with a cream shirt and brown trousers",
            "Check Blazer" to "a brown check blazer in flannel with a white shirt and navy trousers",
            "Linen Summer Blazer" to "a beige linen summer blazer worn over a striped t-shirt with white trousers",
            "Burgundy Velvet Blazer" to "a burgundy velvet blazer over a black shirt and black trousers",
            "Double-Breasted Blazer" to "a charcoal double-breasted blazer with a white dress shirt and grey trousers",
            "Denim Blazer Look" to "a dark denim blazer over a chambray shirt with khaki chinos",
            "Emerald Blazer" to "an emerald green blazer in textured fabric with a white shirt and cream trousers",
        ),
        cat(
            "Party", "🎉 Party",
            "Black Party Suit" to "a black slim party suit in satin-faced fabric with a white shirt and a skinny black tie",
            "Sequin Dinner Jacket" to "a black sequinned dinner jacket over a white dress shirt with black trousers and a bow tie",
            "Velvet Party Blazer" to "a deep green velvet party blazer with a black t-shirt and black jeans",
            "White Party Ensemble" to "an all-white party ensemble — a white blazer, white shirt and white trousers in smooth fabric",
            "Metallic Silver Jacket" to "a metallic silver party jacket over a black shirt and black trousers",
            "Navy Party Blazer Set" to "a navy party blazer with satin lapels, a white shirt and charcoal trousers",
            "Brocade Waistcoat Set" to "a gold brocade waistcoat over a black kurta-style shirt with black trousers",
            "Maroon Party Suit" to "a maroon slim-fit party suit with a black shirt and no tie",
            "Printed Party Shirt" to "a bold floral-print party shirt in satin with black slim trousers",
            "Classic Tuxedo Look" to "a classic black tuxedo with a pleated white dress shirt, bow tie and patent-style belt line",
        ),
        cat(
            "Traditional", "🌍 Traditional",
            "White Shalwar Kameez" to "a white shalwar kameez in crisp cotton — a long kurta shirt with a band collar and loose shalwar trousers",
            "Black Shalwar Kameez" to "a black shalwar kameez in soft cotton with a mandarin collar and matching black shalwar",
            "Beige Shalwar Kameez with Waistcoat" to "a beige shalwar kameez in khaddar cotton with a contrasting brown embroidered waistcoat over the kurta",
            "Navy Shalwar Kameez with Waistcoat" to "a navy blue shalwar kameez in wash-and-wear fabric with a grey textured waistcoat over the kurta",
            "Grey Kurta Pajama" to "a grey kurta pajama set in cotton — a knee-length kurta with white pajama trousers",
            "Cream Chikankari Kurta" to "a cream Chikankari hand-embroidered kurta in fine cotton with white churidar trousers",
            "Classic Dhoti Kurta" to "a classic white cotton dhoti wrapped and pleated at the waist, worn with a cream knee-length kurta with side slits",
            "Golden Border Dhoti Kurta" to "a white dhoti with a woven golden border, worn with a cream silk kurta",
            "Pastel Dhoti Kurta Set" to "a cream cotton dhoti worn with a pastel pink long kurta in handloom fabric",
            "Maroon Silk Kurta" to "a maroon silk kurta with a mandarin collar and gold buttons, worn with white churidar trousers",
            "Arab Bisht Over Thobe" to "a black bisht cloak with gold trim worn over a white thobe",
            "Pathani Suit" to "a tan Pathani suit in cotton — a long kurta with a stand collar and matching loose trousers",
            "Printed Nehru Jacket Set" to "a white kurta pajama with a floral-printed Nehru jacket in cotton silk",
            "Green Eid Kurta" to "an emerald green Eid kurta in jacquard cotton with white pajama trousers",
        ),
        cat(
            "Casual", "👕 Casual",
            "Jeans and Tee" to "blue jeans with a plain grey crew-neck t-shirt in cotton",
            "Men's Denim Jacket Look" to "a blue denim jacket over a white t-shirt with black jeans",
            "Polo and Chinos" to "a navy polo shirt with beige chino trousers",
            "Hoodie Set" to "a charcoal hoodie in fleece with matching jogger trousers",
            "Linen Shirt Look" to "a white linen short-sleeve shirt with khaki shorts",
            "Flannel Shirt Look" to "a red-and-black flannel shirt over a white t-shirt with dark jeans",
            "Leather Jacket Look" to "a black leather-look jacket over a plain t-shirt with blue jeans",
            "Striped Henley Set" to "a striped henley shirt with long sleeves and cargo trousers",
            "Summer Kurta Casual" to "a light blue short kurta in cotton worn with jeans",
            "Bomber Jacket Look" to "an olive bomber jacket over a black t-shirt with slim jeans",
            "Sweater and Jeans" to "a cream cable-knit sweater with dark blue jeans",
            "Cargo Outfit" to "a khaki cargo trousers outfit with a plain olive t-shirt",
        ),
        cat(
            "Sportswear", "⚽ Sportswear",
            "Men's Football Kit" to "a red football kit — a breathable team jersey and knee-length shorts in sports mesh",
            "Gym Training Set" to "a black gym training set — a fitted sports t-shirt and full-length training trousers",
            "Running Kit" to "a neon-accent running top in moisture-wicking fabric with black running shorts",
            "Tracksuit" to "a navy tracksuit with a zip-up jacket and tapered jogger trousers",
            "Cricket Whites" to "traditional white cricket clothing — a white polo shirt and white trousers in breathable fabric",
            "Basketball Kit" to "a sleeveless basketball jersey in blue mesh with matching knee-length shorts",
            "Tennis Whites" to "a white tennis polo shirt with white sports shorts",
            "Men's Cycling Kit" to "a fitted teal cycling jersey with black cycling shorts",
            "Hiking Gear" to "an outdoor hiking outfit — a quick-dry t-shirt, cargo trousers and a light gilet vest",
            "Boxing Training Set" to "a grey boxing training set — a hooded sleeveless top and satin boxing shorts",
        ),
        cat(
            "Office", "💼 Office",
            "Shirt and Trousers" to "a light blue dress shirt tucked into charcoal tailored trousers with a leather belt",
            "White Shirt Formal" to "a crisp white dress shirt with navy tailored trousers and a striped tie",
            "Blazer Office Look" to "a grey blazer over a white shirt with black tailored trousers",
            "Sweater Over Shirt" to "a navy V-neck sweater worn over a white collared shirt with grey trousers",
            "Checked Shirt Set" to "a small-check dress shirt with beige chinos and a brown belt",
            "Formal Kurta Office" to "a plain white formal kurta in fine cotton with straight trousers, worn as office attire",
            "Waistcoat Office Set" to "a grey waistcoat over a white dress shirt with matching grey trousers",
            "Khaki Office Set" to "a khaki chino trousers set with a pale pink dress shirt",
            "Dark Suit Office" to "a dark charcoal office suit worn without a tie, with a light grey shirt",
            "Smart Casual Friday" to "a smart casual office outfit — a knitted polo shirt with tailored trousers",
        ),
    )

    // ─────────────────────────────────────────────────────────────────────────
    // YOUNG & TEENS — 40 outfits across 4 categories, wholesome prompts
    // ─────────────────────────────────────────────────────────────────────────
    val YOUNG: List<Category> = listOf(
        cat(
            "Party", "🎉 Party",
            "Festive Long Dress" to "a long festive party dress in deep red velvet with long sleeves and a full skirt",
            "Birthday Princess Dress" to "a knee-length birthday party dress in pastel pink tulle layers with short puff sleeves and a satin sash",
            "Smart Blazer Set" to "a smart navy blazer with a white shirt and grey trousers, worn as a party outfit",
            "Golden Eid Dress" to "a golden Eid party dress in embroidered net with long sleeves and a flowing skirt",
            "Kurta Party Set" to "a cream embroidered kurta with white pajama trousers, worn as a festive party outfit",
            "Velvet Party Dress" to "a burgundy velvet party dress with a round neckline, long sleeves and a flared skirt",
            "Waistcoat Party Set" to "a white kurta with a colourful printed waistcoat and matching trousers, worn for a celebration",
            "Sequin Top Party Set" to "a party set with a silver sequin-trimmed long tunic top and plain black trousers",
            "Traditional Party Lehenga" to "a traditional festive lehenga in bright orange silk with a long embroidered skirt and a modest blouse with dupatta",
            "Dress Shirt Party Look" to "a light blue dress shirt with a bow tie and charcoal trousers, worn as a smart party outfit",
        ),
        cat(
            "Traditional", "🌍 Traditional",
            "White Kurta Set" to "a white cotton kurta with white pajama trousers, a traditional festive outfit",
            "Embroidered Eid Kurta" to "an embroidered Eid kurta in sky blue cotton with white trousers",
            "Festive Shalwar Kameez" to "a beige shalwar kameez in soft cotton with a small embroidered waistcoat",
            "Girls' Eid Frock" to "a long Eid frock in mint green chiffon with floral embroidery and full sleeves",
            "Traditional Lehenga Set" to "a traditional lehenga set in royal blue silk with a long skirt, a modest blouse and a dupatta",
            "Boys' Sherwani Set" to "a cream mini sherwani in silk with gold buttons and churidar trousers",
            "Arab Thobe for Boys" to "a white thobe in soft cotton with a band collar, a traditional everyday outfit",
            "Anarkali Dress" to "a pink Anarkali dress in georgette with a fitted bodice, full sleeves and a flared skirt",
            "Waistcoat Kurta Set" to "a maroon kurta with a beige waistcoat and white pajama trousers",
            "Handloom Kurta Set" to "a mustard handloom cotton kurta with white trousers",
        ),
        cat(
            "Casual", "👕 Casual",
            "Jeans and Hoodie" to "blue jeans with a grey hooded sweatshirt in fleece",
            "Striped Tee and Jeans" to "a navy-and-white striped t-shirt with light blue jeans",
            "Denim Jacket Set" to "a denim jacket over a plain t-shirt with black jeans",
            "Summer Dress Casual" to "a knee-length floral cotton summer dress with short sleeves",
            "Tracksuit Casual" to "a teal tracksuit with a zip-up hoodie and jogger trousers",
            "Kurta Casual Look" to "a light green short kurta in cotton worn with jeans",
            "Cardigan Set" to "a cream knitted cardigan over a white top with beige trousers",
            "Polo and Shorts Set" to "a yellow polo shirt with knee-length navy shorts",
            "Checked Shirt Look" to "a blue checked shirt with dark jeans",
            "Dungaree Set" to "blue denim dungarees worn over a striped long-sleeve t-shirt",
        ),
        cat(
            "Sports Kits", "⚽ Sports Kits",
            "Youth Football Kit" to "a blue football kit — a team jersey with short sleeves and knee-length shorts in sports mesh",
            "Cricket Kit" to "a white cricket kit — a polo shirt and long white trousers in breathable fabric",
            "Basketball Set" to "a red basketball training set — a long t-shirt-style jersey top and knee-length shorts",
            "Running Set" to "a green running set — a sports t-shirt and knee-length running shorts",
            "Tennis Set" to "a white tennis set — a polo shirt with knee-length shorts",
            "Gym Class Set" to "a grey gym set — a plain sports t-shirt and full-length track trousers",
            "Karate Uniform" to "a traditional white karate uniform with a belt, in cotton canvas",
            "Cycling Set" to "a fitted orange cycling jersey with knee-length cycling shorts",
            "School Sports Kit" to "a maroon school sports kit — a polo shirt and knee-length shorts",
            "Hockey Kit" to "a yellow hockey kit — a team jersey and knee-length shorts with long socks",
        ),
    )

    /** All categories for a section, in display order. */
    fun categories(section: Section): List<Category> = when (section) {
        // Returns the stored list itself, so repeated calls give the same instance and no copying
        // happens. The when is used as an expression over an enum, so the compiler requires a
        // branch for every Section constant. Category order in WOMEN, starting with Pakistani and
        // ending with Office, is the order allOutfits flattens in. For example,
        // allOutfits(Section.WOMEN) has 130 entries and begins with "Emerald Shalwar Kameez".
        Section.WOMEN -> WOMEN
        // MEN is read by outfitByName through this branch. For example, outfitByName(Section.MEN,
        // "Tracksuit") flattens all 98 men's outfits and stops at the "Tracksuit" entry in
        // Sportswear. The same call with Section.WOMEN returns null, because the women's entry is
        // titled "Tracksuit Set" and matching is on the whole title, not a prefix.
        Section.MEN -> MEN
        // YOUNG has four categories of ten, so allOutfits(Section.YOUNG) returns 40 outfits,
        // starting with "Festive Long Dress" from Party and ending with "Hockey Kit" from Sports
        // Kits. Both allOutfits and outfitByName rebuild the flattened list from this result on
        // every call. Callers that look up many names in a loop therefore repeat that flattening
        // each time, and holding onto allOutfits' result avoids the repeated work.
        Section.YOUNG -> YOUNG
    }

    /** Look up the first outfit with the given name within a section. */
    fun outfitByName(section: Section, name: String): Outfit? =
        categories(section).flatMap { it.outfits }.firstOrNull { it.name == name }

    /** Every outfit in a section, flattened across categories. */
    fun allOutfits(section: Section): List<Outfit> =
        categories(section).flatMap { it.outfits }
}
