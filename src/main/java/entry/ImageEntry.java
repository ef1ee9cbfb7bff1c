/*
 * Single-word span entry that keeps the FileImage taken from an ImageElement at a book position.
 */
package entry;

import position.BookPosition;

import app.selection.ImageElement;

import org.zenvovel.image.FileImage;

public final class ImageEntry extends BaseEntry {

	public final FileImage image;

	public ImageEntry(BookPosition position, ImageElement element) {
		super(position);
		this.image = element.image;
	}
}
