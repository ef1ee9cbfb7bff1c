/*
 * Reads a PDF's subject as its annotation and renders its first page as a cover bitmap. Each call
 * opens its own Pdfium document on a PdfFileHandle descriptor, closes the document in finally,
 * then the try-with-resources closes the descriptor. Non-FileSource inputs and any thrown error,
 * including password-protected files, yield null.
 */
package pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import app.fbreader.content.ContentReader;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.filesystem.FileSource;
import org.zenvovel.widget.BitmapFactoryUtil;

public class PdfMetadataProvider extends ContentReader {
	private final PdfiumCore pdfium;

	public PdfMetadataProvider(Context context) {
		pdfium = new PdfiumCore(context.getApplicationContext());
	}

	@Override
	public String readAnnotation(UriFile file) {
		if (!(file instanceof FileSource)) {
			return null;
		}
		try (PdfFileHandle handle = new PdfFileHandle((FileSource) file)) {
			PdfDocument document = pdfium.newDocument(handle.getDescriptor());
			try {
				String subject = pdfium.getDocumentMeta(document).getSubject();
				// An empty or missing subject is reported as no annotation.
				return hasText(subject) ? subject : null;
			} finally {
				pdfium.closeDocument(document);
			}
		} catch (Throwable ignored) {
			return null;
		}
	}

	@Override
	public Bitmap loadCover(UriFile file, int maxWidth, int maxHeight) {
		if (!(file instanceof FileSource)) {
			return null;
		}
		try (PdfFileHandle handle = new PdfFileHandle((FileSource) file)) {
			PdfDocument document = pdfium.newDocument(handle.getDescriptor());
			try {
				if (pdfium.getPageCount(document) == 0) {
					return null;
				}
				// The first page must be opened before its size can be read or it can be rendered.
				pdfium.openPage(document, 0);
				int srcWidth = pdfium.getPageWidth(document, 0);
				int srcHeight = pdfium.getPageHeight(document, 0);
				// Pages under two pixels on a side produce no cover.
				if (srcWidth < 2 || srcHeight < 2) {
					return null;
				}
				// The scale is capped at 1.0, so covers are shrunk but never enlarged; a 600 by
				// 800 page into 300 by 300 takes min(0.5, 0.375) = 0.375, giving 225 by 300.
				float scale = Math.min(1.0f, Math.min(
						(maxWidth * 1.0f) / srcWidth,
						(maxHeight * 1.0f) / srcHeight
				));
				// Rounding is floored at 1 so an extreme aspect ratio cannot request a zero-sized
				// bitmap.
				int dstWidth = Math.max(1, Math.round(srcWidth * scale));
				int dstHeight = Math.max(1, Math.round(srcHeight * scale));
				Bitmap bitmap = BitmapFactoryUtil.createBitmapSafe(dstWidth, dstHeight,
						Bitmap.Config.ARGB_8888);
				// Fills the bitmap with white first so areas the page leaves unpainted show white
				// instead of transparency.
				bitmap.eraseColor(Color.WHITE);
				pdfium.renderPageBitmap(document, bitmap, 0, 0, 0, dstWidth, dstHeight, true);
				return bitmap;
			} finally {
				pdfium.closeDocument(document);
			}
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static boolean hasText(String text) {
		return text != null && text.length() > 0;
	}
}
