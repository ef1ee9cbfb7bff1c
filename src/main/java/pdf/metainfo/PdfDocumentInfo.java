package pdf.metainfo;

/**
 * Entries of a PDF's document information dictionary; null where the document has none.
 */
public class PdfDocumentInfo {
	private final String title;
	private final String author;

	/**
	 * Package-private, so only classes in pdf.metainfo create these.
	 */
	PdfDocumentInfo(String title, String author) {
		this.title = title;
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}
}
