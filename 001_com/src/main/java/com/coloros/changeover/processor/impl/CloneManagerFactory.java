package com.coloros.changeover.processor.impl;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one CloneHelper per source and side, so every screen and plugin of a transfer shares
 * the same session.
 */
public class CloneManagerFactory {
    /** The side that sends (the old phone). */
    public static final int ROLE_SENDER = 0;
    /** The side that receives (the new phone). */
    public static final int ROLE_RECEIVER = 1;

    private static final ConcurrentHashMap<String, CloneHelper> HELPERS = new ConcurrentHashMap<>();

    private CloneManagerFactory() {
    }

    /**
     * @param source the transfer's source name, e.g. "PloneClone"
     * @param role   {@link #ROLE_SENDER} or {@link #ROLE_RECEIVER}
     */
    public static CloneHelper create(Context context, String source, int role) {
        // Keeps the application context, as a helper lives in a static map; falls back to the
        // given context when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Key is source and role, e.g. "PloneClone#1". Helpers are never removed, so each key
        // keeps one session for the whole process.
        return HELPERS.computeIfAbsent(source + "#" + role, key -> new CloneHelper(app, source, role));
    }
}
