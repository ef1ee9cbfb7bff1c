/*
 * Stores settings as (group, name) string values held by a ContentProvider at "<package>.config",
 * mapping each storage operation to a content URI path: get, groups, values, set and delete. The
 * typed option getters wrap this manager in option objects that read and write through these
 * overridden storage methods. getInstance keeps one process-wide manager for the calling app's own
 * package, while the constructor can reach any package's provider.
 */
package org.zenvovel.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.list.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of a package, read and written through its ConfigProvider ("package.config").
 */
public class ConfigManager extends AbstractConfigStorage {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile ConfigManager instance;

    private final Context context;
    private final String authority;

    public ConfigManager(Context context, String packageName) {
        // Keeps the application context when there is one, so a long-lived manager does not hold
        // on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authority = packageName + ".config";
    }

    /**
     * The context from the first call fixes the package for every later call; contexts passed
     * later are ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context, context.getPackageName());
                }
            }
        }
        return instance;
    }

    private Uri uri(String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }

    public BooleanOption getBooleanOption(@NonNull String group, @NonNull String name, boolean defaultValue) {
        return new BooleanOption(this, group, name, defaultValue);
    }

    public StringOption getStringOption(@NonNull String group, @NonNull String name, String defaultValue) {
        return new StringOption(this, group, name, defaultValue);
    }

    public IntegerRangeOption getIntegerOption(@NonNull String group, @NonNull String name, int defaultValue) {
        // The full int range means clamping never alters a parsed value.
        return getIntegerRangeOption(group, name, Integer.MIN_VALUE, Integer.MAX_VALUE, defaultValue);
    }

    public IntegerRangeOption getIntegerRangeOption(@NonNull String group, @NonNull String name, int min, int max, int defaultValue) {
        return new IntegerRangeOption(this, group, name, min, max, defaultValue);
    }

    public <T extends Enum<T>> EnumOption<T> getEnumOption(@NonNull String group, @NonNull String name, T defaultValue) {
        return new EnumOption<>(this, group, name, defaultValue);
    }

    public StringListOption getListOption(@NonNull String group, @NonNull String name, List<String> defaultValue, String delimiter) {
        return new StringListOption(this, group, name, defaultValue, delimiter);
    }

    @Override
    String readValue(String group, String name) {
        // Group and name go as selection arguments; the value is column 0 of the first row, or
        // null when no row comes back.
        try (Cursor cursor = context.getContentResolver().query(uri("get"), null, null, new String[]{group, name}, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    @Override
    List<String> readGroupNames() {
        final List<String> names = new ArrayList<>();
        // Each row carries one group name in column 0.
        try (Cursor cursor = context.getContentResolver().query(uri("groups"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Override
    Map<String, String> readGroup(String group) {
        final Map<String, String> values = new HashMap<>();
        // Each row has a name in column 0 and a value in column 1; a repeated name keeps the last
        // row's value.
        try (Cursor cursor = context.getContentResolver().query(uri("values"), null, null, new String[]{group}, null)) {
            while (cursor.moveToNext()) {
                values.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return values;
    }

    @Override
    void writeValue(String group, String name, String value) {
        final ContentValues values = new ContentValues();
        values.put("groupName", group);
        values.put("name", name);
        values.put("value", value);
        context.getContentResolver().insert(uri("set"), values);
    }

    @Override
    void deleteValue(String group, String name) {
        // Group and name go as selection arguments, just as in readValue.
        context.getContentResolver().delete(uri("delete"), null, new String[]{group, name});
    }
}
