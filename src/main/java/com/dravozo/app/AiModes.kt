/*
 * Builds the text prompts for the image studio by splicing preset pieces into fixed English
 * templates: a Mood's phrase, a Scene's fragment, a description from ageDescriptor, and an
 * identity anchor or completeness clause. The age, gender, mood and scene builders pass their
 * assembled text to AiPrompts.withQuality before returning it. The custom-background and duo
 * builders return their template text as is. Everything held here is an immutable list, a constant
 * or a pure function, so calls share no mutable state and need no particular order. Several
 * templates speak of a "first" and a "second" image, so their wording only fits when the images
 * sent with them come in that order.
 */
package com.dravozo.app

/**
 * Everything the AI studio needs besides the style prompts themselves:
 * the feature modes, their chip labels, and the preset option lists (ages,
 * moods, scenes).
 */
object AiModes {

    /**
     * Each constant carries its label with a leading emoji. The constants keep declaration order,
     * which is the order in which entries or values() return them.
     */
    enum class StudioMode(val chipLabel: String) {
        HAIR("💇 Hairstyle"),
        AGE("⏳ Age"),
        MOOD("😄 Mood"),
        GENDER("🔄 Gender Twin"),
        SCENE("🌄 Scene"),
        DUO("👥 Duo"),
        /**
         * Kotlin allows the trailing comma after the last constant, so a new mode can be appended
         * without editing this line.
         */
        WARDROBE("👗 Wardrobe"),
    }

    /** Target ages for the Age feature. */
    val AGES = listOf(2, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80)

    /**
     * name is the short display text, while phrase is what the prompt builders splice in after
     * "to". Because of that, phrase is written as a lowercase clause with no final period: "a
     * happy, warm smile" yields "Change only the facial expression to a happy, warm smile." As a
     * data class, two Mood values are equal only when both fields match.
     */
    data class Mood(val name: String, val phrase: String)

    /** Expressions for the Mood feature. */
    val MOODS = listOf(
        Mood("Happy", "a happy, warm smile"),
        Mood("Big Smile", "a big cheerful grin showing their teeth"),
        Mood("Laughing", "laughing out loud, mouth open, eyes crinkled with joy"),
        Mood("Joyful", "a joyful, radiant expression, beaming with happiness"),
        Mood("Excited", "an excited expression with wide bright eyes and a big open smile"),
        Mood("Winking", "winking with one eye and a playful smirk"),
        Mood("Funny Goofy Face", "a funny goofy face, eyes crossed and tongue sticking out playfully"),
        Mood("Silly", "a silly playful face with raised eyebrows and a crooked grin"),
        Mood("Proud", "a proud expression, chin raised with a satisfied smile"),
        Mood("Confident", "a confident expression with a calm, self-assured smile"),
        Mood("Serious", "a serious, focused expression with a calm neutral mouth"),
        Mood("Thinking", "a thoughtful, thinking expression, eyes glancing upward, lips slightly pursed"),
        Mood("Confused", "a confused expression with one eyebrow raised and mouth slightly open"),
        Mood("Surprised", "a surprised expression with raised eyebrows and mouth slightly open"),
        Mood("Shocked", "a shocked expression with very wide eyes and mouth open in disbelief"),
        Mood("Scared", "a scared, frightened expression with tense raised brows and wide eyes"),
        Mood("Shy", "a shy expression with a small timid smile and eyes glancing down"),
        Mood("Embarrassed", "an embarrassed expression with an awkward smile and blushing cheeks"),
        Mood("Romantic Soft Smile", "a soft romantic smile with warm, gentle eyes"),
        Mood("Dreamy In Love", "a dreamy in-love expression with soft eyes and a tender smile"),
        Mood("Sad", "a sad expression with downturned lips and sorrowful eyes"),
        Mood("Crying", "a crying expression with tears welling in the eyes and a trembling lower lip"),
        Mood("Pouting", "a pouting expression with the lower lip pushed out"),
        Mood("Grumpy", "a grumpy expression with a deep frown and narrowed eyes"),
        Mood("Angry", "an angry expression with furrowed brows"),
        Mood("Furious", "a furious expression with a clenched jaw, flared nostrils and intense glaring eyes"),
        Mood("Disgusted", "a disgusted expression with a wrinkled nose and curled upper lip"),
        Mood("Bored", "a bored expression with drooping eyelids and a flat, unimpressed mouth"),
        Mood("Sleepy", "a sleepy expression with heavy half-closed eyes, caught mid-yawn"),
        Mood("Crying With Laughter", "crying with laughter, eyes squeezed shut, tears of joy and a wide laughing grin"),
        Mood(
            "Blowing a Kiss",
            "blowing a kiss toward the camera, lips puckered in a kiss, one hand raised beside their mouth as if sending the kiss through the air, eyes warm and playful",
        ),
        Mood(
            "Weeping",
            "weeping in deep sorrow, tears streaming down both cheeks, red-rimmed watery eyes, eyebrows raised in grief, mouth downturned and trembling",
        ),
    )

