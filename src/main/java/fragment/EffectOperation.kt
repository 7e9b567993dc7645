package fragment

class TransitionEffect(@JvmField val info: EffectInfo)

class EffectInfo(@JvmField val operation: EffectOperation)

/** A fragment operation that completes once all its effects have. */
class EffectOperation {
    @JvmField val effects = HashSet<TransitionEffect>()
    @JvmField var completed = false

    fun completeEffect(effect: TransitionEffect) {
        if (effects.remove(effect) && effects.isEmpty()) completed = true
    }
}
