/*
 * Declares StateListener, an interface with no members.
 */
package listeners

interface StateListener
