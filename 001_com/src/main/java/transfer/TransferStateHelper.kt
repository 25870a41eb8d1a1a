package transfer

/**
 * Where the phone clone transfer of this phone stands: [STATE_IDLE] before it starts,
 * [STATE_TRANSFERRING] while data moves, [STATE_FINISHED] once it ended.
 */
class TransferStateHelper private constructor() {

    companion object {
        const val STATE_IDLE = 0
        const val STATE_TRANSFERRING = 1
        const val STATE_FINISHED = 3

        /**
         * lazy is synchronized by default, so every caller gets one shared instance.
         */
        private val sInstance by lazy { TransferStateHelper() }

        @JvmStatic
        fun getInstance(): TransferStateHelper = sInstance
    }

    /**
     * Volatile so a state set on one thread is seen on the others. setState accepts any int
     * unchecked.
     */
    @Volatile
    private var state = STATE_IDLE

    fun getState(): Int = state

    fun setState(state: Int) {
        this.state = state
    }
}
