/*
 * Edits a book's authors in a list: onCreate reads the book from the intent, copies its authors
 * into editedAuthors and wires the Save button. The adapter shows one row per author and an add
 * row; its dialogs change only the copy, through applyName and confirmRemove, and every change
 * redraws the list and enables Save only while the copy differs from the book's authors. Save
 * clears the book's authors, adds the copy in order, stores the book through ProviderLibrary and
 * closes the screen.
 */
package org.zenvovel.library.book;

import bookres.Ids;
import bookres.Layouts;
import bookres.Strings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.list.Views;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.LabelPair;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.md.AlertDialogBuilder;

/**
 * The twin of EditTagsDialogActivity for the book's authors: edits a working copy, and Save
 * replaces all of the book's authors at once. It uses the tag screen's row layouts.
 */
public class EditAuthorsDialogActivity extends EditBookBaseActivity {
    /**
     * The working copy; its order is the author order that Save stores.
     */
    private final List<LabelPair> editedAuthors = new ArrayList<>();
    /**
     * Set in onCreate; when the intent carries no book the activity finishes before any of this is
     * used.
     */
    private Book book;

    private void updateSaveButton() {
        // List equality compares element by element in order, so removing an author and adding it
        // back at the end still enables Save.
        Views.find(this, org.zenvovel.common.Ids.save_button).setEnabled(!editedAuthors.equals(book.authors()));
    }

    private void saveAuthors() {
        // Clearing first makes the book's authors exactly the copy, in the copy's order.
        book.removeAllAuthors();
        for (LabelPair author : editedAuthors) {
            book.addAuthor(author);
        }
        ProviderLibrary.getInstance(this).saveBook(book);
        finish();
    }

    /**
     * One row per author plus a trailing "add author" row; a click opens the name editor.
     */
    private class AuthorListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            // The extra row is the add row, at position editedAuthors.size().
            return editedAuthors.size() + 1;
        }

        @Override
        public LabelPair getItem(int position) {
            // null marks the add row; getItemViewType, getView and onItemClick all branch on it.
            return position != editedAuthors.size() ? editedAuthors.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle author rows only as author rows and the add
            // row only as itself, so a convertView always has the layout this row needs.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) != null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LabelPair author = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        author != null ? Layouts.tag_item : Layouts.add_tag_item, parent, false);
            }
            if (author != null) {
                ((TextView) Views.find(convertView, Ids.tag_name)).setText(author.name);
                // The listener is set again on every bind, so a recycled row removes the author at
                // its current position.
                Views.find(convertView, Ids.tag_remove).setOnClickListener(v -> confirmRemove(position, author));
            } else {
                ((TextView) Views.find(convertView, Ids.add_tag_text)).setText(Strings.add_author);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For the add row author is null: the editor starts empty and the title reads add
            // author.
            final LabelPair author = getItem(position);
            final View dialogView = getLayoutInflater().inflate(Layouts.tag_edit_dialog, null);
            final EditText editView = (EditText) Views.find(dialogView, Ids.tag_edit);
            if (author != null) {
                editView.setText(author.name);
            }
            new AlertDialogBuilder(EditAuthorsDialogActivity.this)
                    .setView(dialogView)
                    .setTitle(author == null ? Strings.add_author : Strings.edit_author)
                    .setPositiveButton(android.R.string.ok, (d, which) -> applyName(editView.getText().toString(), author))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }

        private void confirmRemove(int position, LabelPair author) {
            new AlertDialogBuilder(EditAuthorsDialogActivity.this)
                    .setTitle(Strings.remove_author_title)
                    .setMessage(getString(Strings.remove_author_message, author.name))
                    .setPositiveButton(org.zenvovel.md.Strings.yes, (d, which) -> {
                        // Removes by the position captured when the row was bound, then redraws
                        // and rechecks Save.
                        editedAuthors.remove(position);
                        changed();
                    })
                    .setNegativeButton(org.zenvovel.md.Strings.no, null)
                    .show();
        }

        /**
         * A blank name is ignored; a new name gets its sort key as Book.addAuthor(String) gives it.
         * An author already in the list is not added twice.
         */
        private void applyName(String name, LabelPair oldAuthor) {
            // Whitespace is trimmed and runs collapse to one space: "  Ursula   K. Le Guin "
            // becomes "Ursula K. Le Guin", whose sort key below is "guin".
            name = name.trim().replaceAll("\\s+", " ");
            // An edit that leaves the name as it was changes nothing.
            if (name.isEmpty() || (oldAuthor != null && name.equals(oldAuthor.name))) {
                return;
            }
            final String[] words = name.split(" ");
            final LabelPair author = new LabelPair(name, words[words.length - 1].toLowerCase());
            final int pos = editedAuthors.indexOf(oldAuthor);
            // When the new author is already listed and an existing author was edited, that old
            // entry is dropped, merging the two; adding a listed author leaves the list unchanged.
            if (editedAuthors.contains(author)) {
                if (pos != -1) {
                    editedAuthors.remove(pos);
                }
            } else if (pos != -1) {
                editedAuthors.set(pos, author);
            } else {
                editedAuthors.add(author);
            }
            changed();
        }

        private void changed() {
            notifyDataSetChanged();
            updateSaveButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Strings.edit_authors);
        book = BookIntents.bookFromIntent(getIntent());
        // Without a book there is nothing to edit, so the screen closes at once.
        if (book == null) {
            finish();
            return;
        }
        editedAuthors.addAll(book.authors());
        Views.find(this, org.zenvovel.common.Ids.save_button).setOnClickListener(v -> saveAuthors());
        setListAdapter(new AuthorListAdapter());
        // The copy still equals the book's authors here, so Save starts disabled.
        updateSaveButton();
    }
}
