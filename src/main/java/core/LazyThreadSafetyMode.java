/*
 * Names three thread-safety modes; declaration order fixes each constant's ordinal.
 */
package core;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,

    PUBLICATION,

    NONE,
}
