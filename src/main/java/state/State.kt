/*
 * Defines states that each carry a priority; IdleState is a single shared instance at priority 0,
 * and the other states take theirs from the caller.
 */
package state

abstract class State(@JvmField val priority: Int)

class IdleState private constructor() : State(0) {
    companion object {
        @JvmField
        val INSTANCE = IdleState()
    }
}

class PendingState(priority: Int) : State(priority)

class ProgressState(priority: Int) : State(priority)

class FinalState(priority: Int) : State(priority)
