package sdkinit

import android.content.Context
import com.oplus.epona.Epona

/**
 * Sets up the vendor OS SDK at startup: its IPC calls need the application context.
 */
object SdkInitializer {

    @JvmStatic
    fun initialize(context: Context) {
        // Must run before the first vendor SDK IPC call.
        Epona.init(context)
    }
}
