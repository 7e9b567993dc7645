package source

/** A media period in the playback queue. */
data class PeriodId(val uid: Any?)
