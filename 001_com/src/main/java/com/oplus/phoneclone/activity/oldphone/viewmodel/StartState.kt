package com.oplus.phoneclone.activity.oldphone.viewmodel

/**
 * The steps the old phone goes through when the user sends: the checks (data the new phone would
 * lose, a newer app on the new phone), then the start; or cancelled at a check.
 */
enum class StartState {
    /**
     * handleStartState walks these by ordinal and stops before CANCELED, so the checks must stay
     * before START.
     */
    CHECK_DATA_COVER,
    CHECK_HIGHER_VERSION,
    START,
    CANCELED
}
