/*
 * Turns books, library queries, bookmarks, bookmark queries and highlighting styles into JSON text
 * and back using org.json. Each write method rethrows a JSONException as a RuntimeException. Each
 * read method returns null when a required key is missing, has the wrong type, or the text is not
 * JSON. Book JSON is shared: a bookmark query embeds it, and reading one rebuilds the book through
 * the same ReadContext path. A filter is a nested object whose single key names its condition
 * type.
 */
package org.zenvovel.book;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import list.ReadingProgress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import position.BookPosition;

/**
 * The JSON form of books, bookmarks, styles and queries. A string that cannot be read gives null.
 */
final class DefaultSerializer implements Serializer {
	@Override
	public String serializeBook(AbstractBook book) {
		try {
			// Failures are rethrown unchecked, so a caller never receives a partial string.
			return bookToJson(book).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject bookToJson(AbstractBook book) throws JSONException {
		// org.json drops a key whose value is Java null, so a missing title, encoding or language
		// is simply absent. The reader's optString(..., null) turns that back into null.
		final JSONObject json = new JSONObject()
				.put("id", book.getId())
				.put("title", book.getTitle())
				.put("encoding", book.getEncoding())
				.put("language", book.getLanguage());
		final JSONArray uris = new JSONArray();
		for (Uri uri : book.uris()) {
			uris.put(uri.toString());
		}
		json.put("uris", uris).put("hashes", new JSONArray(book.hashes()));
		final JSONArray authors = new JSONArray();
		for (LabelPair author : book.authors()) {
			// Each author is written as a two-element array, [name, sortKey].
			authors.put(new JSONArray().put(author.name).put(author.sortKey));
		}
		json.put("authors", authors);
		final JSONArray tags = new JSONArray();
		for (BookTagList tag : book.tags()) {
			// A tag such as Fiction > Fantasy is written as "Fiction/Fantasy" and split on "/"
			// when read back. EMPTY is written as "", which reads back as EMPTY.
			tags.put(tag.join("/"));
		}
		json.put("tags", tags);
		final JSONArray labels = new JSONArray();
		for (Label label : book.labels()) {
			labels.put(new JSONArray().put(label.uuid).put(label.name));
		}
		json.put("labels", labels);
		final JSONArray series = new JSONArray();
		for (SeriesEntry entry : book.series()) {
			// The index is written as a plain decimal string, for example "2.5", or as JSON null
			// when the entry has none.
			series.put(new JSONArray().put(entry.title.getTitle()).put(entry.index != null ? entry.index.toPlainString() : null));
		}
		json.put("series", series);
		final ReadingProgress progress = book.getProgress();
		if (progress != null) {
			// Written as [numerator, denominator] and omitted entirely when there is no progress.
			json.put("progress", new JSONArray().put(progress.numerator).put(progress.denominator));
		}
		return json;
	}

	@Override
	public Book deserialize(String data, ReadContext context) {
		try {
			return bookFromJson(new JSONObject(data), context);
		} catch (JSONException e) {
			return null;
		}
	}

	private static Book bookFromJson(JSONObject json, ReadContext context) throws JSONException {
		final List<String> uris = strings(json.getJSONArray("uris"));
		// "id", "uris", "authors", "tags", "labels", "hashes" and "series" are required. A missing
		// one makes the whole read return null.
		final Book book = context.createBook(json.getLong("id"), uris,
				json.optString("title", null), json.optString("encoding", null), json.optString("language", null));
		final List<LabelPair> authors = new ArrayList<LabelPair>();
		final JSONArray authorArray = json.getJSONArray("authors");
		for (int i = 0; i < authorArray.length(); ++i) {
			final JSONArray a = authorArray.getJSONArray(i);
			authors.add(new LabelPair(a.getString(0), a.getString(1)));
		}
		final List<BookTagList> tags = new ArrayList<BookTagList>();
		for (String tag : strings(json.getJSONArray("tags"))) {
			tags.add(BookTagList.fromPath(tag.split("/")));
		}
		final List<Label> labels = new ArrayList<Label>();
		final JSONArray labelArray = json.getJSONArray("labels");
		for (int i = 0; i < labelArray.length(); ++i) {
			labels.add(new Label(labelArray.getJSONArray(i).getString(0), labelArray.getJSONArray(i).getString(1)));
		}
		// Assigned directly, so duplicates are kept rather than filtered as addAuthor would filter
		// them.
		book.myAuthors = authors;
		book.myTags = tags;
		book.myLabels = labels;
		book._hashes.addAll(strings(json.getJSONArray("hashes")));
		final JSONArray series = json.getJSONArray("series");
		for (int i = 0; i < series.length(); ++i) {
			final JSONArray s = series.getJSONArray(i);
			// isNull(1) separates a JSON null index from a string index.
			book._series.add(SeriesEntry.create(s.getString(0), s.isNull(1) ? null : s.getString(1)));
		}
		final JSONArray progress = json.optJSONArray("progress");
		if (progress != null) {
			book.myProgress = new ReadingProgress(progress.getLong(0), progress.getLong(1));
		}
		// The book starts with all 1023 bits set, so clearing them makes a freshly read book
		// report no changes.
		book.resetChangedInfo();
		return book;
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		final List<String> list = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); ++i) {
			list.add(array.getString(i));
		}
		return list;
	}

