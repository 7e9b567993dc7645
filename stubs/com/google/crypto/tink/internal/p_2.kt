// Stand-in for the media analytics helper that finds the queued period the player is in.
package com.google.crypto.tink.internal

import collect.FixedList
import common.MediaTimeline
import player.PlayerImpl
import source.PeriodId

object p_2 {
    /** The queued period at the player's current period; else [playing] when the queue is empty and it matches. */
    fun q(player: PlayerImpl, queue: FixedList, playing: PeriodId?, scratch: MediaTimeline?): PeriodId? {
        val uid = player.currentTimeline().periodUids.getOrNull(player.currentPeriodIndex()) ?: return null
        return queue.firstOrNull { (it as PeriodId).uid == uid } as PeriodId?
            ?: playing?.takeIf { queue.isEmpty() && it.uid == uid }
    }
}
