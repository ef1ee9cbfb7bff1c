package org.zenvovel.app.toc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.main.StringRes;
import app.toc.ContentsTree;
import toc.TextSpan;

import org.zenvovel.R;

/**
 * The table of contents the intent carries (data or file_path, with the page_map of entry to
 * page); a tapped entry goes back as the reference extra, the paragraph it begins at.
 */
public class TableOfContentsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setTitle(StringRes.menuToc);
		final Intent intent = getIntent();
		final String data = intent.getStringExtra(String.valueOf(ContentsTree.ExtraKey.data));
		final ContentsTree tree;
		// The data extra wins over file_path. Any IOException or RuntimeException while reading
		// closes the screen with no result.
		try {
			tree = data != null ? ContentsTree.read(new StringReader(data))
				: ContentsTree.open(intent.getStringExtra(String.valueOf(ContentsTree.ExtraKey.file_path)));
		} catch (IOException | RuntimeException e) {
			finish();
			return;
		}
		final Serializable map = intent.getSerializableExtra(String.valueOf(ContentsTree.ExtraKey.page_map));
		final List<TextSpan> spans = new ArrayList<>();
		final List<String> rows = new ArrayList<>();
		for (TextSpan span : tree.spans) {
			// Only an Integer page is shown. Entries without one are listed by title alone.
			final Object page = map instanceof Map ? ((Map<?, ?>) map).get(span.id) : null;
			spans.add(span);
			rows.add(page instanceof Integer ? span.title + "   " + getString(R.string.bookmark_page, page) : span.title);
		}
		final ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener((parent, view, position, id) -> {
			// The span id goes back cast to int, under the same reference key that brought the
			// current paragraph in.
			setResult(RESULT_OK, new Intent().putExtra(String.valueOf(ContentsTree.ExtraKey.reference), (int) spans.get(position).id));
			finish();
		});
		setContentView(list);
		// Starts at the entry the current paragraph (the reference extra) belongs to.
		final TextSpan current = tree.spanAt(intent.getIntExtra(String.valueOf(ContentsTree.ExtraKey.reference), -1));
		// When spanAt finds no entry, the list stays at its top.
		if (current != null) {
			list.setSelection(spans.indexOf(current));
		}
	}
}
