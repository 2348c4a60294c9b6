package com.dravozo.app

import java.util.Locale

/**
 * The "AI engine" setting for FaceStyle.
 *
 * Nano Banana is the default; FLUX.1 Kontext Pro can be chosen for single-photo
 * features. TWO-PHOTO features always use Nano Banana — Kontext Pro takes only
 * one reference image.
 */
object AiEngine {

    /**
     * Preference key for the stored selection, which is read through normalize.
     */
    const val PREF_KEY = "ai_engine"
    const val NANO = "nano"
    /**
     * Only this exact string selects Kontext Pro; null, a typo or any other stored value means
     * Nano Banana.
     */
    const val PRO = "pro"

    /** Approximate listed prices (USD per photo). These are reference numbers shown
     *  to the user; the app does NOT read your actual statement. */
    const val NANO_PRICE_USD = 0.039

    /**
     * fmtUsd example: 0.04 × 100 rounds to 4, and 4 / 100.0 equals 0.04, so "$0.04". 0.039 × 100
     * rounds to 4, which differs, so it shows three decimals: "$0.039".
     */
    const val KONTEXT_PRO_PRICE_USD = 0.04

    /** Any stored value that is not FLUX.1 Kontext Pro is treated as Nano Banana. */
    fun normalize(selection: String?): String =
        if (selection == PRO) PRO else NANO

    /** Single-photo features: true → Nano Banana, false → FLUX.1 Kontext Pro. */
    fun useNanoForSingle(selection: String?): Boolean =
        normalize(selection) == NANO

    /** Single-photo price for the current selection (USD, approximate). */
    fun singlePriceUsd(selection: String?): Double =
        if (useNanoForSingle(selection)) NANO_PRICE_USD else KONTEXT_PRO_PRICE_USD

    /** Human engine name for single-photo features, for labels. */
    fun singleEngineName(selection: String?): String =
        if (useNanoForSingle(selection)) "Nano Banana" else "FLUX.1 Kontext Pro"

    /** Formats a USD price: 2 dp for whole cents ("$0.04"), 3 dp otherwise ("$0.039"). */
    fun fmtUsd(price: Double): String =
        if (price == Math.round(price * 100) / 100.0) "$%.2f".format(Locale.US, price)
        else "$%.3f".format(Locale.US, price)

    /** Engine picker label with the approximate price per photo. */
    fun pickerLabel(selection: String?): String =
        if (normalize(selection) == NANO)
            "Nano Banana · ≈ ${fmtUsd(NANO_PRICE_USD)}/photo"
        else
            "FLUX.1 Kontext Pro · ≈ ${fmtUsd(KONTEXT_PRO_PRICE_USD)}/photo"

    /** The "what this costs" line for the current selection. */
    fun priceLine(selection: String?): String =
        if (normalize(selection) == NANO)
            "Every AI photo uses Nano Banana · ≈ ${fmtUsd(NANO_PRICE_USD)} per photo."
        else
            "Single photos: FLUX.1 Kontext Pro · ≈ ${fmtUsd(KONTEXT_PRO_PRICE_USD)}. " +
                "Two-photo features: Nano Banana · ≈ ${fmtUsd(NANO_PRICE_USD)}."

    /** Price of every TWO-PHOTO feature (always Nano Banana). */
    fun multiPriceUsd(): Double = NANO_PRICE_USD
}
