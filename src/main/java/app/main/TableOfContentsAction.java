/*
 * Opens the table of contents screen and waits for a result under request code 25. Both isEnabled
 * and run require a contents tree from the reading view. run passes the book, the page count, the
 * tree (inline or by file) and a page map built from that tree.
 */
package app.main;

import android.content.Intent;

import app.intent.IntentAction;
import app.toc.ContentsTree;

import org.zenvovel.book.BookIntents;
import org.zenvovel.widget.ReaderView;

class TableOfContentsAction extends Action {

    TableOfContentsAction(MainActivityBase activity) {
        super(activity);
    }

    @Override
    public boolean isEnabled() {
        final ReaderView pageView = activity.getReadingView();
        final ContentsTree contents = pageView != null ? pageView.getContentsTree() : null;
        return contents != null;
    }

    @Override
    protected void run(Object... params) {
        final ReaderView pageView = activity.getReadingView();
        // A non-null tree means pageView was non-null, so the pageView calls below need no null
        // check.
        final ContentsTree contents = pageView != null ? pageView.getContentsTree() : null;
        if (contents == null) {
            return;
        }

        final Intent intent = IntentAction.TABLE_OF_CONTENTS.createIntent(activity);
        BookIntents.putBook(intent, pageView.getBook());
        // Extra keys are the names of ContentsTree.ExtraKey constants, so the receiving screen
        // must use the same constants.
        intent.putExtra(String.valueOf(ContentsTree.ExtraKey.reference), pageView.getPageCount());

        final String data = contents.serialize();
        // Large data goes by file path instead of inside the intent
        if (data.length() < 65536) {
            intent.putExtra(String.valueOf(ContentsTree.ExtraKey.data), data);
        } else {
            intent.putExtra(String.valueOf(ContentsTree.ExtraKey.file_path), contents.filePath);
        }
        intent.putExtra(String.valueOf(ContentsTree.ExtraKey.page_map), pageView.getPageMap(contents));

        activity.startActivityForResult(intent, 25);
    }
}