    /**
     * One type serves both SCENES and FAMOUS_PLACES. scenePrompt splices fragment in after
     * "replace the background entirely with", and duoPrompt after "a completely new scene:". Each
     * template adds a period after it, so a fragment reads as a noun phrase and carries no final
     * period of its own.
     */
    data class Scene(val name: String, val chipLabel: String, val fragment: String)

    /** Background scenes for the Scene feature. */
    val SCENES = listOf(
        Scene("Beach", "🏖️ Beach", "a sunny tropical beach — soft white sand, a turquoise sea with gentle waves and a few palm trees, bright daylight"),
        Scene("Garden", "🌷 Garden", "a lush flower garden in full bloom — colourful roses, trimmed green lawns and leafy trees, soft morning light"),
        Scene("Hill Station", "🏔️ Hill Station", "a green hill station — rolling emerald hills and misty blue mountain ridges fading into the distance, cool soft daylight"),
        Scene("Sunset Lake", "🌅 Sunset Lake", "a calm lake at golden sunset — warm orange light reflecting on still water, a dark tree line on the far shore"),
        Scene("Snowy Peaks", "❄️ Snowy Peaks", "majestic snow-covered mountain peaks under a clear blue sky, crisp bright alpine light"),
        Scene("City Night", "🌃 City Night", "a lively city street at night — glowing shop signs, warm street lamps and soft bokeh lights, evening ambience"),
    )

    // ── Famous locations ──────────────────────────────────────────────────
    // Curated worldwide landmarks. Each is a *specific, identifiable* place.

