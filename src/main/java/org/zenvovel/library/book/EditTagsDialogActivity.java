/*
 * Lets the user edit a book's tags in a list dialog and writes them back only when asked. The
 * book's tags are copied into editedTags, which the adapter shows with one extra trailing row for
 * adding. Tapping a row opens an edit dialog that autocompletes from every tag the library knows,
 * and the remove button asks for confirmation first. Each change redraws the list and re-evaluates
 * the Save button. Save rewrites the book's tags from the list, stores the book and closes.
 */
package org.zenvovel.library.book;

import bookres.Ids;
import bookres.Layouts;
import bookres.Strings;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.list.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.BookTagList;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.md.AlertDialogBuilder;

public class EditTagsDialogActivity extends EditBookBaseActivity {
    /**
     * Working copy in display order; the book itself is untouched until saveTags.
     */
    private final List<BookTagList> editedTags = new ArrayList<>();
    /**
     * The library's known tags, used for autocomplete and to reuse an existing tag object when
     * typed text matches its full name. It is always read under its own lock.
     */
    private final List<BookTagList> knownTags = Collections.synchronizedList(new ArrayList<BookTagList>());
    private volatile Book book;

    /**
     * Clears the book's tags and re-adds them, so the saved order follows the edited list.
     */
    private void saveTags(@NonNull ProviderLibrary l, @NonNull View v) {
        book.removeAllTags();
        for (BookTagList t : editedTags) {
            book.addTag(t);
        }
        l.saveBook(book);
        finish();
    }

    private void updateSaveButton() {
        // Save is enabled only while the working list is not equal to the book's current tags.
        Views.find(this, org.zenvovel.common.Ids.save_button).setEnabled(!editedTags.equals(book.tags()));
    }

    private class TagListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The row's remove button asks to confirm the removal.
         */
        private void onRemoveClicked(final int pos, @NonNull final BookTagList tag, View v) {
            confirmRemoveTag(pos, tag);
        }

        private void onEditDialogConfirmed(
                @NonNull AutoCompleteTextView t, BookTagList tag, DialogInterface d, int which) {
            applyTag(t.getText().toString(), tag);
        }

