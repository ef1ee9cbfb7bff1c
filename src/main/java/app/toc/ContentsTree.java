package app.toc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import toc.TextSpan;

/**
 * A book's table of contents, as the text engine wrote it: under the root, each entry's id is the
 * index of the paragraph it begins at.
 */
public final class ContentsTree {
	/**
	 * The keys of the extras that carry a tree, and the page map, to the contents and bookmark
	 * screens.
	 */
	public enum ExtraKey { reference, data, file_path, page_map }

	public final TextSpan spans = new TextSpan();
	/**
	 * The file the tree was read from.
	 */
	public String filePath;

	/**
	 * Reads the file the text provider wrote: one entry a line, with its depth, paragraph and
	 * title separated by tabs.
	 */
	public static ContentsTree open(String path) throws IOException {
		// The file is read as UTF-8.
		final ContentsTree tree = read(new InputStreamReader(new FileInputStream(path), "utf-8"));
		tree.filePath = path;
		return tree;
	}

	/**
	 * Reads a tree in the form of its file, e.g. the data extra.
	 */
	public static ContentsTree read(Reader in) throws IOException {
		final ContentsTree tree = new ContentsTree();
		final List<TextSpan> parents = new ArrayList<>();
		parents.add(tree.spans);
		// Closing the buffered reader also closes the reader passed in.
		try (BufferedReader reader = new BufferedReader(in)) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// The limit of 3 keeps tabs inside the title; a line with fewer than three fields,
				// or a non-numeric depth or paragraph, throws.
				final String[] parts = line.split("\t", 3);
				// Depth 0 is a child of the root. A depth more than one below the last entry is
				// cut down, e.g. depth 5 right after a depth 0 entry makes a child of that entry.
				final int depth = Math.min(Integer.parseInt(parts[0]), parents.size() - 1);
				// Entries deeper than the new one cannot be its parents any more.
				while (parents.size() > depth + 1) {
					parents.remove(parents.size() - 1);
				}
				parents.add(new TextSpan(parents.get(depth), parts[2], Integer.parseInt(parts[1])));
			}
		}
		return tree;
	}

	/**
	 * The tree in the form of its file; empty when the file cannot be read again.
	 */
	public String serialize() {
		try {
			return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The entry a paragraph belongs to: the last one, in reading order, that begins at or before
	 * it. Null when the paragraph comes before every entry.
	 */
	public TextSpan spanAt(int paragraph) {
		TextSpan found = null;
		for (TextSpan span : spans) {
			// Entries without a paragraph (id null or -1) are skipped.
			if (span.id == null || span.id == -1) {
				continue;
			}
			// Relies on ids rising in reading order: the first entry past the paragraph ends the
			// search.
			if (span.id > paragraph) {
				break;
			}
			found = span;
		}
		return found;
	}

	/**
	 * The entries around page (by id, in a tree of page entries): last is the one it is in, previous
	 * the one before that, next the one after it.
	 */
	public BookmarkNeighbors getNeighbors(int page) {
		TextSpan previous = null;
		TextSpan last = null;
		for (TextSpan span : spans) {
			if (span.id == null || span.id == -1) {
				continue;
			}
			// A page equal to an entry's id counts as inside that entry.
			if (span.id > page) {
				return new BookmarkNeighbors(previous, last, span);
			}
			previous = last;
			last = span;
		}
		// Past the last entry next is null; before the first one, last and previous are null too.
		return new BookmarkNeighbors(previous, last, null);
	}

	/**
	 * The entries around a position: last is the one it is in, previous the one before that, next
	 * the one after it. Any may be null.
	 */
	public static final class BookmarkNeighbors {
		public final TextSpan previous;
		public final TextSpan last;
		public final TextSpan next;

		public BookmarkNeighbors(TextSpan previous, TextSpan last, TextSpan next) {
			this.previous = previous;
			this.last = last;
			this.next = next;
		}
	}
}
