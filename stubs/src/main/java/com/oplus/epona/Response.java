// Stand-in for the vendor OS SDK's com.oplus.epona.Response: whether a call worked and its result.
package com.oplus.epona;

import android.os.Bundle;

public class Response {
    private final boolean mSuccessful;
    private final Bundle mBundle;

    Response(boolean successful, Bundle bundle) {
        mSuccessful = successful;
        mBundle = bundle;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
