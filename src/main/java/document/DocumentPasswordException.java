package document;

/**
 * A document that needs a password, or was given a wrong one.
 */
public class DocumentPasswordException extends DocumentException {
	/**
	 * A subclass, so catching DocumentException also catches password failures.
	 */
	public DocumentPasswordException(String message) {
		super(message);
	}
}
