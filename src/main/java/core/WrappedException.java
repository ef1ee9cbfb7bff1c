/*
 * Unchecked exception holding only a message, with no cause attached.
 */
package core;

public final class WrappedException extends RuntimeException {
	public WrappedException(String msg) {
		super(msg);
	}
}
