/*
 * Holds string resource ids for the PDF password error messages.
 */
package pdf;

import org.zenvovel.R;

public abstract class PdfResourceIds {
	public static int wrongPasswordMessage = R.string.pdf_wrong_password;
	public static int passwordRequiredMessage = R.string.pdf_password_required;
}
