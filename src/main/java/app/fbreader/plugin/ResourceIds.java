/*
 * Public, static and non-final, so any code can reassign an id, and every plugin reads the current
 * value when it looks up a plugin name or builds an error message.
 */
package app.fbreader.plugin;

// String resource ids used by the format plugins.
public abstract class ResourceIds {
	/**
	 * The plugin constructors pass these name ids to their superclass. PluginCollection passes the
	 * error ids to getString together with a display name or book title.
	 */
	public static int cbzPluginName = 2131886529;
	public static int djvuPluginName = 2131886530;
	public static int emptyFileError = 2131886515;
	public static int notOpenableError = 2131886517;
	public static int notPhysicalFileError = 2131886511;
	public static int pdfPluginName = 2131886538;
	public static int unknownFormatError = 2131886518;
	public static int string2131886512 = 2131886512;
	public static int string2131886514 = 2131886514;
	public static int string2131886531 = 2131886531;
	public static int string2131886532 = 2131886532;
	public static int string2131886533 = 2131886533;
	public static int string2131886534 = 2131886534;
	public static int string2131886535 = 2131886535;
	public static int string2131886536 = 2131886536;
	public static int string2131886537 = 2131886537;
	public static int string2131886539 = 2131886539;
	public static int string2131886540 = 2131886540;
}
