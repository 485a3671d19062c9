package http2

/**
 * Settings of an HTTP/2 connection: a bit mask of the settings that are present and their values.
 *
 * Setting ids outside the supported range are ignored.
 */
class Settings2 {
    var mask: Int = 0

    /**
     * Indexed by setting id, so it holds ids 0 through SETTING_MAX; bit n of [mask] tells whether
     * values[n] was stored.
     */
    val values = IntArray(SETTING_MAX + 1)

    /**
     * Does not check [mask], so an id that was never set reads 0; an id outside 0..SETTING_MAX
     * throws.
     */
    operator fun get(id: Int): Int = values[id]

    /**
     * When unset, these fall back to -1 here, Integer.MAX_VALUE for concurrent streams and 65535
     * for the initial window.
     */
    val headerTableSize get() = if (mask and (1 shl SETTING_HEADER_TABLE_SIZE) != 0) values[SETTING_HEADER_TABLE_SIZE] else -1

    val maxConcurrentStreams: Int get() = if (mask and (1 shl SETTING_MAX_CONCURRENT_STREAMS) != 0) values[SETTING_MAX_CONCURRENT_STREAMS] else Integer.MAX_VALUE

    val initialWindowSize get() = if (mask and (1 shl SETTING_INITIAL_WINDOW_SIZE) != 0) values[SETTING_INITIAL_WINDOW_SIZE] else 65535

    fun getMaxFrameSize(defaultValue: Int): Int = if (mask and (1 shl SETTING_MAX_FRAME_SIZE) != 0) values[SETTING_MAX_FRAME_SIZE] else defaultValue

    /**
     * Writes [other] into this. If any setting is populated by this and [other], the
     * value and flags from [other] will be kept.
     */
    fun merge(other: Settings2) {
        // Only ids set in [other] are copied, so values this holds that [other] lacks are kept.
        for (i in 0 until SETTING_MAX + 1) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    /**
     * Stores [value] as a value of setting [id]. If [id] is an unknown setting (less than 0 or
     * greater than [SETTING_MAX], the call is ignored and this method returns this. Otherwise
     * this method returns this.
     */
    operator fun set(id: Int, value: Int): Settings2 = apply {
        // values.size is SETTING_MAX + 1, so this also keeps 1 shl id within the 32 bits of
        // [mask].
        if (id in 0 until values.size) {
            mask = mask or (1 shl id)
            values[id] = value
        }
    }

    /** Returns true if there is a value for [id].  */
    fun isSet(id: Int) = ((1 shl id) and mask) != 0

    /** Returns the number of values in use.  */
    fun size() = Integer.bitCount(mask)

    companion object SettingsCompanion {
        /**
         * HTTP/2: Size in bytes of the table used to decode the sender's header blocks.
         */
        val SETTING_HEADER_TABLE_SIZE = 1

        /**
         * HTTP/2: Sender's maximum number of concurrent streams.
         */
        val SETTING_MAX_CONCURRENT_STREAMS = 4

        /**
         * HTTP/2: Size in bytes of the largest frame payload the sender will accept.
         */
        val SETTING_MAX_FRAME_SIZE = 5

        /**
         * HTTP/2: Initial flow-control window size in bytes.
         */
        val SETTING_INITIAL_WINDOW_SIZE = 7

        private val SETTING_MAX = 9
    }
}
