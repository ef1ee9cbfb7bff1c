/*
 * Handles PDF. Its constructor initializes the document model and the asset holder from the
 * context. Metainfo is parsed from the file's own stream, and every call creates a fresh content
 * or metainfo reader.
 */
package app.fbreader.plugin;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

import app.resources3.AssetsHolder;
import pdf.PdfDocumentModel;
import pdf.PdfMetadataProvider;
import pdf.metainfo.PdfDocumentInfo;
import pdf.metainfo.PdfMetainfoParser;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;

public class PdfFormatPlugin extends ImageFormatPlugin {
	public PdfFormatPlugin(Context context,File storageDir) {
		super(context,storageDir, "PDF", ResourceIds.pdfPluginName);

		PdfDocumentModel.init(context);

		AssetsHolder.initAssets(context.getApplicationContext());
	}

	public void readMetainfo(AbstractBook book, UriFile file) {

		// A reference comparison: a file that is not its own containing regular file gets a
		// console message and no metainfo.
		if (file != file.containingRegularFile()) {
			System.err.println("Only physical PDF files are supported");
			return;
		}

		// The stream is closed on every path. Any Throwable, including a parse failure, is printed
		// rather than thrown.
		try (InputStream stream = file.openInputStream()) {
			final PdfMetainfoParser pdfParser = PdfMetainfoParser.parse(stream);
			// When the parser reports an error, the book's title and author are left as they were.
			if (!pdfParser.hasError()) {
				final PdfDocumentInfo info = pdfParser.getInfo();
				book.setTitle(info.getTitle());
				book.addAuthor(info.getAuthor());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public PdfMetadataProvider createContentReader() {
		return new PdfMetadataProvider(applicationContext);
	}

	public PdfDocumentModel createMetainfoReader() {
		return new PdfDocumentModel(applicationContext);
	}
}
