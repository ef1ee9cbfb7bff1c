/*
 * A ClassCastException with only a message, so ClassCastException handlers also catch it.
 */
package core;

public class TypeCastException extends ClassCastException {
	public TypeCastException(String msg) {
		super(msg);
	}
}
