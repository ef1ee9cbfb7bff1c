package app.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;

public abstract class ContentSchemeSupport {
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static BooleanOption getContentSchemeOption(Context context) {
        return ConfigManager.getInstance(context).getBooleanOption("Files", "useContentScheme", false);
    }

    /**
     * From API 29 on, the content scheme is used whatever the stored option says.
     */
    public static boolean isContentSchemeUsed(Context context) {
        return isAndroidQOrLater() || getContentSchemeOption(context).getBoolean();
    }

    public static boolean requiresDocumentUri(Context context, Uri uri) {
        // False for null and while the content scheme is off. With it on, it is true only when the
        // outermost URI is not a file URI.
        return uri != null && isContentSchemeUsed(context) && !"file".equals(Paths.getOutermostUri(uri).getScheme());
    }
}
