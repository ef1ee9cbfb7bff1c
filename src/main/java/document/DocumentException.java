package document;

/**
 * A document that cannot be opened. Unchecked, so open needs no throws clause.
 */
public class DocumentException extends RuntimeException {
	/**
	 * Carries only a message; no cause is attached.
	 */
	public DocumentException(String message) {
		super(message);
	}
}
