/*
 * Base for the small edit dialogs that run as activities. It supplies the dialog layout, wires the
 * close button to finish without saving anything, and copies every title set by resource id into
 * the layout's own title view, since the dialog layout shows its title there.
 */
package org.zenvovel.library.book;

import bookres.Ids;
import bookres.Layouts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.list.Views;

import org.zenvovel.common.BaseListActivity;

public abstract class EditBookBaseActivity extends BaseListActivity {
    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected int layoutId() {
        return Layouts.edit_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Views.find(this, org.zenvovel.common.Ids.close_button).
                setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void setTitle(final int titleId) {
        super.setTitle(titleId);
        ((TextView) Views.find(this, Ids.dialog_title)).setText(titleId);
    }
}
