package common.core.support.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixlalor.changeover.OPUserTermsActivity;

/**
 * Authorization of the app on devices that ask for it (USV mode): the user is shown the terms
 * the app runs under.
 */
public final class AuthorizationHelper {

    private AuthorizationHelper() {
    }

    public static void requestAuthorization(Activity activity) {
        // Only opens the terms screen; it neither waits for nor returns the user's answer.
        activity.startActivity(new Intent(activity, OPUserTermsActivity.class));
    }
}