    /**
     * Famous, well-known locations from across the world for the Scene chips.
     */
    val FAMOUS_PLACES = listOf(
        Scene("Niagara Falls", "🌊 Niagara Falls", "the viewing terrace at Niagara Falls — the vast horseshoe waterfall thundering below, white mist rising in the sunlight, bright daylight"),
        Scene("Eiffel Tower", "🗼 Eiffel Tower", "the Trocadéro esplanade in Paris, the one single Eiffel Tower rising directly behind, golden late-afternoon light"),
        Scene("Statue of Liberty", "🗽 Statue of Liberty", "Liberty Island in New York with the Statue of Liberty towering behind, the harbour and skyline beyond, clear bright daylight"),
        Scene("Big Ben", "🔔 Big Ben", "Westminster Bridge in London with Big Ben and the Houses of Parliament across the Thames behind, soft daylight"),
        Scene("London Eye", "🎡 London Eye", "the South Bank of the Thames in London with the great London Eye observation wheel behind, soft evening light"),
        Scene("Tower Bridge", "🌉 Tower Bridge", "the riverside walkway by Tower Bridge in London, the bridge's twin towers spanning the Thames behind, bright daylight"),
        Scene("Burj Khalifa", "🏙️ Burj Khalifa", "the Dubai Mall fountain promenade with the Burj Khalifa soaring into a clear blue sky behind, bright daylight"),
        Scene("Palm Jumeirah", "🌴 Palm Jumeirah", "a beachfront on Palm Jumeirah in Dubai with the Atlantis resort and the crescent skyline across the water behind, golden light"),
        Scene("Taj Mahal", "🕌 Taj Mahal", "the central walkway of the Taj Mahal gardens in Agra, the white marble mausoleum and its reflecting pool behind, soft golden morning light"),
        Scene("Great Wall", "🧱 Great Wall", "a watchtower terrace on the Great Wall of China, the wall snaking over green mountain ridges behind, clear daylight"),
        Scene("Pyramids of Giza", "🔺 Pyramids of Giza", "the Giza plateau viewpoint with the great pyramids rising from the desert sand behind, warm late-afternoon light"),
        Scene("Colosseum", "🏛️ Colosseum", "the piazza in front of the Colosseum in Rome, the ancient stone amphitheatre filling the background, golden light"),
        Scene("Leaning Tower of Pisa", "🍕 Leaning Tower of Pisa", "the Piazza dei Miracoli in Pisa with the famous leaning marble tower tilting behind, bright daylight"),
        Scene("Santorini", "🏝️ Santorini", "a whitewashed terrace in Oia, Santorini — blue domed churches and the deep blue caldera sea behind, golden sunset light"),
        Scene("Acropolis", "🏺 Acropolis", "a viewpoint below the Acropolis in Athens with the Parthenon's columns crowning the rocky hill behind, warm daylight"),
        Scene("Sydney Opera House", "⛵ Sydney Opera House", "the harbour promenade in Sydney with the white sails of the Opera House across the water behind, bright daylight"),
        Scene("Mount Fuji", "🗻 Mount Fuji", "the shore of Lake Kawaguchi in Japan with snow-capped Mount Fuji reflected in the still water behind, clear morning light"),
        Scene("Christ the Redeemer", "✝️ Christ the Redeemer", "the viewing platform on Corcovado mountain in Rio de Janeiro, the great Christ the Redeemer statue with outstretched arms behind and the city far below, bright daylight"),
        Scene("Golden Gate Bridge", "🌁 Golden Gate Bridge", "the Battery East viewpoint in San Francisco with the orange Golden Gate Bridge spanning the bay behind, soft coastal light"),
        Scene("Grand Canyon", "🏜️ Grand Canyon", "the South Rim viewpoint of the Grand Canyon, the vast layered red rock canyon stretching out behind, golden light"),
        Scene("Times Square", "🌆 Times Square", "a pedestrian plaza in Times Square, New York — towering glowing billboards and city lights all around, evening ambience"),
        Scene("CN Tower", "🗼 CN Tower", "the waterfront in downtown Toronto with the CN Tower rising into the sky behind, bright daylight"),
        Scene("Mount Rushmore", "🗿 Mount Rushmore", "the Grand View Terrace at Mount Rushmore, the four giant carved presidential faces on the granite mountain behind, bright daylight"),
        Scene("Machu Picchu", "🦙 Machu Picchu", "the classic viewpoint above Machu Picchu in Peru, the ancient stone terraces and Huayna Picchu peak behind, soft mountain light"),
        Scene("Red Square", "🧅 Red Square", "Red Square in Moscow with the colourful onion domes of St Basil's Cathedral behind, bright daylight"),
        Scene("Hagia Sophia", "🕌 Hagia Sophia", "the square in front of the Hagia Sophia in Istanbul, its great dome and minarets rising behind, golden light"),
        Scene("Petronas Towers", "🏢 Petronas Towers", "KLCC Park in Kuala Lumpur with the twin Petronas Towers glittering behind, early evening light"),
        Scene("Marina Bay", "🌉 Marina Bay", "the Marina Bay waterfront promenade in Singapore with the Marina Bay Sands towers and the bay behind, blue-hour light"),
        Scene("Hong Kong Skyline", "🌃 Hong Kong Skyline", "the Tsim Sha Tsui promenade in Hong Kong with the glittering skyline of Hong Kong Island across Victoria Harbour behind, evening light"),
        Scene("Everest Viewpoint", "🏔️ Everest Viewpoint", "a Himalayan viewpoint in Nepal with the snow giant Mount Everest and the Khumbu peaks towering behind, crisp clear morning light"),
        Scene("Table Mountain", "⛰️ Table Mountain", "the V&A Waterfront in Cape Town with the flat top of Table Mountain filling the sky behind, bright daylight"),
        Scene("Victoria Falls", "💦 Victoria Falls", "a viewing point at Victoria Falls with the enormous curtain of thundering water and rainbows in the mist behind, bright daylight"),
        Scene("Moraine Lake", "🏞️ Moraine Lake", "the rockpile viewpoint above Moraine Lake in Banff, Canada — unreal turquoise water and the Valley of the Ten Peaks behind, morning light"),
        Scene("Swiss Alps Village", "🏔️ Swiss Alps Village", "a storybook Swiss alpine village street — wooden chalets, flower boxes and snowy peaks rising behind, golden light"),
        Scene("Neuschwanstein Castle", "🏰 Neuschwanstein Castle", "the Marienbrücke viewpoint in Bavaria with the fairytale Neuschwanstein Castle on its forested hill behind, soft daylight"),
        Scene("Sagrada Familia", "⛪ Sagrada Familia", "the park across the pond from the Sagrada Família in Barcelona, its soaring sculpted spires reflected behind, golden light"),
        Scene("Amsterdam Canals", "🚲 Amsterdam Canals", "a bridge over a tree-lined Amsterdam canal — bicycles, houseboats and tall gabled houses on both banks, soft daylight"),
        Scene("Venice Grand Canal", "🚤 Venice Grand Canal", "the Rialto Bridge in Venice overlooking the Grand Canal — gondolas, palaces and the Salute dome behind, golden light"),
        Scene("Dubai Frame", "🖼️ Dubai Frame", "the park in front of the Dubai Frame, the giant golden picture frame towering behind with the skyline beyond, bright daylight"),
        Scene("Sheikh Zayed Mosque", "🕌 Sheikh Zayed Mosque", "the grand courtyard plaza outside the Sheikh Zayed Grand Mosque in Abu Dhabi, its white marble domes and minarets behind, golden light"),
        Scene(
            "Makkah Skyline",
            "🌙 Makkah Skyline",
            "a respectful distant city view of Makkah at dusk — the Abraj clock tower and the Grand Mosque minarets glowing on the skyline across the city, the person on a city overlook outside the mosque, peaceful evening light",
        ),
        Scene(
            "Madinah View",
            "🌙 Madinah View",
            "a respectful distant city view of Madinah at dusk — the green dome and minarets of the Prophet's Mosque glowing softly on the skyline, the person on a city street outside the mosque, peaceful evening light",
        ),
        Scene("Bangkok Grand Palace", "🏯 Bangkok Grand Palace", "the grounds in front of the Grand Palace in Bangkok — golden spires, ornate temple roofs and emerald-green lawns behind, bright daylight"),
        Scene("Bali Temple Gate", "🛕 Bali Temple Gate", "the famous split Handara gate in Bali — the towering stone temple gate framing misty green mountains behind, soft morning light"),
        Scene("Maldives Jetty", "🏝️ Maldives Jetty", "a wooden jetty over the turquoise lagoon of a Maldives island — overwater villas and palm trees behind, bright tropical daylight"),
        Scene("Bora Bora", "🌺 Bora Bora", "a white-sand beach in Bora Bora with the emerald peak of Mount Otemanu rising across the turquoise lagoon behind, bright daylight"),
        Scene("Northern Lights", "🌌 Northern Lights", "a snowy viewpoint in Iceland at night — ribbons of green and violet northern lights dancing across a starry sky behind, crisp night air"),
        Scene("Kyoto Sakura", "🌸 Kyoto Sakura", "a riverside path in Kyoto in cherry-blossom season — clouds of pink sakura trees and a traditional pagoda behind, soft spring daylight"),
        Scene("Petra", "🏛️ Petra", "the plaza in front of Al-Khazneh, the Treasury, in Petra, Jordan — the rose-red carved façade towering out of the canyon rock behind, warm morning light"),
        Scene("Chichen Itza", "🛕 Chichen Itza", "the great lawn in front of El Castillo, the stepped pyramid of Chichen Itza in Mexico, rising behind under a bright blue sky"),
    )

