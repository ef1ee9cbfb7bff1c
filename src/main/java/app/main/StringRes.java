/*
 * Holds string resource ids as public static ints for code in this package. Each entry is either a
 * fixed literal id or a value read from R.string when the class is first initialized. Both kinds
 * are plain ints, passed to calls such as setText and getString. The fields are not final, so they
 * are not compile-time constants and cannot be switch case labels, and reassigning one changes
 * what every later caller gets.
 */
package app.main;

import org.zenvovel.R;

// String resource ids; unnamed ones are named after their values.
public abstract class StringRes {

    /**
     * Literal ids are interleaved with the R-based ones. Declaration order has no meaning, because
     * each field is set on its own when the class initializes. A literal names the intended string
     * only while the packaged resource table gives that string the same number; an R-based field
     * follows the build's numbering.
     */
    public static int string_7f1201ee = 2131886574;
    public static int string_7f120340 = 2131886912;
    public static int string_7f1201ef = 2131886575;
    public static int string_7f120359 = 2131886937;
    public static int string_7f1201f0 = 2131886576;
    public static int string_7f120372 = 2131886962;
    public static int string_7f1201f1 = 2131886577;
    public static int string_7f120373 = 2131886963;
    public static int string_7f1201f2 = 2131886578;
    public static int string_7f120374 = 2131886964;
    public static int string_7f1201f3 = 2131886579;
    /**
     * Paired with comicBookPluginTitle in the PluginInstallAdapter constructor: the title goes on
     * the row and the summary goes under it.
     */
    public static int comicBookPluginSummary = R.string.plugin_comic_book_summary;
    public static int string_7f1201f4 = 2131886580;
    public static int comicBookPluginTitle = R.string.plugin_comic_book_title;
    public static int string_7f120220 = 2131886624;
    /**
     * The djvu pair. PluginInstallAdapter offers it whenever that plugin is missing, premium or
     * not.
     */
    public static int djvuPluginSummary = R.string.plugin_djvu_summary;
    public static int string_7f12028f = 2131886735;
    public static int djvuPluginTitle = R.string.plugin_djvu_title;
    public static int string_7f120290 = 2131886736;
    /**
     * Shown by PluginInstallAdapter in the single placeholder row used when no plugin is missing.
     * The row's summary and icon are hidden then.
     */
    public static int noPluginsToInstall = R.string.no_plugins_to_install;
    public static int string_7f120291 = 2131886737;
    /**
     * The PDF pair, offered only to users who are not premium.
     */
    public static int pdfPluginSummary = R.string.plugin_pdf_summary;
    public static int string_7f120292 = 2131886738;
    public static int pdfPluginTitle = R.string.plugin_pdf_title;
    public static int string_7f120293 = 2131886739;
    public static int string_7f120388 = 2131886984;
    public static int string_7f120294 = 2131886740;
    public static int string_7f120572 = 2131887474;
    public static int string_7f120295 = 2131886741;
    public static int string_7f120573 = 2131887475;
    public static int string_7f120296 = 2131886742;
    public static int string_7f120574 = 2131887476;
    public static int string_7f1202a8 = 2131886760;
    public static int string_7f120575 = 2131887477;
    public static int string_7f1202a9 = 2131886761;
    public static int string_7f120576 = 2131887478;
    public static int string_7f1202aa = 2131886762;
    public static int string_7f120577 = 2131887479;
    public static int string_7f1202ab = 2131886763;
    public static int string_7f120583 = 2131887491;
    public static int string_7f1202ac = 2131886764;
    public static int string_7f12058b = 2131887499;
    public static int string_7f1202ad = 2131886765;
    /**
     * BookSharing reads this with getString and parses it with Html.fromHtml before putting it in
     * the send intent's text. Markup in the resource is therefore rendered as styled text, and a
     * literal angle bracket or ampersand has to be escaped.
     */
    public static int shareBookText = R.string.share_book_text;
    public static int string_7f1202ae = 2131886766;
    public static int string_7f1205ba = 2131887546;
    public static int string_7f1202b0 = 2131886768;
    public static int string_7f1205bb = 2131887547;
    public static int string_7f1202b1 = 2131886769;
    public static int string_7f1205bc = 2131887548;
    public static int string_7f1202b2 = 2131886770;
    public static int string_7f1205d3 = 2131887571;

