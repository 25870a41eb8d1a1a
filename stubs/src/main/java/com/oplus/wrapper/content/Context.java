// Stand-in for the vendor OS SDK's com.oplus.wrapper.content.Context: wraps android.content.Context.
package com.oplus.wrapper.content;

import android.content.Intent;
import android.os.UserHandle;

import java.io.File;

public class Context {
    private final android.content.Context mContext;

    public Context(android.content.Context context) {
        mContext = context;
    }

    public void startActivityAsUser(Intent intent, UserHandle user) {
        mContext.startActivityAsUser(intent, user);
    }

    public File getSharedPreferencesPath(String name) {
        return mContext.getSharedPreferencesPath(name);
    }
}
