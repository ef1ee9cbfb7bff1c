/*
 * An integer setting stored as decimal text and clamped to its range both when read and when
 * written.
 */
package org.zenvovel.config;

import androidx.annotation.NonNull;

/**
 * An integer kept within min..max; a stored value that is not a number reads as the default.
 */
public final class IntegerRangeOption extends ConfigOption {
    public final int minValue;
    public final int maxValue;
    private final int defaultValue;

    IntegerRangeOption(@NonNull ConfigManager storage, @NonNull String group, @NonNull String name, int min, int max, int defaultValue) {
        super(storage, group, name, String.valueOf(defaultValue));
        this.minValue = min;
        this.maxValue = max;
        this.defaultValue = defaultValue;
    }

    /**
     * E.g. with range 1..10, 0 gives 1 and 15 gives 10.
     */
    private int clamp(int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    public int getValue() {
        try {
            // Clamping on read also bounds a stored value that lies outside this range.
            return clamp(Integer.parseInt(getString()));
        } catch (NumberFormatException e) {
            // A default outside the range is clamped as well.
            return clamp(defaultValue);
        }
    }

    public void setValue(int value) {
        setString(String.valueOf(clamp(value)));
    }
}
