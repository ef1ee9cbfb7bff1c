package pdf;

import android.content.Context;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

/**
 * Stand-in for the text functions of the native PDF engine that PdfDocumentModel calls. The
 * pdfium-android build from Maven Central has no text API, so no page has a text layer:
 * openTextPage gives 0, which callers take as failure.
 */
class PdfiumTextCore extends PdfiumCore {
	PdfiumTextCore(Context context) {
		super(context);
	}

	long openTextPage(PdfDocument document, int index) {
		return 0L;
	}

	void closeTextPage(long textPage) {
	}

	int getTextCharsCount(long textPage) {
		return 0;
	}

	String getText(long textPage, int start, int count) {
		return "";
	}

	RectF getTextCharBox(long textPage, int index) {
		return null;
	}

	int[] searchText(long textPage, String query) {
		return new int[0];
	}
}
