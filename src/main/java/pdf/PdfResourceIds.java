package pdf;

/**
 * Android string resource ids for the password error messages used in open.
 */
public abstract class PdfResourceIds {
	public static int wrongPasswordMessage = 2131886956;
	public static int passwordRequiredMessage = 2131886957;
}