    // ── Prebuilt prompts per mode ─────────────────────────────────────────

    /** Strong identity-preservation anchor (used by the Age and Gender Twin prompts). */
    const val IDENTITY_ANCHOR_AGE =
        "the exact same person as in the photo, instantly recognisable as them. " +
            "Preserve their identity precisely: identical eyes (same shape, colour and spacing), " +
            "the same nose, the same mouth and lips, and the same face shape and proportions " +
            "(forehead height, cheekbones, jaw width). Change ONLY the apparent age, nothing else " +
            "about who they are — the result must look like a genuine photograph of this very person " +
            "at that age, never a different person who merely resembles them"

    /**
     * Like IDENTITY_ANCHOR_AGE above, this text is spliced in after "They are " and followed by ".
     * ", which is why it begins lowercase and ends without a period. It differs from the age
     * anchor in two ways: it speaks of the "underlying" face shape, and it lets the gender
     * presentation, and an age where one is asked for, change.
     */
    const val IDENTITY_ANCHOR_GENDER =
        "the exact same person as in the photo, instantly recognisable as them. " +
            "Preserve their identity precisely: identical eyes (same shape, colour and spacing), " +
            "the same nose, the same mouth and lips, and the same underlying face shape and proportions " +
            "(forehead height, cheekbones, jaw width). Change ONLY the gender presentation, " +
            "and the apparent age where one is asked for — nothing else about who they are. " +
            "The result must look like a genuine photograph of this very person, never a different " +
            "person who merely resembles them"

