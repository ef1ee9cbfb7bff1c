package x3;

/**
 * One entry of a PopupMenu: the id its listener receives and the title shown.
 */
public class PopupItem {
    /**
     * Nothing checks that ids are unique.
     */
    private final int id;
    public final String title;

    public PopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }
}
