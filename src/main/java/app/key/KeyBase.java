package app.key;

/**
 * Base of the small value classes that compare, hash and print by their state values.
 */
public abstract class KeyBase {
}