    /** Gender Twin target: is the subject shown as a man or a woman? */
    enum class GenderTarget(val chipLabel: String, val adultWord: String, val childWord: String) {
        /**
         * genderPrompt uses adultWord when the age is 18 or more and childWord below that. With
         * age 2, the child branch reads "as a toddler boy at 2 years old".
         */
        MAN("👨 As a Man", "man", "boy"),
        /**
         * Adding a constant here also needs a new branch in the when inside genderPrompt. That
         * when is used as an expression over this enum with no else branch, so it will not compile
         * otherwise.
         */
        WOMAN("👩 As a Woman", "woman", "girl"),
    }

    // ── Completeness clauses ──────────────────────────────────────────────
    // These clauses spell out that the WHOLE visible figure must become the
    // target gender — broad, masculine, flat chest on the man; feminine on the
    // woman — so top-to-bottom is consistent.
    const val COMPLETENESS_CLAUSE_MAN =
        "Transform the person completely into a fully masculine adult man — masculine face and hair, " +
            "a stronger brow and jawline, natural male skin, and the complete visible figure converted " +
            "throughout the whole photo: his chest and torso keep a man's broader, flatter shape beneath " +
            "his men's clothing, the clothing fitted and draping to his male figure; masculine proportions " +
            "and posture, so the result looks like a real photograph of a man."

    /**
     * Unlike the anchors, both completeness clauses are whole sentences ending in a period.
     * genderPrompt appends only the one that matches the target, and only in its adult branch, so
     * children never receive either clause.
     */
    const val COMPLETENESS_CLAUSE_WOMAN =
        "Transform the person completely into a fully feminine adult woman — feminine face and hair, " +
            "and the complete visible figure converted throughout the whole photo: her chest and torso " +
            "become a woman's, with a natural feminine bust and waist shape beneath her women's " +
            "clothing, the clothing fitted and draping to her female figure; feminine proportions and " +
            "posture, so the result looks like a real photograph of a woman."

    /** Describes how a person of this age should look. */
    fun ageDescriptor(age: Int): String = when (age) {
        // Only the exact values in AGES get a tailored description. Any other age, such as 18 or
        // 42, falls through to the generic text, giving "person of 42 years of age". The four
        // child entries are bare nouns, while the adult entries add skin and hair cues.
        2 -> "toddler"
        5 -> "young child"
        10 -> "child"
        15 -> "teenager"
        // From 20 upward, the descriptions grade wrinkles and grey hair step by step. Ages 20, 25
        // and 30 state "no grey hair" outright, 40 allows a few grey strands, 45 light greying at
        // the temples, and from 70 the hair is white.
        20 -> "young adult in their early twenties, youthful smooth skin, no wrinkles, no grey hair"
        25 -> "young adult, youthful appearance, smooth skin, no wrinkles, no grey hair"
        30 -> "adult in their early thirties, smooth skin, at most faint fine lines, no grey hair"
        35 -> "adult in their mid-thirties, minimal fine lines"
        40 -> "adult in their early forties, slight fine lines, a few grey strands at most"
        45 -> "middle-aged adult, some fine lines, light greying at the temples"
        50 -> "mature adult in their fifties, moderate grey hair, gentle wrinkles"
        55 -> "mature adult, greying hair, defined wrinkles"
        60 -> "senior adult in their sixties, mostly grey hair, wrinkles"
        65 -> "senior, grey-to-white hair, deeper wrinkles"
        70 -> "elderly person in their seventies, white hair, deep wrinkles"
        75 -> "elderly, white hair, pronounced wrinkles"
        // 80 is the last entry in AGES, so it is the oldest tailored description the preset list
        // can reach.
        80 -> "elderly person in their eighties, white hair, deep wrinkles, aged skin"
        else -> "person of $age years of age"
    }

