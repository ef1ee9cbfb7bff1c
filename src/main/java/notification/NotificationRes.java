package notification;

import org.zenvovel.R;

// Texts of the notification about a book file whose content changed.
public abstract class NotificationRes {
    /**
     * Not final: assigning another id here changes the text every later notification uses.
     */
    public static int modifiedTitle = R.string.book_modified_title;
    public static int modifiedText = R.string.book_modified_text;
    public static int channelName = R.string.book_modified_channel;
}
