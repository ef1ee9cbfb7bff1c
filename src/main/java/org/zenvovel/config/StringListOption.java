/*
 * A list-of-strings setting stored as one string joined by a delimiter and split back apart on
 * read.
 */
package org.zenvovel.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A list of strings stored joined by a delimiter; the empty string is the empty list.
 */
public final class StringListOption extends ConfigOption {
    private final String delimiter;

    StringListOption(@NonNull ConfigManager storage, @NonNull String group, @NonNull String name, List<String> defaultValue, String delimiter) {
        super(storage, group, name, TextUtils.join(delimiter, defaultValue));
        this.delimiter = delimiter;
    }

    public List<String> getValue() {
        final String value = getString();
        // The delimiter is quoted so it matches literally, and limit -1 keeps trailing empty
        // items; e.g. "a,,b," with "," gives [a, "", b, ""]. Because an empty string reads as the
        // empty list, a list holding one empty string reads back empty.
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(Pattern.quote(delimiter), -1)));
    }

    public void setValue(List<String> value) {
        setString(TextUtils.join(delimiter, value));
    }
}