    /**
     * Builds the Age prompt by choosing one of two templates at the age-18 threshold. It inserts
     * ageDescriptor's text between dashes and the age anchor after "They are". For age 40, the
     * adult template opens "Show this same person at 40 years old — adult in their early forties,
     * slight fine lines, a few grey strands at most — photorealistic portrait."
     */
    fun agePrompt(age: Int): String {
        // The cut-off is 18, which is not an AGES value, so 2, 5, 10 and 15 take the childhood
        // template and 20 upward the adult one. Only the adult template asks to keep the same
        // clothing; the childhood one keeps only the background.
        val transformation = if (age >= 18) {
            "Show this same person at $age years old — ${ageDescriptor(age)} — photorealistic portrait. " +
                "They are $IDENTITY_ANCHOR_AGE. Keep the same background and the same clothing."
        } else {
            "A wholesome childhood portrait of this same person at $age years old — " +
                "${ageDescriptor(age)} — innocent family-photo style, photorealistic. " +
                "They are $IDENTITY_ANCHOR_AGE. Keep the same background."
        }
        // Both branches go through the same AiPrompts.withQuality call, so the child and adult
        // prompts differ only in the text built above.
        return AiPrompts.withQuality(transformation)
    }

    /**
     * For example, the Winking mood produces "Change only the facial expression to winking with
     * one eye and a playful smirk." followed by the fixed instruction to leave face, hairstyle,
     * glasses, clothing and background unchanged.
     */
    fun moodPrompt(mood: Mood) =
        AiPrompts.withQuality(
            "Change only the facial expression to ${mood.phrase}. " +
                "Keep the person's exact face, hairstyle, glasses, clothing and background completely unchanged. " +
                "Photorealistic.",
        )

    /**
     * The Gender Twin prompt. Shows the person as the chosen [target] at the
     * given age; adults also get the full-figure completeness clause, children
     * are shown as a boy or girl in a wholesome family-photo style.
     */
    fun genderPrompt(target: GenderTarget, age: Int): String {
        // Uses the same 18-year threshold as agePrompt, so AGES entries 2 to 15 give a boy or girl
        // and 20 upward a man or woman.
        val transformation = if (age >= 18) {
            // The ageDescriptor text sits directly before the target's adultWord, followed by the
            // age in years. The identity anchor then follows "They are", and the background and
            // clothing style are kept.
            val person = "Show this same person as a ${ageDescriptor(age)} ${target.adultWord} at $age years old, photorealistic portrait. " +
                "They are $IDENTITY_ANCHOR_GENDER. Keep the same background and clothing style."
            // This when is an expression over GenderTarget, so it must cover every constant. The
            // leading space in each branch keeps the clause apart from "clothing style." at the
            // end of the preceding sentence.
            person + when (target) {
                GenderTarget.WOMAN -> " $COMPLETENESS_CLAUSE_WOMAN"
                GenderTarget.MAN -> " $COMPLETENESS_CLAUSE_MAN"
            }
        } else {
            "A wholesome childhood portrait of this same person as a ${ageDescriptor(age)} " +
                "${target.childWord} at $age years old, innocent family-photo style, photorealistic. " +
                "They are $IDENTITY_ANCHOR_GENDER. Keep the same background."
        }
        // As in agePrompt, both branches are wrapped by the same AiPrompts.withQuality call.
        return AiPrompts.withQuality(transformation)
    }

    /**
     * Builds the Scene prompt from a preset Scene and an optional Mood. The background is replaced
     * by the scene's fragment, and the person is to be kept as in the photo.
     */
    fun scenePrompt(scene: Scene, mood: Mood?): String {
        // A null mood gives an empty clause and leaves the sentence unchanged. With Happy, the
        // text reads "...clothing completely unchanged, but change only their facial expression to
        // a happy, warm smile. Blend the person...". The clause starts with a comma and has no
        // period because the template supplies it.
        val moodClause = mood?.let { ", but change only their facial expression to ${it.phrase}" } ?: ""
        // The template ends by fixing the person's age, wrinkles, lines and hair colour. As a
        // result, only the background and, when a mood is given, the expression are asked to
        // differ.
        return AiPrompts.withQuality(
            "Move this person into a completely new scene: replace the background entirely with " +
                "${scene.fragment}. Keep the person exactly the same — the identical face, facial " +
                "features, hairstyle, glasses, skin tone and clothing completely unchanged" +
                "$moodClause. Blend the person into the new scene naturally, with realistic light, " +
                "colour, shadows and perspective that match the surroundings, as if the photo was " +
                "truly taken there. Keep the exact same person at the exact same age — not younger, " +
                "not older — with the same face, the same wrinkles and lines, and the same hair colour; " +
                "only the requested change applies. Photorealistic.",
        )
    }

