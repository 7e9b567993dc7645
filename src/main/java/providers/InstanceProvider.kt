/*
 * Contract for a factory whose create returns a non-null object.
 */
package providers

interface InstanceProvider {
    fun create(): Any
}
