/*
 * A tree of conditions that decides whether an AbstractBook belongs in a listing. Leaf conditions
 * each test one property of the book, AndCondition requires both of its children, and ANY matches
 * every book. getLeaves flattens the tree into its leaf conditions in left-to-right order, and ANY
 * contributes none.
 */
package org.zenvovel.book;

import android.net.Uri;

import app.storage.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SeriesQuery {
	private static abstract class LeafCondition extends SeriesQuery {
		@Override public List<LeafCondition> getLeaves() {
			// Each leaf reports itself as its only leaf, in an immutable single-element list.
			return Collections.singletonList(this);
		}
	}

	public static final SeriesQuery ANY = new AnyBookCondition();
	/**
	 * Its private constructor makes ANY the only instance.
	 */
	private static final class AnyBookCondition extends SeriesQuery {
		private AnyBookCondition() {
		}

		@Override public boolean matches(AbstractBook book) {
			return true;
		}

		@Override public List<LeafCondition> getLeaves() {
			return Collections.emptyList();
		}
	};

	public static final class WithoutLabelCondition extends LeafCondition {
		public final String label;
		public WithoutLabelCondition(String label) {
			this.label = label;
		}

		public boolean matches(AbstractBook book) {
			return !book.hasLabel(label);
		}
	}

	public static final class LabelCondition extends LeafCondition {
		public final String label;
		public LabelCondition(String label) {
			this.label = label;
		}

		public boolean matches(AbstractBook book) {
			return book.hasLabel(label);
		}
	}

	public final static class AndCondition extends SeriesQuery {
		public final SeriesQuery first;
		public final SeriesQuery second;


		public AndCondition(SeriesQuery first, SeriesQuery second) {
			this.first = first;
			this.second = second;
		}

		@Override public boolean matches(AbstractBook book) {
			return first.matches(book) && second.matches(book);
		}

		@Override public List<LeafCondition> getLeaves() {
			// Copying into a new list is needed because leaves return immutable lists. Example:
			// And(And(a, b), c) gives [a, b, c].
			List<LeafCondition> list = new ArrayList<LeafCondition>(first.getLeaves());
			list.addAll(second.getLeaves());
			return list;
		}
	}

	public final static class TagCondition extends LeafCondition {
		public final BookTagList tag;
		public TagCondition(BookTagList tag) {
			this.tag = tag;
		}

		public boolean matches(AbstractBook book) {
			List<BookTagList> tags = book.tags();
			// When the condition holds BookTagList.EMPTY it matches only books whose tag list is
			// empty, instead of looking for EMPTY in that list.
			return BookTagList.EMPTY.equals(tag)
					? tags.isEmpty()
					: tags.contains(tag);
		}
	}

	public final static class AuthorCondition extends LeafCondition {
		public final LabelPair author;
		public AuthorCondition(LabelPair author) {
			this.author = author;
		}

		public boolean matches(AbstractBook book) {
			List<LabelPair> authors = book.authors();
			// When the condition holds LabelPair.EMPTY it matches only books with no authors,
			// instead of looking for EMPTY in the list.
			return LabelPair.EMPTY.equals(author)
					? authors.isEmpty()
					: authors.contains(author);
		}
	}

	public final static class SeriesCondition extends LeafCondition {
		public final SeriesTitle series;
		public SeriesCondition(SeriesTitle series) {
			this.series = series;
		}

		public boolean matches(AbstractBook book) {
			final List<SeriesEntry> series = book.series();
			for (SeriesEntry entry : series) {
				// Matches when any of the book's series entries has this title; the entry's index
				// is ignored.
				if (entry.title.equals(this.series)) {
					return true;
				}
			}
			return false;
		}
	}

	public final static class TextCondition extends LeafCondition {
		public final String text;
		public TextCondition(String text) {
			// Lower-cased once here, and a null becomes empty. An empty text makes matches return
			// false for every book without calling book.matches.
			this.text = text != null ? text.toLowerCase() : "";
		}

		public boolean matches(AbstractBook book) {
			return book != null && !"".equals(text) && book.matches(text);
		}
	}

	public final static class TitleLetterCondition extends LeafCondition {
		public final String letter;
		public TitleLetterCondition(String letter) {
			// A null letter becomes empty, which matches only books whose firstTitleLetter()
			// equals an empty string.
			this.letter = letter != null ? letter : "";
		}

		public boolean matches(AbstractBook book) {
			return book != null && letter.equals(book.firstTitleLetter());
		}
	}

	public final static class LocalFileCondition extends LeafCondition {
		public LocalFileCondition() {
		}

		public boolean matches(AbstractBook book) {
			if (book != null) {
				for (Uri uri : book.uris()) {
					// Each uri is first reduced with Paths.getOutermostUri; the book matches if
					// any result has the scheme file or content.
					uri = Paths.getOutermostUri(uri);
					if ("file".equals(uri.getScheme()) ||
						"content".equals(uri.getScheme())) {

						return true;
					}
				}
			}
			return false;
		}
	}

	public abstract boolean matches(AbstractBook book);

	public abstract List<? extends LeafCondition> getLeaves();
}
