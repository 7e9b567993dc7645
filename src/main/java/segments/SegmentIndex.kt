/*
 * Contract for mapping times to numbered segments of a period and giving each segment's time,
 * duration and location, plus segment counts, some relative to the current wall-clock time.
 */
package segments

import dash.SegmentLocation

interface SegmentIndex {
    fun getFirstSegmentNum(): Long

    fun getFirstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun getSegmentNum(timeUs: Long, periodDurationUs: Long): Long

    fun getTimeUs(segmentNum: Long): Long

    fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long

    fun getSegmentUrl(segmentNum: Long): SegmentLocation

    fun isExplicit(): Boolean

    fun getSegmentCount(periodDurationUs: Long): Long

    fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long
}
