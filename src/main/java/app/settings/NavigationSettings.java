/*
 * Holds the reader's navigation options, each bound once to a key in the "Options" group of the
 * shared ConfigManager. getInstance builds the single object on its first call and returns that
 * same object afterwards, so every caller reads and writes the same option objects. The two enums
 * list the choices for word tapping and footnote toasts, and each choice carries the string
 * resource used as its label.
 */
package app.settings;

import android.content.Context;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;

import app.main.StringRes;

public class NavigationSettings {
    public final BooleanOption  navigateAllWords;
    public final BooleanOption showNavigationThumbnails;
    public final EnumOption<WordTappingMode> wordTappingAction;
    public final EnumOption showFootnoteToast;

    private static volatile  NavigationSettings instance;

    /**
     * Choices for what tapping a word does; titleRes is the string resource shown for the choice.
     */
    public  enum WordTappingMode {
        none(StringRes.wordTappingNone),
        selectSingleWord(StringRes.wordTappingSelectSingleWord),
        startSelection(StringRes.wordTappingStartSelection),
        openDictionary(StringRes.wordTappingOpenDictionary);

        public  int titleRes;

        WordTappingMode(int stringId) {
            titleRes = stringId;
        }
    }



    public enum FootnoteToastMode {
        never(StringRes.footnoteToastNever),
        footnotesOnly(StringRes.footnoteToastFootnotesOnly),
        footnotesAndSuperscripts(StringRes.footnoteToastFootnotesAndSuperscripts),
        allInternalLinks(StringRes.footnoteToastAllInternalLinks);

        public int titleRes;

        FootnoteToastMode(int stringId) {
            titleRes = stringId;
        }
    }

    /**
     * These defaults apply when nothing is stored: both flags are off, tapping a word starts a
     * selection, and footnote toasts show for footnotes and superscripts.
     */
    private NavigationSettings(Context context) {

        ConfigManager manager = ConfigManager.getInstance(context);
        navigateAllWords = manager.getBooleanOption("Options", "NavigateAllWords", false);
        showNavigationThumbnails = manager.getBooleanOption("Options", "showNavigationThumbnails", false);
        wordTappingAction = manager.getEnumOption("Options", "WordTappingAction", WordTappingMode.startSelection);

        showFootnoteToast = manager.getEnumOption("Options", "ShowFootnoteToast", FootnoteToastMode.footnotesAndSuperscripts);
    }

    public static NavigationSettings getInstance(Context context) {
        if (NavigationSettings.instance == null) {
            NavigationSettings.instance = new NavigationSettings(context);
        }
        return NavigationSettings.instance;
    }
}
