package com.oplus.phoneclone.feature

import java.util.Random

/**
 * The port the transfer server listens on for this pairing, picked at random so two pairings do
 * not meet on one port.
 */
object RandomPortFeature {

    private const val MIN_PORT = 10000
    private const val MAX_PORT = 60000

    @JvmStatic
    fun createRandomPort(): Int = MIN_PORT + Random().nextInt(MAX_PORT - MIN_PORT)

    @JvmStatic
    fun setValue(port: Int) {
        FeatureConfig.put(this, port.toString())
    }
}
