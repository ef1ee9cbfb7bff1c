// Stands in for pdfium's (com.shockwave.pdfium) password error: a document that needs a password or got a wrong one.
package com.shockwave.pdfium;

import java.io.IOException;

/**
 * Thrown by PdfiumCore.newDocument when the password is missing or wrong.
 */
public class PdfPasswordException extends IOException {
	public PdfPasswordException(String message) {
		super(message);
	}
}
