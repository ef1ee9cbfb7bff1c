package icons;

// Icons the text can show before a label, as spacing element values.
public abstract class Icons {
	/**
	 * Values must stay distinct; a new icon needs an unused number.
	 */
	public static final int TWITTER = 1;
	public static final int GOODREADS = 2;
}
