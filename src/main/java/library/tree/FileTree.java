/*
 * Shows one storage directory or file as a library tree node. reload lists the directory's
 * children and keeps subdirectories, zip archives and files the library resolves to a book. It
 * sorts them with ORDER and rebuilds the child nodes from that sorted map. Each node looks up its
 * book on first use and stores the result in cachedBook, so later calls skip the library. A
 * separate package-level constructor builds a non-selectable directory node with a fixed key and
 * subtitle.
 */
package library.tree;

import android.net.Uri;

import app.list.Label;
import app.list.TreeOrder;

import app.storage.Paths;
import tree.TreeNode;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.library.ProviderLibrary;

import resources.DrawableResources;
import resources.StringResources;

public class FileTree extends LibraryNode {
	/**
	 * Shared by every node's ORDER comparisons; only its natural name comparison is used.
	 */
	private static final TreeOrder sorter = new TreeOrder();

	/**
	 * Directories sort before files, and names within each group compare with
	 * TreeOrder.compareNatural. Children are keyed in a TreeMap with this comparator, so two entries
	 * that compare equal keep only the last one put.
	 */
	private static final Comparator<FileKey> ORDER = new Comparator<FileKey>() {
		@Override
		public int compare(FileKey k0, FileKey k1) {
			// Example: a directory key against a file key returns -1, so the directory comes first
			// whatever the names are.
			if (FileKey.isDirectory(k0) != FileKey.isDirectory(k1)) {
				return FileKey.isDirectory(k0) ? -1 : +1;
			}
			return sorter.compareNatural(FileKey.getName(k0), FileKey.getName(k1));
		}
	};

	// marks a node whose book has already been looked up and not found
	private static final Object NO_BOOK = new Object();

	private final FileKey file;
	private final String title;
	private final String subtitle;
	private final boolean selectable;
	/**
	 * null means not looked up yet, NO_BOOK means looked up with no book found, and a Book is the
	 * cached result; getBook moves the value from null to one of the other two.
	 */
	private Object cachedBook;

	public FileTree(FileTree parent, UriFile file) {
		// No library is passed here, so a file key gets a null MIME type and getCoverResourceId
		// shows the book icon even for a zip file.
		this(parent, keyFor(file, null), null);
	}

	/**
	 * Used by reload, which passes its map value: NO_BOOK for directories, null for zip archives
	 * and the resolved Book for other files.
	 */
	private FileTree(FileTree parent, FileKey file, Object cachedBook) {
		super(parent);
		this.file = file;
		title = null;
		subtitle = null;
		selectable = true;
		this.cachedBook = cachedBook;
	}

	/**
	 * The key string becomes the node's name and title, and NO_BOOK keeps getBook from ever
	 * querying the library for this node.
	 */
	FileTree(LibraryNode parent, UriFile file, String key, String title, String subtitle) {
		super(parent);
		this.file = new FileKey(file, true, null, key);
		this.title = title;
		this.subtitle = subtitle;
		selectable = false;
		this.cachedBook = NO_BOOK;
	}

	/**
	 * The MIME type is asked for only when a library is given and the file is not a directory.
	 */
	private static FileKey keyFor(UriFile file, ProviderLibrary library) {
		if (!file.isDirectory()) {
			return new FileKey(file, false, library != null ? library.getMimeType(file) : null, file.getShortName());
		} else {
			return new FileKey(file, true, null, file.getShortName());
		}
	}

	@Override
	public Status getAvailability() {
		if (!FileKey.getFile(file).isReadable()) {
			return Status.unavailable(context.getString(StringResources.directory_not_readable));
		} else {
			return Status.AVAILABLE;
		}
	}

	@Override
	protected String getKey() {
		// Only the package-level constructor sets subtitle, so other nodes are keyed by their file
		// name.
		return subtitle != null ? subtitle : FileKey.getName(file);
	}

	@Override
	public Label getLabel() {
		return new Label(FileKey.getFile(file).getDisplayName(), null);
	}

