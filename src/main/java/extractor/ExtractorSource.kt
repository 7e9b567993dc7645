package extractor

/** Input that can be peeked ahead of its read position. */
interface ExtractorSource {
    /** Peeks exactly [length] bytes; throws java.io.EOFException at the end of the input. */
    fun peek(target: ByteArray, offset: Int, length: Int)

    fun resetPeek()

    fun skipPeek(length: Int)
}

/** MPEG audio frame headers. */
object FrameHeaders {
    private val SAMPLE_RATES = intArrayOf(44100, 48000, 32000)
    private val BITRATES_V1 = arrayOf(
        intArrayOf(32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448),
        intArrayOf(32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384),
        intArrayOf(32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320),
    )
    private val BITRATES_V2_L1 = intArrayOf(32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256)
    private val BITRATES_V2 = intArrayOf(8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)

    /** Size in bytes of the frame that [header] starts, or -1 if it is not a valid header. */
    @JvmStatic
    fun frameSize(header: Int): Int {
        val version = header ushr 19 and 3
        val layer = header ushr 17 and 3
        val bitrateIndex = header ushr 12 and 15
        val rateIndex = header ushr 10 and 3
        if (header and -0x200000 != -0x200000 || version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return -1
        }
        val v1 = version == 3
        val sampleRate = SAMPLE_RATES[rateIndex] shr (if (v1) 0 else if (version == 2) 1 else 2)
        val kbps = if (v1) BITRATES_V1[3 - layer] else if (layer == 3) BITRATES_V2_L1 else BITRATES_V2
        val bitrate = kbps[bitrateIndex - 1] * 1000
        val padding = header ushr 9 and 1
        return when {
            layer == 3 -> (12 * bitrate / sampleRate + padding) * 4
            !v1 && layer == 1 -> 72 * bitrate / sampleRate + padding
            else -> 144 * bitrate / sampleRate + padding
        }
    }
}
