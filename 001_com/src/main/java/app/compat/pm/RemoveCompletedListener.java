/*
 * Callback reporting, with a boolean flag, whether removal for a named package succeeded.
 */
package app.compat.pm;

import android.os.Build;

import androidx.annotation.RequiresApi;

public interface RemoveCompletedListener {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    void onRemoveCompleted(String packageName, boolean succeeded);
}
