package com.ixlalor.plugins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * A system provider for tests: an in-memory SQLite database registered under an authority, with
 * each first path segment mapped to a table or view of the real provider's layout.
 */
public class SqlProvider extends ContentProvider {
    /**
     * An in-memory database, so each provider starts empty and its data goes away with the object.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final Map<String, String> mTables = new HashMap<>();

    public SqlProvider(String authority, String... ddl) {
        for (String sql : ddl) {
            db.execSQL(sql);
        }
        // Registration makes the database reachable through the content resolver under this
        // authority.
        ShadowContentResolver.registerProviderInternal(authority, this);
    }

    public SqlProvider table(String path, String table) {
        mTables.put(path, table);
        return this;
    }

    /** A URI with no path (content://sms) uses the table mapped to null. */
    private String table(Uri uri) {
        return mTables.get(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri);
        // A URI with no mapped table returns a null cursor instead of querying.
        return table == null ? null : db.query(table, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow fails the test on a bad insert, instead of returning -1 and building an id
        // URI from it.
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
