package com.dravozo.app

/** Age chip tap: hands the chip's age to the pick callback. */
internal class AiStudioAgeChipPick(
    private val onPick: (Int) -> Unit,
    private val age: Int,
) : () -> Unit {
    /**
     * The age is fixed when the handler is built, so each chip reports its own value.
     */
    override fun invoke() = onPick(age)
}
