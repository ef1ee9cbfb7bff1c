package sharing;

import android.content.Context;

import org.zenvovel.R;
import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;

/**
 * How a book is shared: the text template, where %title% and %authors% stand for the book's
 * title and authors, and whether its cover goes along.
 */
public class ShareSettings {
    public final StringOption template;
    public final BooleanOption includeCover;

    public ShareSettings(Context context) {
        final ConfigManager manager = ConfigManager.getInstance(context);
        // The default text is read from resources now, in this context's locale; a stored template
        // overrides it.
        template = manager.getStringOption("Sharing", "template", context.getString(R.string.share_book_template));
        includeCover = manager.getBooleanOption("Sharing", "includeCover", true);
    }
}
