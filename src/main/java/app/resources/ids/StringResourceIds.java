/*
 * Holds string ids as public static ints: two runs of literal ids, then named groups read from
 * R.string. Those are written with the package in full because this file imports nothing. No field
 * is final, so none is a compile-time constant, and reassigning one is seen by every later reader.
 */
package app.resources.ids;

// String resource ids, named after their values.
public abstract class StringResourceIds {

    /**
     * Each literal names its string only while the packaged resource table gives that string the
     * same number.
     */
    public static int string_7f120371 = 2131886961;
    public static int string_7f120375 = 2131886965;
    public static int string_7f120376 = 2131886966;
    public static int string_7f120377 = 2131886967;
    public static int string_7f120378 = 2131886968;
    public static int string_7f120379 = 2131886969;
    public static int string_7f12037a = 2131886970;
    public static int string_7f12037b = 2131886971;
    public static int string_7f12037c = 2131886972;
    public static int string_7f1205cd = 2131887565;
    public static int string_7f1205ce = 2131887566;
    public static int string_7f1205e9 = 2131887593;
    public static int string_7f1205ea = 2131887594;
    public static int string_7f1205eb = 2131887595;
    public static int string_7f1205ec = 2131887596;
    public static int string_7f1205ed = 2131887597;
    public static int string_7f1205ee = 2131887598;
    public static int string_7f1205fc = 2131887612;
    public static int string_7f120606 = 2131887622;
    public static int string_7f120607 = 2131887623;

    /**
     * The second run of literals; the blank line only groups them and changes nothing.
     */
    public static int string_7f120082 = 2131886210;
    public static int string_7f120083 = 2131886211;
    public static int string_7f1200cc = 2131886284;
    public static int string_7f1200cd = 2131886285;
    public static int string_7f1200d6 = 2131886294;
    public static int string_7f1200d7 = 2131886295;
    public static int string_7f1200d8 = 2131886296;
    public static int string_7f1200d9 = 2131886297;
    public static int string_7f1200da = 2131886298;
    public static int string_7f1200db = 2131886299;
    public static int string_7f1200dc = 2131886300;
    public static int string_7f1200ed = 2131886317;
    public static int string_7f120137 = 2131886391;
    public static int string_7f12017f = 2131886463;
    public static int string_7f120180 = 2131886464;
    public static int string_7f120185 = 2131886469;
    public static int string_7f12019b = 2131886491;
    public static int string_7f12019c = 2131886492;
    public static int string_7f1201a1 = 2131886497;
    public static int string_7f1201a2 = 2131886498;
    public static int string_7f1201a3 = 2131886499;
    public static int string_7f1201a4 = 2131886500;
    public static int string_7f1201a5 = 2131886501;
    public static int string_7f12035d = 2131886941;
    public static int string_7f12035e = 2131886942;
    public static int string_7f120370 = 2131886960;

    // The book opening error dialog.
    public static int openingErrorTitle = org.zenvovel.R.string.opening_error_title;
    /**
     * Each error text is read by its own resource name, so a new error kind needs both a new
     * resource and a new field here.
     */
    public static int openingErrorNoBook = org.zenvovel.R.string.opening_error_no_book;
    public static int openingErrorCannotRead = org.zenvovel.R.string.opening_error_cannot_read;
    public static int openingErrorUnknown = org.zenvovel.R.string.opening_error_unknown;

    // The TTS+ plugin warning.
    public static int ttsPluginWarningTitle = org.zenvovel.R.string.tts_plugin_warning_title;
    /**
     * Button labels and messages are separate resources, so changing one label leaves the others
     * as they are.
     */
    public static int ttsPluginLaunchButton = org.zenvovel.R.string.tts_plugin_launch_button;
    public static int ttsPluginLicensedMessage = org.zenvovel.R.string.tts_plugin_licensed_message;
    public static int ttsPluginDisableButton = org.zenvovel.R.string.tts_plugin_disable_button;
    public static int ttsPluginUnlicensedMessage = org.zenvovel.R.string.tts_plugin_unlicensed_message;
    public static int ttsPluginStoreButton = org.zenvovel.R.string.tts_plugin_store_button;

    // Messages of the reading view's link and share actions.
    public static int linkUnavailable = org.zenvovel.R.string.link_unavailable;
    /**
     * Read through the fully qualified class, like every named field in this file.
     */
    public static int noViewerFound = org.zenvovel.R.string.no_viewer_found;
    public static int shareFailed = org.zenvovel.R.string.share_failed;
}
