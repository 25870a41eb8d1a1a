package com.ixlalor.changeover.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this phone uses in transfers, made once and kept in preferences.
 */
public class ClientIdUtils {
    private static final String PREFS = "client_id";
    private static final String KEY_ID = "id";

    private ClientIdUtils() {
    }

    /**
     * Calling it again keeps the stored id; a random UUID is written only when none is stored yet.
     */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_ID)) {
            prefs.edit().putString(KEY_ID, UUID.randomUUID().toString()).apply();
        }
    }
}
