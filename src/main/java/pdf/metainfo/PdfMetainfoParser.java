package pdf.metainfo;

import java.io.InputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * Reads a PDF's document information dictionary with PDFBox. A file that cannot be read, or
 * needs a password, gives an error and no info.
 */
public class PdfMetainfoParser {
	private final PdfDocumentInfo info;

	private PdfMetainfoParser(PdfDocumentInfo info) {
		this.info = info;
	}

	/**
	 * Reads the whole stream into memory; the stream is not closed.
	 */
	public static PdfMetainfoParser parse(InputStream stream) {
		// The document is closed when the block ends, also on failure; only the two strings
		// outlive it.
		try (PDDocument document = Loader.loadPDF(new RandomAccessReadBuffer(stream))) {
			final PDDocumentInformation information = document.getDocumentInformation();
			return new PdfMetainfoParser(new PdfDocumentInfo(information.getTitle(), information.getAuthor()));
		} catch (Exception e) {
			// Any exception while loading or reading ends here, with no info.
			return new PdfMetainfoParser(null);
		}
	}

	public boolean hasError() {
		return info == null;
	}

	/**
	 * Null exactly when hasError() is true.
	 */
	public PdfDocumentInfo getInfo() {
		return info;
	}
}