    /**
     * Another run of literal ids, under the same numbering precondition.
     */
    public static int string_7f12001e = 2131886110;
    public static int string_7f1202b4 = 2131886772;
    public static int string_7f1205d4 = 2131887572;
    public static int string_7f12001f = 2131886111;
    public static int string_7f1202b5 = 2131886773;
    public static int string_7f1205d5 = 2131887573;
    public static int string_7f120020 = 2131886112;
    public static int string_7f1202b6 = 2131886774;
    public static int string_7f1205d6 = 2131887574;
    public static int string_7f120021 = 2131886113;
    public static int string_7f1202b7 = 2131886775;
    public static int string_7f1200c9 = 2131886281;
    public static int string_7f1202b8 = 2131886776;
    public static int string_7f1200ca = 2131886282;
    public static int string_7f1202b9 = 2131886777;
    public static int string_7f1200cb = 2131886283;
    public static int string_7f1202ba = 2131886778;
    public static int string_7f120103 = 2131886339;
    public static int string_7f1202bb = 2131886779;
    public static int string_7f120104 = 2131886340;
    public static int string_7f1202bc = 2131886780;
    public static int string_7f120105 = 2131886341;
    public static int string_7f1202be = 2131886782;
    public static int string_7f120106 = 2131886342;
    public static int string_7f1202bf = 2131886783;
    public static int string_7f120107 = 2131886343;
    public static int string_7f1202c0 = 2131886784;
    public static int string_7f120153 = 2131886419;
    public static int string_7f1202c1 = 2131886785;
    public static int string_7f120155 = 2131886421;
    public static int string_7f1202c2 = 2131886786;
    public static int string_7f120156 = 2131886422;
    public static int string_7f1202c3 = 2131886787;
    public static int string_7f120157 = 2131886423;
    public static int string_7f1202c4 = 2131886788;
    public static int string_7f120158 = 2131886424;
    public static int string_7f1202c5 = 2131886789;
    public static int string_7f120159 = 2131886425;
    public static int string_7f1202c6 = 2131886790;
    public static int string_7f120172 = 2131886450;
    public static int string_7f1202c7 = 2131886791;
    public static int string_7f120173 = 2131886451;
    public static int string_7f1202c8 = 2131886792;
    public static int string_7f120174 = 2131886452;
    public static int string_7f1202e6 = 2131886822;
    public static int string_7f120175 = 2131886453;
    public static int string_7f1202e7 = 2131886823;
    public static int string_7f120176 = 2131886454;
    public static int string_7f1202e8 = 2131886824;
    public static int string_7f120177 = 2131886455;
    public static int string_7f1202e9 = 2131886825;
    public static int string_7f120178 = 2131886456;
    public static int string_7f1202ea = 2131886826;
    public static int string_7f120179 = 2131886457;
    public static int string_7f1202eb = 2131886827;

