/*
 * Declares ObjectFactory, an empty marker interface.
 */
package factories

interface ObjectFactory
