/*
 * Declares an empty PlaybackSession class and a member-less PlaybackDelegate interface.
 */
package playback

class PlaybackSession

interface PlaybackDelegate