    /**
     * From here through wordTappingStartSelection, fields are sorted by name and read from
     * R.string by the matching snake_case name. A new entry of the same kind belongs at its sorted
     * place.
     */
    public static int footnoteToastAllInternalLinks = R.string.footnote_toast_all_internal_links;
    public static int footnoteToastFootnotesAndSuperscripts = R.string.footnote_toast_footnotes_and_superscripts;
    public static int footnoteToastFootnotesOnly = R.string.footnote_toast_footnotes_only;
    public static int footnoteToastNever = R.string.footnote_toast_never;
    /**
     * Several labels pair by name with icons in DrawableResourceIds, such as menuBookInfo and
     * iconBookInfo. Each side is resolved separately, so renaming one resource does not rename the
     * other.
     */
    public static int menuBookInfo = R.string.menu_book_info;
    public static int menuBookmarks = R.string.menu_bookmarks;
    public static int menuCancel = R.string.menu_cancel;
    public static int menuChangeFontSize = R.string.menu_change_font_size;
    public static int menuDay = R.string.menu_day;
    public static int menuDayNight = R.string.menu_day_night;
    public static int menuDecreaseFont = R.string.menu_decrease_font;
    public static int menuGotoPageNumber = R.string.menu_goto_page_number;
    public static int menuHelp = R.string.menu_help;
    public static int menuIncreaseFont = R.string.menu_increase_font;
    public static int menuLibrary = R.string.menu_library;
    public static int menuNetworkLibrary = R.string.menu_network_library;
    public static int menuNight = R.string.menu_night;
    public static int menuOpenReadino = R.string.menu_open_readino;
    public static int menuPickFile = R.string.menu_pick_file;
    public static int menuPlugins = R.string.menu_plugins;
    public static int menuPreferences = R.string.menu_preferences;
    public static int menuReadAloud = R.string.menu_read_aloud;
    public static int menuScreenOrientation = R.string.menu_screen_orientation;
    public static int menuScreenOrientationLandscape = R.string.menu_screen_orientation_landscape;
    public static int menuScreenOrientationPortrait = R.string.menu_screen_orientation_portrait;
    public static int menuScreenOrientationReverseLandscape = R.string.menu_screen_orientation_reverse_landscape;
    public static int menuScreenOrientationReversePortrait = R.string.menu_screen_orientation_reverse_portrait;
    public static int menuScreenOrientationSensor = R.string.menu_screen_orientation_sensor;
    public static int menuScreenOrientationSystem = R.string.menu_screen_orientation_system;
    public static int menuSearch = R.string.menu_search;
    public static int menuShareBook = R.string.menu_share_book;
    public static int menuToc = R.string.menu_toc;
    public static int menuTtsPlus = R.string.menu_tts_plus;
    public static int menuWhatsNew = R.string.menu_whats_new;
    /**
     * The sort is textual, so BatteryAbove25 comes before BatteryAbove50 and FiveMinutes comes
     * before TwoMinutes. Position here says nothing about the order of options elsewhere.
     */
    public static int preventSleepAlways = R.string.prevent_sleep_always;
    public static int preventSleepBatteryAbove25 = R.string.prevent_sleep_battery_above_25;
    public static int preventSleepBatteryAbove50 = R.string.prevent_sleep_battery_above_50;
    public static int preventSleepFiveMinutes = R.string.prevent_sleep_five_minutes;
    public static int preventSleepNever = R.string.prevent_sleep_never;
    public static int preventSleepTwoMinutes = R.string.prevent_sleep_two_minutes;
    public static int sectionBookMenuExtras = R.string.section_book_menu_extras;
    public static int sectionBookMenuLower = R.string.section_book_menu_lower;
    public static int sectionBookMenuUpper = R.string.section_book_menu_upper;
    public static int sectionDisabled = R.string.section_disabled;
    public static int sectionMainMenu = R.string.section_main_menu;
    public static int sectionToolbarOrMainMenu = R.string.section_toolbar_or_main_menu;
    public static int statusBarAlwaysHide = R.string.status_bar_always_hide;
    public static int statusBarAlwaysShow = R.string.status_bar_always_show;
    public static int statusBarShowIfNotchOnTop = R.string.status_bar_show_if_notch_on_top;
    /**
     * The sort is textual, not numeric: 1, 10, 20, 3, 300, 40, 5, 60. The number is only part of
     * the resource name; the field's value is a resource id, not a duration.
     */
    public static int toastDuration1 = R.string.toast_duration_1;
    public static int toastDuration10 = R.string.toast_duration_10;
    public static int toastDuration20 = R.string.toast_duration_20;
    public static int toastDuration3 = R.string.toast_duration_3;
    public static int toastDuration300 = R.string.toast_duration_300;
    public static int toastDuration40 = R.string.toast_duration_40;
    public static int toastDuration5 = R.string.toast_duration_5;
    public static int toastDuration60 = R.string.toast_duration_60;
    public static int wordTappingNone = R.string.word_tapping_none;
    public static int wordTappingOpenDictionary = R.string.word_tapping_open_dictionary;
    public static int wordTappingSelectSingleWord = R.string.word_tapping_select_single_word;
    public static int wordTappingStartSelection = R.string.word_tapping_start_selection;

    // The selection popup's copy confirmation and share subject.
    public static int textCopied = R.string.text_copied;
    public static int shareSubject = R.string.share_subject;
    /**
     * These five keep the snake_case of their resource names instead of the camelCase used
     * elsewhere in this class. Callers must use them exactly as spelled.
     */
    public static int translating = R.string.translating;
    public static int no_network = R.string.no_network;
    public static int open_in_browser = R.string.open_in_browser;
    public static int translation_failed = R.string.translation_failed;
    public static int open_in_app = R.string.open_in_app;
}
