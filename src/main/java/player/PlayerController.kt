package player

import collect.FixedList
import common.MediaTimeline
import source.PeriodId

class PlayerController(@JvmField val analytics: AnalyticsHub)

class AnalyticsHub(@JvmField val queueTracker: QueueTracker, @JvmField val player: PlayerImpl)

class PlayerImpl(private val timeline: MediaTimeline, private val periodIndex: Int) {
    fun currentTimeline(): MediaTimeline = timeline

    fun currentPeriodIndex(): Int = periodIndex
}

/** The queued media periods: r the queue, u playing, v reading, t the one the player is in, q a scratch timeline. */
class QueueTracker {
    @JvmField var r: FixedList = FixedList.copyOf(emptyList<Any?>())
    @JvmField var u: PeriodId? = null
    @JvmField var v: PeriodId? = null
    @JvmField var t: PeriodId? = null
    @JvmField var q: MediaTimeline? = null
    @JvmField val timelines = HashMap<PeriodId, MediaTimeline>()

    /** Maps the tracked periods found in [timeline] to it. */
    fun z(timeline: MediaTimeline) {
        timelines.clear()
        for (id in r.map { it as PeriodId } + listOfNotNull(u, v, t)) {
            if (id.uid in timeline.periodUids) timelines[id] = timeline
        }
    }
}
