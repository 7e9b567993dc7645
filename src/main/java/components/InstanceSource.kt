package components

/** Creates a new pooled object. */
interface InstanceSource {
    fun newSession(): Any?
}

interface ComponentFactory
