/*
 * Declares SegmentLocation, an empty class with no state.
 */
package dash

class SegmentLocation
