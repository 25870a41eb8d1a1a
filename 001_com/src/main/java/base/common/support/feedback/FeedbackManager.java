package base.common.support.feedback;

import android.app.Activity;
import android.widget.Toast;

import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;

/**
 * Entry to the vendor's feedback service, which this build does not have: opening it tells the
 * user so.
 */
public final class FeedbackManager {
    private static final String TAG = "FeedbackManager";
    /**
     * One instance, created with the class.
     */
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity) {
        Logger.info(TAG, "feedback service not available");
        // A Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(activity, R.string.op_feedback_not_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is held between openings.
     */
    public void release() {
    }
}
