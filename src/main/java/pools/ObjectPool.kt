/*
 * Declares ObjectPool, an interface with no members.
 */
package pools

interface ObjectPool
