/*
 * Declares RegistryEntry, an interface with no members.
 */
package registry

interface RegistryEntry
