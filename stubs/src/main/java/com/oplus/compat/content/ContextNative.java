// Stand-in for the vendor OS SDK's ContextNative (com.oplus.compat): starting an activity for another
// user and the path of a preferences file, handed on to android.content.Context.
package com.oplus.compat.content;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import java.io.File;

public class ContextNative {
    private ContextNative() {
    }

    public static void startActivityAsUser(Intent intent, Bundle options, UserHandle user) {
        ActivityThread.currentApplication().startActivityAsUser(intent, options, user);
    }

    public static File getSharedPreferencesPath(Context context, String name) {
        return context.getSharedPreferencesPath(name);
    }
}
