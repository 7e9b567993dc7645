package common

/** A timeline: the uids of its periods, in order. */
class MediaTimeline(@JvmField val periodUids: List<Any?>)
