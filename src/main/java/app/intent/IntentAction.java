package app.intent;

import android.content.Context;
import android.content.Intent;

/**
 * The app's own intent actions; each is the app's action prefix and the constant's name.
 */
public enum IntentAction {
    BOOK_MODIFIED,
    VIEW,
    READ_ALOUD,
    BOOK_INFO,
    TABLE_OF_CONTENTS,
    PREFERENCES,
    PICK_FILE,
    NETWORK_LIBRARY,
    LIBRARY,
    BOOKMARKS,
    CRASH;

    /**
     * VIEW, for example, gives "org.zenvovel.action.VIEW"; renaming a constant changes its action
     * string.
     */
    public String getAction() {
        return "org.zenvovel.action." + name();
    }

    public Intent createIntent(Context context) {
        // Limited to this app's package, so no other app receives it.
        return new Intent(getAction()).setPackage(context.getPackageName());
    }
}
