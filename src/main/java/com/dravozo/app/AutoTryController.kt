package com.dravozo.app

/**
 * Otomatik deneme sırası: önerileri tek tek açar, her adım için sayaç metnini
 * öğe başına dolar tahminiyle birlikte üretir.
 */
class AutoTryController(
    queue: List<SalonSuggestions.HairSuggestion>,
    private val ideaPrompt: String? = null,
) {
    data class Step(
        val number: Int,
        val suggestion: SalonSuggestions.HairSuggestion,
        val prompt: String,
        val counterText: String,
    )

    /**
     * Fixed at construction; items without a prompt and duplicate prompts are already dropped, so
     * size counts only dealable items.
     */
    private val order = dealOrder(queue)
    private var cursor = 0
    private var dealtCount = 0
    var current: Step? = null
        private set

    // Fikir adımı da sayılır
    val size get() = order.size + (if (ideaPrompt != null) 1 else 0)

    // Aynı sırayı baştan başlatır; fikir adımı yeniden ilk sıraya alınır.
    fun start(): Step? {
        cursor = 0
        dealtCount = 0
        current = null
        // Re-arming the idea flag makes the idea step come first again after a restart.
        ideaPending = ideaPrompt != null
        return advance()
    }

    // Fikir prompt'u verildiyse ilk adım olarak bir kez açılır.
    private var ideaPending = ideaPrompt != null

    fun next(): Step? {
        if (ideaPending) {
            ideaPending = false
            val p = ideaPrompt
            if (p != null) {
                // Numbering starts at 1 and covers both the idea step and queue steps, so with an
                // idea the first queue step is 2.
                dealtCount++
                current = Step(dealtCount, AutoTry.ideaSuggestion(), p, AutoTry.counterText(dealtCount, unitUsd))
                return current
            }
        }
        while (cursor < order.size) {
            // The cursor moves past each item even when it is skipped, so nothing is visited
            // twice.
            val s = order[cursor++]
            val p = AutoTry.promptFor(s) ?: continue // prompt'u olmayan öneri atlanır
            dealtCount++
            current = Step(dealtCount, s, p, AutoTry.counterText(dealtCount, unitUsd))
            return current
        }
        return null
    }

    // Öğe başına varsayılan dolar tahmini.
    var unitUsd = AutoTry.UNIT_USD

    private fun advance(): Step? = next()

    companion object {
        // Önerileri, art arda aynı saç ailesi gelmeyecek şekilde turlar halinde dağıtır.
        fun dealOrder(queue: List<SalonSuggestions.HairSuggestion>): List<SalonSuggestions.HairSuggestion> {
            val deduped = queue
                .filter { AutoTry.promptFor(it) != null } // prompt'u olmayanlar atlanır
                .distinctBy { AutoTry.promptFor(it) } // aynı prompt yalnızca bir kez
            if (deduped.size < 2) return deduped
            val layered = ArrayList<SalonSuggestions.HairSuggestion>(deduped.size)
            var pending = deduped
            // Kept across rounds, so a round's first pick must differ from the last placed family;
            // families A, A, B give A, B, A.
            var lastKey: String? = null
            while (pending.isNotEmpty()) {
                val rotation = mutableListOf<SalonSuggestions.HairSuggestion>()
                var progressed = false
                for (item in pending) {
                    val key = AutoTry.familyKey(item)
                    if (key != lastKey) {
                        layered += item
                        lastKey = key
                        progressed = true
                    } else {
                        rotation += item
                    }
                }
                // With no progress, every remaining item shares lastKey's family.
                if (!progressed) {
                    // kalanın tamamı tek aile → olduğu gibi sona eklenir
                    layered += rotation
                    break
                }
                pending = rotation
            }
            return interleaveLong(layered)
        }

        /**
         * İlk 10 öğede en az 2 uzun saç yoksa, sonraki uzun öğeler 3. ve 7. sıraya taşınır.
         * Taşıma hedefte ya da boşalan yerde aynı aileyi yan yana getirecekse o aday atlanır.
         */
        private fun interleaveLong(
            dealt: List<SalonSuggestions.HairSuggestion>,
        ): List<SalonSuggestions.HairSuggestion> {
            fun isLong(s: SalonSuggestions.HairSuggestion) =
                AutoTry.lengthOf(s) == AutoTry.HairLength.LONG

            // With fewer than 11 items there is nothing past the first ten to pull forward.
            if (dealt.size < 11) return dealt
            if (dealt.take(10).count(::isLong) >= 2) return dealt // ilk 10'da zaten 2+ uzun var
            val out = dealt.toMutableList()
            val gaps = intArrayOf(3, 7)
            var next = 10
            var k = 0
            while (k < 2) {
                // Recounted because inserting at index 3 pushes the item at index 9 out of the
                // first ten.
                if (out.take(10).count(::isLong) >= 2) break
                val idx = (next until out.size).firstOrNull { isLong(out[it]) } ?: return out
                next = idx
                val item = out[idx]
                val g = gaps[k]
                // After insertion at g, the new neighbours are the current out[g-1] and out[g].
                val inFam = AutoTry.familyKey(item) == AutoTry.familyKey(out[g - 1]) ||
                    AutoTry.familyKey(item) == AutoTry.familyKey(out[g])
                // Removing idx joins idx-1 and idx+1; taking the last item leaves no such join.
                val vacatedSameFamily = idx != out.size - 1 &&
                    AutoTry.familyKey(out[idx - 1]) == AutoTry.familyKey(out[idx + 1])
                if (inFam || vacatedSameFamily) {
                    next = idx + 1
                    if (next >= out.size) return out
                    continue
                }
                // idx is at least 10 and above g, so removing it first leaves index g unshifted.
                out.removeAt(idx)
                out.add(g, item)
                k++
            }
            return out
        }
    }
}
