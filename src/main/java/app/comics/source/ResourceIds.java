package app.comics.source;

public abstract class ResourceIds {
	/**
	 * Message shown when openBook cannot open the file as a comic archive.
	 */
	public static int errorMessageId = 2131886362;
}
