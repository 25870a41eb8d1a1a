/*
 * Loads the loading animation raw resource into the given view, sets it to repeat without end and
 * starts it playing.
 */
package animation

import android.content.Context
import com.airbnb.lottie.LottieDrawable
import com.oplus.anim.EffectiveAnimationView
import com.oplus.backuprestore.R

/**
 * The app's loading animation, played in a loop.
 */
object LoadingAnimationHelper {

    @JvmStatic
    fun attachAnimation(view: EffectiveAnimationView, context: Context) {
        view.setAnimation(R.raw.loading_animation)
        view.repeatCount = LottieDrawable.INFINITE
        view.playAnimation()
    }
}
