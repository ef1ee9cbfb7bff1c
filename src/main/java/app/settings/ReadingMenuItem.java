/*
 * Describes entries of the reading-mode menu: either a plain action, or a group whose children
 * list holds nested entries. Both kinds share an id, a title string resource, an optional icon
 * resource, and compact and highlighted flags. The base constructors are private, so only classes
 * nested here can extend it.
 */
package app.settings;

import java.util.ArrayList;

public abstract class ReadingMenuItem {
    public final String id;
    public final int titleRes;
    public final Integer iconRes;
    public final boolean compact;
    public final boolean highlighted;

    private ReadingMenuItem(String id, int titleRes, Integer iconRes, boolean compact, boolean highlighted) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.compact = compact;
        this.highlighted = highlighted;
    }

    /**
     * This short form leaves both compact and highlighted false.
     */
    private ReadingMenuItem(String id, int titleRes, Integer iconRes) {
        this(id, titleRes, iconRes, false, false);
    }

    public static final class MenuAction extends ReadingMenuItem {
        public MenuAction(String id, int titleRes, Integer iconRes) {
            super(id, titleRes, iconRes);
        }

        /**
         * Omits the icon by passing null for iconRes.
         */
        public MenuAction(String id, int titleRes) {
            this(id, titleRes, null);
        }

        public MenuAction(String id, int titleRes, Integer iconRes, boolean compact, boolean highlighted) {
            super(id, titleRes, iconRes, compact, highlighted);
        }
    }

    public static class MenuGroup extends ReadingMenuItem {

        public final ArrayList children = new ArrayList();

        public MenuGroup(String id, int titleRes, Integer iconRes) {
            super(id, titleRes, iconRes);

        }
    }
}
