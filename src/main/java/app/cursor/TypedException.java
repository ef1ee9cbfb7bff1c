package app.cursor;

/**
 * Runtime exception that carries the name of an exception type.
 * The type defaults to "Exception" when none is given.
 */
public class TypedException extends RuntimeException {
	/**
	 * Never null after construction.
	 */
	public final String type;


	public TypedException(String type, String message) {
		super(message);

		this.type = type == null ? "Exception" : type;
	}
}