	@Override
	public void reload() {
		// A node that resolves to a book is a leaf, so reload leaves its children as they are.
		if (getBook() != null) {
			return;
		}
		// Keys are ordered by ORDER, and two children that compare equal keep only the last one
		// put.
		final TreeMap<FileKey, Object> orderedChildren = new TreeMap<FileKey, Object>(ORDER);
		final ProviderLibrary library = ProviderLibrary.getInstance(context);
		for (UriFile f : FileKey.getFile(file).children()) {
			final FileKey key = keyFor(f, library);
			if (FileKey.isDirectory(key)) {
				orderedChildren.put(key, NO_BOOK);
			} else if ("application/zip".equals(FileKey.getMimeType(key))) {
				// archives keep a null entry so that their book is looked up lazily
				orderedChildren.put(key, null);
			} else {
				// A plain file the library cannot match to a book is left out of the tree.
				final Book book = library.getBookByFile(f);
				if (book != null) {
					orderedChildren.put(key, book);
				}
			}
		}
		// Old children are cleared only after the full listing is done, and then rebuilt in sorted
		// order.
		clear();
		for (Map.Entry<FileKey, Object> entry : orderedChildren.entrySet()) {
			// The reference is not kept; the node is created with this node as its parent.
			new FileTree(this, entry.getKey(), entry.getValue());
		}
	}

	@Override
	public boolean containsBook(Book book) {
		if (book == null) {
			return false;
		}
		for (Uri uri : book.uris()) {
			// True when any of the book's URIs is this file's URI or lies under it, so a directory
			// contains every book stored beneath it.
			if (Paths.isSameOrUnder(uri, FileKey.getFile(file).uri, false)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getSubtitle() {
		if (subtitle != null) {
			return subtitle;
		}
		// With no fixed subtitle, the book's title is shown, or null when there is no book.
		final Book book = getBook();
		return book != null ? book.getTitle() : null;
	}

	@Override
	public Book getBook() {
		// Directories skip the query. A file with no matching book also ends as NO_BOOK, so the
		// lookup runs at most once per node.
		if (cachedBook == null) {
			if (!FileKey.isDirectory(file)) {
				cachedBook = ProviderLibrary.getInstance(context).getBookByFile(FileKey.getFile(file));
			}
			if (cachedBook == null) {
				cachedBook = NO_BOOK;
			}
		}
		return cachedBook instanceof Book ? (Book) cachedBook : null;
	}

	@Override
	public int getCoverResourceId() {
		if (FileKey.isDirectory(file)) {
			// Readable directories get the folder icon, unreadable ones the locked folder, zip
			// files the archive icon and everything else the book icon.
			return FileKey.getFile(file).isReadable() ? DrawableResources.ic_folder : DrawableResources.ic_folder_locked;
		} else if ("application/zip".equals(FileKey.getMimeType(file))) {
			return DrawableResources.ic_archive;
		} else {
			return DrawableResources.ic_book;
		}
	}

	@Override
	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public int compareTo(Object obj) {
		return compareNode((TreeNode) obj);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Two nodes are equal when they wrap equal UriFile objects, whatever their key, title or
		// cached book.
		return obj instanceof FileTree
				? FileKey.getFile(file).equals(FileKey.getFile(((FileTree) obj).file))
				: false;
	}

	@Override
	public int compareNode(TreeNode node) {
		// The other node must be a FileTree, or the cast throws ClassCastException.
		return ORDER.compare(file, ((FileTree) node).file);
	}

	@Override
	public String getTitle() {
		// Returns the key's name: the short file name, or the key argument of the package-level
		// constructor.
		return FileKey.getName(file);
	}

	/**
	 * Holds a child's file, directory flag, MIME type and sort name; the static accessors read
	 * these fields.
	 */
	private record FileKey(UriFile file, boolean directory, String mimeType, String name) {
		static UriFile getFile(FileKey key) {
			return key.file;
		}

		static boolean isDirectory(FileKey key) {
			return key.directory;
		}

		static String getMimeType(FileKey key) {
			return key.mimeType;
		}

		static String getName(FileKey key) {
			return key.name;
		}
	}
}
