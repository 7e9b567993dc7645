package sessions

/** Resolves media sessions; EMPTY is the shared one that has none. */
class SessionResolver {
    companion object {
        @JvmField
        val EMPTY = SessionResolver()
    }
}

class SessionBinding
