// Stand-in for the media analytics helper that finds the queued period the player is in.
package com.google.crypto.tink.internal

import collect.FixedList
import common.MediaTimeline
import player.Player
import source.PeriodId

object p_2 {
    /** The queued period at the player's period in [timeline]; else [playing] when the queue is empty and it matches. */
    fun q(player: Player, queue: FixedList, playing: PeriodId?, timeline: MediaTimeline?): PeriodId? {
        val uid = timeline?.periodUids?.getOrNull(player.currentPeriodIndex()) ?: return null
        return queue.firstOrNull { (it as PeriodId).uid == uid } as PeriodId?
            ?: playing?.takeIf { queue.isEmpty() && it.uid == uid }
    }
}
