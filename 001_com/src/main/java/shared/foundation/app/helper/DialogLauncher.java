package shared.foundation.app.helper;

import android.app.Activity;
import android.app.Dialog;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Shows the dialogs of a screen by id: the screen builds each dialog in createDialog, and
 * showDialog shows what it returns.
 */
public final class DialogLauncher {
    private static final String TAG = "DialogLauncher";

    private DialogLauncher() {
    }

    /**
     * Implemented by the screens whose dialogs are shown through showDialog.
     */
    public interface Listener {
        /**
         * @return the dialog for this id, or null when the screen has none
         */
        Dialog createDialog(int id);
    }

    /**
     * Builds the dialog of this id through the activity and shows it. Nothing is shown for a
     * finishing activity or an id the activity does not know.
     */
    public static void showDialog(Activity activity, int id) {
        // A null activity, a finishing one, or one that is not a Listener gets only a log line.
        if (activity == null || activity.isFinishing() || !(activity instanceof Listener)) {
            Logger.w(TAG, "showDialog " + id + ": no screen to show it");
            return;
        }
        // Nothing is cached here: every call asks the activity for the dialog again.
        Dialog dialog = ((Listener) activity).createDialog(id);
        if (dialog == null) {
            Logger.w(TAG, "showDialog: no dialog for id " + id);
            return;
        }
        dialog.show();
    }
}
