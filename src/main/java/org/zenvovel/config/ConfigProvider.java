/*
 * Serves a SQLite "config" table of (groupName, name, value) rows through a content provider whose
 * authority is the package name plus ".config". onCreate maps six paths to codes. query handles
 * get, groups and values; insert handles set, replacing any existing row; delete handles delete
 * and deleteGroup; update changes nothing. The database opens lazily on first use: the schema is
 * brought to version 2, and for premium licenses the legacy package's settings are copied in once.
 */
package org.zenvovel.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.list.Label;
import license.LicenseManager;

import java.util.List;

public class ConfigProvider extends ContentProvider {
    /**
     * The field is volatile so the double-checked open in getDatabase publishes a fully prepared
     * handle.
     */
    private volatile SQLiteDatabase database;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Object lock = new Object();
    /**
     * Codes returned by uriMatcher for the paths registered in onCreate; any other path makes
     * insert, query and delete throw.
     */
    private static final int GET = 1;
    private static final int SET = 2;
    private static final int DELETE = 3;
    private static final int DELETE_GROUP = 4;
    private static final int GROUPS = 5;
    private static final int VALUES = 6;

    /**
     * Lazy double-checked open; the schema upgrade and legacy migration run once, under the lock,
     * before the handle is shared.
     */
    @NonNull
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (lock) {
                if (database == null) {
                    final Context context = getContext();
                    final SQLiteDatabase db = context.openOrCreateDatabase(
                            "config.db",
                            Context.MODE_PRIVATE,
                            null
                    );
                    upgradeSchema(db);

                    // The legacy copy is attempted only when the license is premium.
                    if (LicenseManager.getInstance(context).isPremium()) {
                        final String CONFIG_PACKAGE = "org.geometerplus.zlibrary.ui.android.config";
                        migrateLegacyConfig(db, CONFIG_PACKAGE);
                    }
                    // The handle is assigned only after the upgrade and migration finish, so other
                    // threads never see a half-prepared database.
                    database = db;
                }
            }
        }
        return database;
    }

    private void runInTransaction(
            @NonNull SQLiteDatabase db,
            @NonNull Runnable r
    ) {
        // If beginTransaction fails, the work still runs, just without a transaction.
        boolean transaction = false;
        try {
            db.beginTransaction();
            transaction = true;
        } catch (Throwable ignored) {}
        try {
            r.run();
            if (transaction) {
                // Success is marked only when run() returns normally; an exception skips it, so
                // endTransaction rolls the changes back.
                db.setTransactionSuccessful();
            }
        } finally {
            if (transaction) {
                db.endTransaction();
            }
        }
    }

    private static void insertAll(
            @NonNull List<Label<Label<String, String>, String>> list,
            @NonNull ContentValues values,
            @NonNull SQLiteDatabase db
    ) {
        for (Label<Label<String, String>, String> entry : list) {
            // One ContentValues is reused; all three columns are overwritten on each pass, so no
            // field carries over from the previous row.
            values.put("groupName", entry.first.first);
            values.put("name", entry.first.second);
            values.put("value", entry.second);
            // CONFLICT_REPLACE on the (groupName, name) primary key overwrites any existing value.
            db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void upgradeSchema(@NonNull SQLiteDatabase db) {
        // A new database (version 0) gets the table; a version 1 database gets the cleanup below;
        // both end at version 2. Any other version falls through unchanged.
        switch (db.getVersion()) {
            case 0: {
                db.execSQL("CREATE TABLE IF NOT EXISTS config (groupName VARCHAR, name VARCHAR, value VARCHAR, " +
                        "PRIMARY KEY(groupName, name) )");
                break;
            }
            case 1: {
                db.beginTransaction();
                final SQLiteStatement delete = db.compileStatement("DELETE FROM config WHERE name=? AND groupName LIKE ?");
                try {
                    // The "/%" pattern matches group names that start with "/". This binding stays
                    // in place while the name parameter is rebound for each execute.
                    delete.bindString(2, "/%");

                    delete.bindString(1, "Size");
                    delete.execute();

                    delete.bindString(1, "Title");
                    delete.execute();

                    delete.bindString(1, "Language");
                    delete.execute();

                    delete.bindString(1, "Encoding");
                    delete.execute();

                    delete.bindString(1, "AuthorSortKey");
                    delete.execute();

                    delete.bindString(1, "AuthorDisplayName");
                    delete.execute();

                    delete.bindString(1, "EntriesNumber");
                    delete.execute();

                    delete.bindString(1, "TagList");
                    delete.execute();

                    delete.bindString(1, "Sequence");
                    delete.execute();

                    delete.bindString(1, "Number in seq");
                    delete.execute();

                } finally {
                    delete.close();
                }
                // Also removes, in those same groups, every name that starts with "Entry".
                db.execSQL("DELETE FROM config WHERE name LIKE 'Entry%' AND groupName LIKE '/%'");
                db.setTransactionSuccessful();
                db.endTransaction();
                // VACUUM runs only after the transaction ends, since SQLite cannot vacuum inside
                // one.
                db.execSQL("VACUUM");
                SQLiteDatabase.releaseMemory();
                System.gc();
                System.gc();
                break;
            }
        }
        // Recording version 2 makes later opens skip both branches.
        db.setVersion(2);
    }

    // Copies the settings stored under the old package once; a "Transferred" marker prevents repeats.
    private void migrateLegacyConfig(
            @NonNull SQLiteDatabase newDb,
            @NonNull String oldPackage
    ) {
        try (Cursor cursor = newDb.rawQuery(
                "SELECT value FROM config WHERE groupName=? AND name=?",
                new String[]{"Config", "Transferred"}
        )) {
            // If the marker row exists, the copy already ran and is skipped.
            if (cursor.moveToNext()) {
                return;
            }
        }

        final ContentValues values = new ContentValues();
        final AbstractConfigStorage cm = new ConfigManager(getContext(), oldPackage);
        try {
            // Entries are read through a ConfigManager bound to the old package and inserted in
            // one transaction, with existing rows replaced.
            final List<Label<Label<String, String>, String>> items = cm.getAllEntries();
            runInTransaction(newDb, () -> insertAll(items, values, newDb));
        } catch (Exception ignore) {
        } finally {
            values.put("groupName", "Config");
            values.put("name", "Transferred");
            values.put("value", "true");
            newDb.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

            case SET: {
                SQLiteDatabase db = getDatabase();
                // values must carry groupName, name and value columns. The method returns null
                // instead of a row URI.
                db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        String authority = getContext().getPackageName() + ".config";
        uriMatcher.addURI(authority, "get", GET);
        uriMatcher.addURI(authority, "set", SET);
        uriMatcher.addURI(authority, "delete", DELETE);
        uriMatcher.addURI(authority, "deleteGroup", DELETE_GROUP);
        uriMatcher.addURI(authority, "groups", GROUPS);
        uriMatcher.addURI(authority, "values", VALUES);
        return true;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported; this reports zero rows changed.
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, @NonNull String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

            case GET: {
                SQLiteDatabase db = getDatabase();
                // selectionArgs must be [group, name]. The cursor holds at most one "value" column
                // row and is empty when the setting is unset. The caller closes it.
                return db.rawQuery("SELECT value FROM config WHERE groupName=? AND name=?", selectionArgs);
            }
            case GROUPS: {
                SQLiteDatabase db = getDatabase();
                // selectionArgs are ignored; each group name appears once.
                return db.rawQuery("SELECT DISTINCT groupName FROM config", null);
            }
            case VALUES: {
                SQLiteDatabase db = getDatabase();
                // selectionArgs must be [group]; each row pairs a name with its value.
                return db.rawQuery("SELECT name,value FROM config WHERE groupName = ?", selectionArgs);
            }
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

            case DELETE_GROUP: {
                SQLiteDatabase db = getDatabase();
                // Returns the number of rows removed, which is 0 for an unknown group.
                return db.delete("config", "groupName=?", selectionArgs);
            }
            case DELETE: {
                SQLiteDatabase db = getDatabase();
                return db.delete("config", "groupName=? AND name=?", selectionArgs);
            }
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
