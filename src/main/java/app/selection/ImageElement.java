package app.selection;

import org.zenvovel.image.FileImage;

/**
 * An image of the page as a tap finds it.
 */
public final class ImageElement {
	public final FileImage image;

	/**
	 * Shares its simple name with TextDatabase.ImageElement; PageView spells both names out in
	 * full.
	 */
	ImageElement(FileImage image) {
		this.image = image;
	}
}