    /**
     * Places the person from the first image into the scene shown in the
     * second image. Optionally also changes the mood.
     */
    fun customBackgroundPrompt(mood: Mood?): String {
        // Same mood clause as in scenePrompt, built the same way and empty when mood is null.
        val moodClause = mood?.let { ", but change only their facial expression to ${it.phrase}" } ?: ""
        // Here the new background comes from the second image rather than from a Scene fragment.
        // The text therefore depends on the person being in the first image and the scene in the
        // second. Unlike scenePrompt, this string is returned without going through
        // AiPrompts.withQuality.
        return "Take the person from the first image and place them into the scene in the second " +
            "image, as if they were photographed there. Keep the person's face, identity, facial " +
            "features, hairstyle and clothing exactly the same as in the first image" +
            "$moodClause. Match the light, colours and shadows of the second image so the result " +
            "looks like one real photograph. Photorealistic."
    }

    /**
     * Shorthand for a Duo prompt with neither a mood nor a scene, so it takes the
     * setting-of-the-first-image branch below.
     */
    fun duoPrompt(): String = duoPrompt(mood = null, scene = null)

    /**
     * The Duo prompt — an image-to-image request combining exactly two photos
     * into one picture of both people together. Optionally also sets a shared
     * [scene] for both to stand in and/or changes their expressions to one
     * shared [mood].
     */
    fun duoPrompt(mood: Mood?, scene: Scene?): String {
        // A null scene keeps the first image's setting, naming a neutral studio backdrop as the
        // alternative when that image is a plain portrait. A given scene swaps in its fragment
        // instead. Each branch begins with a space because it follows the sentence ending "their
        // own photos."
        val setting = if (scene == null) {
            " Place them in the setting of the first image — or, if the first " +
                "image is a plain portrait, in a clean neutral studio backdrop — at matching " +
                "scale, with the same light, colours, shadows and perspective, so the result " +
                "looks like one genuine photograph of the two of them together."
        } else {
            " Place them together in a completely new scene: ${scene.fragment}. " +
                "Blend them into that scene at matching scale, with light, colours, " +
                "shadows and perspective that match the surroundings, so the result " +
                "looks like one genuine photograph of the two of them together, truly " +
                "taken there."
        }
        // Unlike the single-person mood clause, this one is a full sentence with its own leading
        // space and period. It says "expressions" because it applies one shared mood to both
        // people. A null mood gives an empty string.
        val moodClause = mood?.let { " Change only their facial expressions to ${it.phrase}." } ?: ""
        // The parts are joined in order: the fixed two-person sentences, the setting, the mood
        // clause, then " Photorealistic.". With no scene and no mood, the tail reads "...of the
        // two of them together. Photorealistic." With no scene and the Sad mood, it reads
        // "...together. Change only their facial expressions to a sad expression with downturned
        // lips and sorrowful eyes. Photorealistic." This string is also returned without
        // AiPrompts.withQuality.
        return "Combine these two photos into one new photograph showing both people together, " +
            "standing side by side as if the photo had been taken with both of them there. " +
            "The first person comes from the first image and the second person from the second " +
            "image. Keep both people's faces, identities, facial features, hairstyles and clothing " +
            "exactly the same as in their own photos." + setting + "$moodClause Photorealistic."
    }

    /**
     * The reference-style prompt. The FIRST image holds the person to change
     * (kept exactly). The SECOND image is a reference person whose
     * **hairstyle** is to be copied onto the first. Generates the first person
     * with that hairstyle while keeping their identity, face and clothing.
     */
    fun referenceStylePrompt() =
        "Give the person in the first image exactly the hairstyle worn by the person in the second " +
            "image — the same cut, length, volume and styling. Keep everything else from the first " +
            "image exactly the same: the identical face, facial features, skin tone, clothing, " +
            "background and framing. Only the hair changes. Photorealistic."
}