	@Override
	public String serializeQuery(BooksQuery query) {
		try {
			return new JSONObject().put("filter", filterToJson(query.filter)).put("limit", query.limit).put("page", query.page).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public BooksQuery deserializeQuery(String data) {
		try {
			final JSONObject json = new JSONObject(data);
			return new BooksQuery(filterFromJson(json.getJSONObject("filter")), json.getInt("limit"), json.getInt("page"));
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject filterToJson(SeriesQuery filter) throws JSONException {
		final JSONObject json = new JSONObject();
		// Nested conditions recurse: {"and": [left, right]}.
		if (filter instanceof SeriesQuery.AndCondition) {
			final SeriesQuery.AndCondition and = (SeriesQuery.AndCondition) filter;
			return json.put("and", new JSONArray().put(filterToJson(and.first)).put(filterToJson(and.second)));
		} else if (filter instanceof SeriesQuery.LabelCondition) {
			return json.put("label", ((SeriesQuery.LabelCondition) filter).label);
		} else if (filter instanceof SeriesQuery.WithoutLabelCondition) {
			return json.put("noLabel", ((SeriesQuery.WithoutLabelCondition) filter).label);
		} else if (filter instanceof SeriesQuery.TagCondition) {
			final BookTagList tag = ((SeriesQuery.TagCondition) filter).tag;
			// EMPTY is written as JSONObject.NULL, which keeps the key. The reader's isNull("tag")
			// maps it back to EMPTY.
			return json.put("tag", BookTagList.EMPTY.equals(tag) ? JSONObject.NULL : tag.join("/"));
		} else if (filter instanceof SeriesQuery.AuthorCondition) {
			final LabelPair author = ((SeriesQuery.AuthorCondition) filter).author;
			return json.put("author", new JSONArray().put(author.name).put(author.sortKey));
		} else if (filter instanceof SeriesQuery.SeriesCondition) {
			return json.put("series", ((SeriesQuery.SeriesCondition) filter).series.getTitle());
		} else if (filter instanceof SeriesQuery.TextCondition) {
			return json.put("text", ((SeriesQuery.TextCondition) filter).text);
		} else if (filter instanceof SeriesQuery.TitleLetterCondition) {
			return json.put("letter", ((SeriesQuery.TitleLetterCondition) filter).letter);
		} else if (filter instanceof SeriesQuery.LocalFileCondition) {
			// Only the key's presence matters on read; its value is ignored.
			return json.put("local", true);
		}
		// A null filter, or any type not listed above, gives {}. That reads back as
		// SeriesQuery.ANY.
		return json;
	}

	private static SeriesQuery filterFromJson(JSONObject json) throws JSONException {
		// The writer emits one key per object, so the order of these checks matters only for
		// hand-made input.
		if (json.has("and")) {
			final JSONArray and = json.getJSONArray("and");
			return new SeriesQuery.AndCondition(filterFromJson(and.getJSONObject(0)), filterFromJson(and.getJSONObject(1)));
		} else if (json.has("label")) {
			return new SeriesQuery.LabelCondition(json.getString("label"));
		} else if (json.has("noLabel")) {
			return new SeriesQuery.WithoutLabelCondition(json.getString("noLabel"));
		} else if (json.has("tag")) {
			// Example: "Fiction/Fantasy" becomes fromPath("Fiction", "Fantasy").
			return new SeriesQuery.TagCondition(json.isNull("tag") ? BookTagList.EMPTY : BookTagList.fromPath(json.getString("tag").split("/")));
		} else if (json.has("author")) {
			final JSONArray author = json.getJSONArray("author");
			return new SeriesQuery.AuthorCondition(new LabelPair(author.getString(0), author.getString(1)));
		} else if (json.has("series")) {
			return new SeriesQuery.SeriesCondition(new SeriesTitle(json.getString("series")));
		} else if (json.has("text")) {
			return new SeriesQuery.TextCondition(json.getString("text"));
		} else if (json.has("letter")) {
			return new SeriesQuery.TitleLetterCondition(json.getString("letter"));
		} else if (json.has("local")) {
			return new SeriesQuery.LocalFileCondition();
		}
		return SeriesQuery.ANY;
	}

	@Override
	public String serializeBookmark(Bookmark bookmark) {
		try {
			final BookPosition end = bookmark.getEndPosition();
			// Without an end position, the end is written as [endIndex, 0, -1] and read back as
			// those three numbers. The visible flag is stored under "deflate".
			return new JSONObject()
					.put("serial", bookmark.getSerial())
					.put("uuid", bookmark.uuid)
					.put("revision", bookmark.getRevision())
					.put("bookId", bookmark.bookId)
					.put("title", bookmark.title)
					.put("text", bookmark.getText())
					.put("originalText", bookmark.getOriginalText())
					.put("created", bookmark.creationTime)
					.put("modified", bookmark.getTimestamp(Bookmark.TimestampKind.Modification))
					.put("accessed", bookmark.getTimestamp(Bookmark.TimestampKind.Access))
					.put("label", bookmark.label)
					.put("start", new JSONArray().put(bookmark.getStartElement()).put(bookmark.getStartWord()).put(bookmark.getStartChar()))
					.put("end", end != null
							? new JSONArray().put(end.getStartElement()).put(end.getStartWord()).put(end.getStartChar())
							: new JSONArray().put(bookmark.getEndIndex()).put(0).put(-1))
					.put("deflate", bookmark.visible)
					.put("style", bookmark.getStyleId())
					.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Bookmark deserializeBookmark(String data) {
		try {
			final JSONObject json = new JSONObject(data);
			final JSONArray start = json.getJSONArray("start");
			final JSONArray end = json.getJSONArray("end");
			// isNull is also true when a key is absent, so a missing "modified" or "accessed"
			// gives null. "created", "bookId", "serial" and "style" are required.
			return new Bookmark(json.getLong("serial"), json.optString("uuid", null), json.optString("revision", null),
					json.getLong("bookId"), json.optString("title", null), json.optString("text", null),
					json.optString("originalText", null), json.getLong("created"),
					json.isNull("modified") ? null : json.getLong("modified"),
					json.isNull("accessed") ? null : json.getLong("accessed"),
					json.optString("label", null),
					start.getInt(0), start.getInt(1), start.getInt(2), end.getInt(0), end.getInt(1), end.getInt(2),
					json.getBoolean("deflate"), json.getInt("style"));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String serializeBookmarkQuery(BookmarkQuery query) {
		try {
			// A null book is written as JSONObject.NULL so the key survives for the reader's
			// isNull check.
			return new JSONObject()
					.put("book", query.book != null ? bookToJson(query.book) : JSONObject.NULL)
					.put("visible", query.visible)
					.put("size", query.size)
					.put("index", query.index)
					.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public BookmarkQuery deserializeBookmarkQuery(String data, ReadContext context) {
		try {
			final JSONObject json = new JSONObject(data);
			// The book is rebuilt through the context with its change bits cleared.
			final AbstractBook book = json.isNull("book") ? null : bookFromJson(json.getJSONObject("book"), context);
			return new BookmarkQuery(book, json.getBoolean("visible"), json.getInt("size"), json.getInt("index"));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String serializeStyle(HighlightingStyle style) {
		try {
			return new JSONObject()
					.put("id", style.styleIndex)
					.put("timestamp", style.timestamp)
					.put("name", style.getName())
					.put("bg", style.background)
					.put("fg", style.foreground)
					.put("deleted", style.deleted)
					.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public HighlightingStyle deserializeStyle(String data) {
		try {
			final JSONObject json = new JSONObject(data);
			// A missing name defaults to "". Colours are stored as longs.
			return new HighlightingStyle(json.getInt("id"), json.getLong("timestamp"), json.optString("name", ""),
					json.getLong("bg"), json.getLong("fg"), json.getBoolean("deleted"));
		} catch (JSONException e) {
			return null;
		}
	}
}