        /**
         * Runs once the dialog is shown. It prefills the text with the cursor at the end when
         * editing, makes the keyboard's Done key apply the text and close the dialog, and offers
         * the known tag names as suggestions.
         */
        private void setupEditDialog(
                final BookTagList tag,
                final AutoCompleteTextView view,
                final AlertDialog dialog,
                DialogInterface d) {
            if (tag != null) {
                view.setText(tag.fullName);
                view.setSelection(tag.fullName.length());
            }
            view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        applyTag(view.getText().toString(), tag);
                        dialog.dismiss();
                    }
                    // Return true to consume event
                    return true;
                }
            });

            // The TreeSet drops duplicate names and sorts them, so [b, a, b] becomes [a, b].
            Set<String> allTags = new TreeSet<>();
            synchronized (knownTags) {
                for (BookTagList t : knownTags) {
                    allTags.add(t.fullName);
                }
            }
            view.setAdapter(new ArrayAdapter<>(EditTagsDialogActivity.this,
                    android.R.layout.simple_dropdown_item_1line, new ArrayList<>(allTags)));
            view.requestFocus();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Nullable
        @Override
        public BookTagList getItem(int position) {
            // The position just past the last tag is the add row, which has no item.
            return position != editedTags.size() ? editedTags.get(position) : null;
        }

        @Override
        public int getCount() {
            // One more than the tag count, for the add row, so an empty tag list still shows one
            // row.
            return editedTags.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a tag row and type 1 the add row, so a recycled view always has the layout
            // for its kind of row.
            return getItem(position) != null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BookTagList tag = getItem(position);
            if (convertView == null) {
                @LayoutRes final int layoutId = tag != null ? Layouts.tag_item : Layouts.add_tag_item;
                convertView = getLayoutInflater().inflate(layoutId, parent, false);
            }
            if (tag != null) {
                ((TextView) Views.find(convertView, Ids.tag_name)).setText(tag.fullName);
                // The listener is set again on every bind, because a recycled view may still hold
                // one for another position.
                Views.find(convertView, Ids.tag_remove).setOnClickListener(v -> {
                    onRemoveClicked(position, tag, v);
                });
            } else {
                ((TextView) Views.find(convertView, Ids.add_tag_text)).setText(Strings.add_tag);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, final int position, long id) {
            // A null tag means the add row. It picks the dialog title, and it makes applyTag
            // append instead of replace.
            final BookTagList tag = getItem(position);
            final View dialogView = getLayoutInflater().inflate(Layouts.tag_edit_dialog, null);
            final AutoCompleteTextView editView =
                    (AutoCompleteTextView) Views.find(dialogView, Ids.tag_edit);
            final AlertDialog.Builder builder = new AlertDialogBuilder(EditTagsDialogActivity.this)
                    .setCancelable(false)
                    .setView(dialogView);
            final AlertDialog dialog = builder
                    .setTitle(tag == null ? Strings.add_tag : Strings.edit_tag)
                    .setPositiveButton(android.R.string.ok, (d, which) -> onEditDialogConfirmed(editView, tag, d, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // Setup waits for the show callback, so the field can take focus once the dialog is on
            // screen.
            dialog.setOnShowListener(d -> setupEditDialog(tag, editView, dialog, d));
            dialog.show();
        }

        private void removeTagAt(int position, DialogInterface dialog, int which) {
            // Removes by the position captured when the row was bound.
            editedTags.remove(position);
            notifyDataSetChanged();
            updateSaveButton();
        }

        private void confirmRemoveTag(final int pos, @NonNull final BookTagList tag) {
            final Resources res = getResources();
            final AlertDialog dialog = new AlertDialogBuilder(EditTagsDialogActivity.this).setCancelable(false)
                    .setTitle(Strings.remove_tag_title)
                    .setMessage(res.getString(Strings.remove_tag_message, tag.fullName))
                    .setPositiveButton(org.zenvovel.md.Strings.yes, (dialog1, which) -> removeTagAt(pos, dialog1, which))
                    .setNegativeButton(org.zenvovel.md.Strings.no, null)
                    .create();
            dialog.show();
        }

        /**
         * Trims the typed text and collapses each whitespace run to one space, so "  a   b "
         * becomes "a b"; blank text does nothing. A known tag with exactly that full name is
         * reused; otherwise a tag is built from the text split at each slash. An edit replaces the
         * old tag in place, or just drops it when the new tag is already listed. An add skips
         * duplicates, and an unchanged tag changes nothing.
         */
        private void applyTag(String text, BookTagList oldTag) {
            if (text == null) {
                return;
            }
            text = text.trim();
            if (text.length() == 0) {
                return;
            }
            text = text.replaceAll("\\s+", " ");
            BookTagList newTag = null;
            synchronized (knownTags) {
                for (BookTagList t : knownTags) {
                    if (text.equals(t.fullName)) {
                        newTag = t;
                    }
                }
            }
            if (newTag == null) {
                // For example, "fiction/sci-fi" becomes the path [fiction, sci-fi].
                newTag = BookTagList.fromPath(text.split("/"));
            }
            if (newTag != null && !newTag.equals(oldTag)) {
                if (oldTag != null) {
                    // replace tag in list
                    int pos = editedTags.indexOf(oldTag);
                    if (pos == -1) {
                        // Never happens in normal case!
                        // should we throw exception?
                        return;
                    }
                    // Removing instead of setting keeps the list free of duplicates.
                    if (editedTags.contains(newTag)) {
                        editedTags.remove(pos);
                    } else {
                        editedTags.set(pos, newTag);
                    }
                } else if (!editedTags.contains(newTag)) {
                    // append tag to list
                    editedTags.add(newTag);
                }
                notifyDataSetChanged();
                updateSaveButton();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Strings.edit_tags);
        book = BookIntents.bookFromIntent(getIntent());
        if (book == null) {
            finish();
            return;
        }
        editedTags.clear();
        editedTags.addAll(book.tags());

        final ProviderLibrary l = ProviderLibrary.getInstance(this);
        knownTags.clear();
        // Loaded once here; tags typed during this session are not added to it.
        knownTags.addAll(l.listTags(new String[]{"content", "file", "asset"}));

        Views.find(this, org.zenvovel.common.Ids.save_button).setOnClickListener(v -> {
            saveTags(l, v);
        });
        setListAdapter(new TagListAdapter());

        // Sets the Save button's starting state from the freshly copied list.
        updateSaveButton();
    }
}
