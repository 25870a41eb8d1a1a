package com.oplus.phoneclone.processor

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * One phone clone processor per side (0 the old phone, 1 the new phone), shared by the screens of
 * a transfer.
 */
object ProcessorFactory {
    private val processors = ConcurrentHashMap<Int, PhoneCloneProcessor>()

    @JvmStatic
    fun create(context: Context, type: Int): PhoneCloneProcessor = processors.computeIfAbsent(type) {
        PhoneCloneProcessor(context.applicationContext ?: context, type)
    }

    @JvmStatic
    fun getProcessor(context: Context, type: Int): Processor = create(context, type)

    /** Ends the side's processor (its screens are gone); the next transfer gets a new one. */
    @JvmStatic
    fun release(type: Int) {
        // Releasing a type that has no processor does nothing.
        processors.remove(type)?.release()
    }
}
