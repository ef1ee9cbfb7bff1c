/*
 * Keeps a book library on top of BookStorage. It resolves files and URIs to Book records, inserts
 * or merges them, scans files and zip archives, and manages bookmarks, labels, highlighting
 * styles, reading positions and recent-book timestamps, announcing changes through fireBookEvent.
 * Scanning and lookup run through findBookByFile, which first matches by URI, then parses the file
 * and matches by content hash; getOrCreateBook and scanFile act on its result, and
 * saveBookWithFormat decides between insert and merge. Highlighting styles are read from a lazy
 * cache that setBookmarkStyle empties. The constructor creates tables once, guarded by a
 * ConfigStore flag, before reporting status Succeeded.
 */
package org.zenvovel.book;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;


import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.zenvovel.filesystem.ArchiveFile;
import org.zenvovel.filesystem.FileSource;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookNotOpenableException;
import org.zenvovel.format.FormatDetector;
import org.zenvovel.library.AbstractLibrary;
import org.zenvovel.library.ProviderLibrary;
import scanning.ScanSettings;
import util.ScanLog;
import util.MimeConstants;
import notification.NotificationRes;
import app.AppPaths;
import app.ConfigRegistry;
import app.storage.Paths;
import plugin.ErrorMessages;
import app.fbreader.plugin.FormatPlugin;
import app.fbreader.plugin.PluginCollection;
import app.intent.IntentAction;
import mime.MimeTypeInfo;
import mime.MimeTypes;
import sync.SyncTask;
import position.ReadingPosition;
import app.key.KeyBase;
import org.zenvovel.common.NotificationHelper;
import org.zenvovel.config.ConfigStore;

public class BookCollection extends AbstractLibrary implements Serializer.ReadContext {

    private final Context context;

    private final BookStorage database;

    /**
     * Holds the request enqueued by the last scheduleSync call, so the next call can cancel it
     * before enqueuing its own.
     */
    private volatile WorkRequest syncRequest;

    /**
     * Maps each style's styleIndex to the style. It is filled from storage on first read by
     * ensureCacheLoaded and emptied by setBookmarkStyle, so the next read reloads every style.
     */
    private final Map<Integer, HighlightingStyle> styleCache = Collections.synchronizedMap(new TreeMap<>()); 

    /**
     * Serializes the lookup, parse and hash check in findBookByFile across threads; callers save
     * the result after this lock is released.
     */
    private final Object lock = new Object();

    /**
     * Static, so all instances share one status and the last setStatus call on any instance wins.
     */
    private static volatile LibraryStatus globalStatus = AbstractLibrary.LibraryStatus.NotStarted;

    /**
     * Status moves Started, then Succeeded or Failed. Any Throwable from initOnce is caught and
     * printed, so construction itself does not fail on it.
     */
    public BookCollection(Context context, BookStorage storage)
    {
        this.context = context;
        database = storage;
        setStatus(AbstractLibrary.LibraryStatus.Started);
        try
        {
            initOnce();
            setStatus(AbstractLibrary.LibraryStatus.Succeeded);
        } catch (Throwable e) {
        	setStatus(AbstractLibrary.LibraryStatus.Failed);
        	e.printStackTrace();
        }
    }


    /**
     * Synchronized on this, the same monitor as setBookmarkStyle, so a reload cannot interleave
     * with the clear that follows a style save. An empty map counts as not loaded, so when storage
     * holds no styles every call queries it again.
     */
    private synchronized void ensureCacheLoaded() {
        if (!styleCache.isEmpty()) return;

        List list = database.loadStyles();
        HighlightingStyle style;
        // The update clause stores each style after the body casts it; a later style with the same
        // styleIndex replaces an earlier one.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); styleCache.put(style.styleIndex, style))
        	style = (HighlightingStyle)iterator.next();

    }

    /**
     * With scope allFiles every file qualifies; with bookFolders only files under a configured
     * root do; any other scope rejects the file.
     */
    private boolean shouldScanFile(UriFile file) {
    	switch ((ScanSettings.ScanScope)ScanSettings.get(context).scope.getValue()) {
        case allFiles:
            return true;
        case bookFolders:
            return Paths.isInAnyRoot(context, file.uri);
            default:
                return false;
        }
    }
    /**
     * Writes only when scan logging is enabled. Each line holds the current date, the tag and the
     * file, written to the "scans" directory.
     */
    private void logScan(String tag, UriFile file) {
        if (ScanSettings.get(context).logEnabled.getBoolean())
        ScanLog.append(AppPaths.get(context).getDir("scans"),new Date() + "\t" + tag + " " + file);
    }

   
    /**
     * Gives null when the file has no existing regular container, when hashing yields null, or
     * when the book already records that hash. A non-null result means the file's content matches
     * none of the book's hashes, which scanFile takes as a change of content.
     */
    private String computeNewHash(Book book, UriFile ufile) {
    	UriFile container = ufile.containingRegularFile();
        if (container == null || !container.exists())
        {
            return null;
        } else
        {
            String hash = BookHash.computeHash(ufile);
            return hash == null || book.hashes().contains(hash) ? null : hash;
        }
    }

    
    /**
     * A book whose last URI was removed counts as orphaned and is announced as Removed. Nothing is
     * deleted from storage here. When book is null, the book is looked up by the file's URI
     * first.
     */
    private void removeIfOrphaned(UriFile ufile, Book book)
    {
        if (ufile==null)
            return;
        if (book == null)
            book = database.findBookByFile(ufile.uri);
        if (book != null && book.uris().isEmpty())
            fireBookEvent(new LibraryBookEvent(BookEvent.BookEventType.Removed, book));
    }

    /**
     * nhashes caps the hash count: a hash is added only while the book holds fewer than nhashes.
     * processScannedFile passes 8, so a book with 8 hashes gets no new one; applyLinkActionForBook
     * passes Integer.MAX_VALUE, so a hash is always added.
     */
    private void applyLinkAction(Book book, UriFile ufile, ConflictResolution choice, int nhashes) {
        if (ufile == null)
            return;
        switch (choice) {
            // Unlinks the file from this book and saves it, announcing Removed if that was its
            // last URI, then lets getOrCreateBook resolve the file on its own.
            case CreateNewBook:
                book.removeUri(ufile.uri);
                saveAndReturnBook(book);
                removeIfOrphaned(ufile,book);
                getOrCreateBook(ufile);
                break;
             case LinkExistingBook:
            case LinkExistingAndUpdateMetainfo:
                book.addUri(ufile.uri);
                if(book.hashes().size() < nhashes)
                book.addHash(BookHash.computeHash(ufile));
                if (choice == ConflictResolution.LinkExistingAndUpdateMetainfo)
                BookPaths.reloadInfo(context, book);
                saveAndReturnBook(book);
                break;
                case RemoveFileFromLibrary:
                    book.removeUri(ufile.uri);
            saveAndReturnBook(book);
            removeIfOrphaned(ufile,book);
            break;
        }
    }

    /**
     * Looks up the stored book by id, and failing that by each of its URIs in turn. With no match
     * the book is inserted, and an id still equal to -1 after save means the insert failed. With a
     * match, merge decides between merging into it and reporting AlreadyExists. The plugin argument
     * is not read here.
     */
    private SaveResult saveBookWithFormat(Book book, FormatPlugin plugin, boolean merge)
    {
        if (book == null)
            return SaveResult.NoBook;
        Book stored = null;
        // An id of -1 marks a book never stored, so only the URI search can find its record.
        if (book.getId() != -1L)
        	 stored = database.loadBook(book.getId());
        if (stored == null) {
            for (Iterator iterator = book.uris().iterator(); iterator.hasNext();) {
                Uri uri = (Uri) iterator.next();
                stored = database.findBookByFile(uri);
                if (stored != null)
                    break;
            }
        }
        if (stored == null) {
            book.save(database);
            if (book.getId() == -1L) {
                return SaveResult.DbFailure;
            } else {
                fireBookEvent(new LibraryBookEvent(BookEvent.BookEventType.Added, book));
                return SaveResult.Saved;
            }
        } 
        if (merge) {
            stored.mergeFrom(book);
            // save returns a change code: 0 means nothing changed, AbstractBook.PROGRESS means
            // only reading progress changed, and any other value is a general update.
            switch (stored.save(database)) {
                default:
                    fireBookEvent(new LibraryBookEvent(BookEvent.BookEventType.Updated, stored));
                    return SaveResult.Saved;

                case AbstractBook.PROGRESS:
                    fireBookEvent(new LibraryBookEvent(BookEvent.BookEventType.ProgressUpdated, stored));
                    return SaveResult.Saved;

                case 0:
                    return SaveResult.NothingToSave;
            }
        } else {
            return SaveResult.AlreadyExists;
        }
    }

    
    /**
     * Files detected as "text/plain", or outside the scan scope, are not rescanned. They stay
     * linked when inside a book folder and are unlinked otherwise, with at most 8 hashes. All
     * other files get the modified-book notification.
     */
    private void processScannedFile(Book book, UriFile ufile)
    {
        FormatDetector formatdetector = FormatDetector.getInstance(context);
        if ("text/plain".equals(formatdetector.detectMime(ufile)) || (!shouldScanFile(ufile)))
        {
            boolean flag = Paths.isInAnyRoot(context, ufile.uri);
            applyLinkAction(book, ufile, flag ? ConflictResolution.LinkExistingBook : ConflictResolution.RemoveFileFromLibrary, 8);
        } else
        {
            notifyModifiedBook(ufile, book);
        }
    }

    /**
     * The flag is the merge switch: true merges into a stored match, while false leaves a stored
     * match untouched and reports AlreadyExists.
     */
    private SaveResult saveBook(Book book, boolean flag) {
        return saveBookWithFormat(book, null, flag);
    }

    /**
     * Imports land in a temp subdirectory named by the current date, e.g. "2024-03-05". The
     * directory is removed when the import leaves it empty, even when the import throws.
     */
    private Book importFromUri(Uri uri)
            throws BookFormatException, BookNotOpenableException {
        // A null folder means the temp subdirectory could not be created, and the import gives
        // null without touching the provider.
        FileSource dir = AppPaths.get(context).getTempDir().createFolder((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
        if(dir==null)
            return null;
        Book book;
        try {
        book=importIntoDirectory(dir, uri);
        }finally {
            if(dir!=null)
            dir.remove();
        }
        return book;
    }

    /**
     * Copies the provider's data into a file in dir, checks its format, resolves it to a book and
     * renames the copy after the book title. It gives null on copy or rename failure, and throws
     * after deleting the copy when the format is unsupported.
     */
    private Book importIntoDirectory(FileSource dir,
                                    Uri uri)throws BookFormatException, BookNotOpenableException {
        String name = null;
        // Any failure here, including a null cursor, only leaves the display name null so the
        // fallback name is used.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {

            if (cursor.moveToFirst()) {

                name = cursor.getString(0);
            }
        } catch (Throwable e) {
            // ignore
        }

        if (name != null) {
            // Path separators become underscores so the name stays inside dir; e.g. "a/b.epub"
            // becomes "a_b.epub". Names that end up empty, "." or ".." are dropped.
            name = name.replace('/', '_').replace('\\', '_');
            if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
                name = null;
            }
        }

        if (name == null) {
            name = "BOOK" + System.currentTimeMillis();
        }

        FileSource file = dir.createChildFile(name);

        // A second attempt prefixes the current time in milliseconds; if that fails too the import
        // gives null.
        if (file == null) {
            file = dir.createChildFile(System.currentTimeMillis() + "_" + name);
            if (file == null) return null;
        }

        try (InputStream in =
                     context.getContentResolver().openInputStream(uri)) {

            UriFile.copyToFile(in, file);

        } catch (Exception e) {
            return null;
        }

        if (!file.exists() || file.isDirectory())
            return null;

        FormatDetector detector =
                FormatDetector.getInstance(context);

        String mime = detector.detectMime(file);

        MimeTypeInfo info =
                MimeTypes.getInstance().findByName(mime);

        String extension =
                (info != null) ? info.getExtension(mime) : null;

        // A MIME the detector marks as unsupported throws BookNotOpenableException, while a known
        // MIME without an extension or plugin throws BookFormatException further down; both remove
        // the copy first.
        if (MimeConstants.UNSUPPORTED.value.equals(mime)) {

        	file.remove();
			throw new BookNotOpenableException( context.getString(
					ErrorMessages.bookNotOpenable,
					file.getShortName()));

            
        }

        FormatPlugin plugin =
                (mime != null)
                        ? PluginCollection.getInstance(context)
                        .getPlugin(mime)
                        : null;

        if (extension == null || plugin == null) {
        	file.remove();
        	throw new BookFormatException( context.getString(
        			ErrorMessages.unsupportedFormat,
        			file.getShortName()));

        }

        UriFile bookFile =
                plugin.realBookFile(file, mime);

        if (bookFile == null) {
        	file.remove();
        	throw new BookFormatException (  context.getString(
        			ErrorMessages.unsupportedFormat,
        			file.getShortName()));

        }

        // Resolves the copied file through the normal lookup, so a copy whose hash matches a
        // stored book attaches to that book.
        Book bookId = getOrCreateBook(file);
        if (bookId != null) {
            boolean linkedElsewhere = false;
            // If the book already has another existing file, the copy is redundant: its URI is
            // unlinked and the file deleted, so the book keeps only its earlier file.
            for (UriFile f: bookId.files(context)) {
                if (!bookFile.equals(f) && f.exists()) {
                    bookId.removeUri(bookFile.uri);
                    file.remove();
                    linkedElsewhere = true;
                    break;
                }
            }

            // the imported copy is named after the book title
            if (!linkedElsewhere) {
                // Characters | ? * < " : > + [ ] / ' and backslash become underscores and the
                // MIME's extension is appended; e.g. title "A/B: C" with extension "epub" gives
                // "A_B_ C.epub".
                String newName = bookId.getTitle().replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", "_") + "." + extension;
                if (!newName.equals(file.getShortName())) {
                    // target is created only to obtain the short name the directory gives it, then
                    // removed, and the copy is renamed to that name.
                    FileSource target = dir.createChildFile(newName);
                    target.remove();
                    FileSource renamed = file.rename(target.getShortName());
                    // The URI of the old name is swapped for the renamed file's. If the plugin
                    // cannot resolve the renamed file, it is deleted and the import gives null.
                    bookId.removeUri(bookFile.uri);
                    UriFile renamedBookFile = plugin.realBookFile(renamed, mime);
                    if (renamedBookFile == null) {
                        renamed.remove();
                        return null;
                    }
                    bookId.addUri(renamedBookFile.uri);
                }
            }

            // Runs whether or not a rename took place, so an unlinked URI or a new URI is stored.
            saveAndReturnBook(bookId);
        }
        return bookId;
    }

    /**
     * Parses the changed file as a separate book and, unless a stored book holding one of its
     * hashes is already linked to this URI, posts a notification whose intent carries both the
     * original and the parsed book. Every path after a successful canScan calls releaseFile,
     * including failures, which end without a notification.
     */
    private void notifyModifiedBook(UriFile ufile, Book originalBook) {
        if (!database.canScan(ufile)) {
            return;
        }
        Book modifiedBook = null;
        
        try {
            String mime = FormatDetector.getInstance(context).detectMime(ufile);
            final FormatPlugin plugin = PluginCollection.getInstance(context).getPlugin(mime);
            if (plugin != null) {
                logScan("+++ SCAN NOTI", ufile);
                modifiedBook = new Book(ufile, mime, plugin);
                for (String t : modifiedBook.hashes()) {
                    Book book = getBookByHash(t);
                    if (book != null && book.uris().contains(ufile.uri)) {
                        // book was already scanned
                        modifiedBook = null;
                        break;
                    }
                }
                if (modifiedBook != null) {
                    // Id 0 sets the parsed book apart from both stored ids and the unsaved -1.
                    modifiedBook.myId = 0L;
                }
            }
        } catch (Throwable e) {
            database.releaseFile(ufile);
            logScan("--- SCAN NOTI", ufile);
            return;
        }

        database.releaseFile(ufile);
        logScan("--- SCAN NOTI", ufile);
        if (modifiedBook == null) {
            return;
        }
        
        // showing new notification
        final int notificationId = ufile.uri.hashCode();
        final CharSequence label = context.getString(NotificationRes.modifiedTitle);
        final CharSequence message = context.getString(NotificationRes.modifiedText, ufile.getShortName());
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = IntentAction.BOOK_MODIFIED.createIntent(context);
        BookIntents.putBook(intent, originalBook);
        BookIntents.putBook(intent, "fbreader.alternate.book", modifiedBook);
        intent.putExtra("fbreader.notification.id", notificationId);
        manager.notify(notificationId,
                NotificationHelper.create(context, null, "org.zenvovel.modified", NotificationRes.channelName)
                    .setTicker(label)
                    .setContentTitle(label)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0))
                    .build());
    }


    /**
     * The flag is set only after createTables returns, so if table creation throws the flag stays
     * unset and the next construction tries again.
     */
    private void initOnce() {
        final ConfigStore store = ConfigRegistry.get(context);

        if (!store.isInitialized()) {
            database.createTables();
            store.setInitialized(true);
        }
    }

    /**
     * Gives Database when a record holds the URI, FoundByHash when the parsed file's hash belongs
     * to a stored book not yet linked to this URI, NewlyCreated with an unsaved book otherwise,
     * and NOT_FOUND when no plugin, no real file, no scan permission, a parse error or no hash
     * stops it. Cache is never produced here.
     */
    private BookLookup findBookByFile(UriFile file, String mime) {
        if (file == null) {
            return BookLookup.NOT_FOUND;
        }
        if (mime == null) {
            mime = database.detectMimeType(file);
        }
        final FormatPlugin plugin = PluginCollection.getInstance(context).getPlugin(mime);
        if (plugin == null) {
            return BookLookup.NOT_FOUND;
        }
        final UriFile realFile = plugin.realBookFile(file, mime);
        if (realFile == null) {
            return BookLookup.NOT_FOUND;
        }
        // When the plugin maps the file to a different one, the given MIME described the original,
        // so it is cleared and detected again for the real file.
        if (realFile != file) {
            file = realFile;
            mime = null;
        }
        synchronized (lock) {
            final Book existing = database.findBookByFile(file.uri);
            if (existing != null) {
                return new BookLookup(BookLookup.LookupType.Database, existing, file);
            }
            if (!database.canScan(file)) {
                return BookLookup.NOT_FOUND;
            }
            final Book created;
            try {
                logScan("+++ SCAN REGU", file);
                final String realMime = mime == null ? database.detectMimeType(file) : mime;
                created = new Book(file, realMime, plugin);
            } catch (BookException e) {
                return BookLookup.NOT_FOUND;
            } finally {
                database.releaseFile(file);
                logScan("--- SCAN REGU", file);
            }
            final List<String> hashes = created.hashes();
            if (hashes.isEmpty()) {
                return BookLookup.NOT_FOUND;
            }
            for (String hash : hashes) {
                final Book byHash = getBookByHash(hash);
                if (byHash != null) {
                    return new BookLookup(BookLookup.LookupType.FoundByHash, byHash, file);
                }
            }
            return new BookLookup(BookLookup.LookupType.NewlyCreated, created, file);
        }
    }


    /**
     * Immutable triple of lookup type, book and resolved file. equals compares all three with
     * Arrays.equals and hashCode hashes the same values, so equal lookups hash equally. NOT_FOUND
     * is one shared instance with null book and file.
     */
    private static final class BookLookup extends  KeyBase
    {

        enum LookupType
        {
            Cache, Database, FoundByHash, NewlyCreated, NotFound
        }

        static final BookLookup NOT_FOUND;
        private final LookupType type;
        private final Book book;
		private final UriFile file;


        private boolean sameState(Object obj)
        {
            if (obj != null)
            {
                final Class  thisClass =  getClass();
                final Class  otherClass =  obj.getClass();
                if (BookLookup.class == thisClass && thisClass == otherClass)
                {
                    final BookLookup other = (BookLookup) obj;
                    return Arrays.equals(stateValues(), other.stateValues());
                }
            }
            return false;
        }

        private Object[] stateValues()
        {
            return new Object[]{type, book, file};
        }

        static Book bookOf(BookLookup bookLookup)
        {
            return bookLookup.book;
        }

        static UriFile fileOf(BookLookup bookLookup)
        {
            return bookLookup.file;
        }

        static LookupType typeOf(BookLookup bookLookup)
        {
            return bookLookup.type;
        }

        static
        {
            NOT_FOUND = new BookLookup(LookupType.NotFound, null, null);
        }

        @Override
        public final boolean equals(Object obj)
        {
            return sameState(obj);
        }

        @Override
        public final int hashCode()
        {
            return HashUtils.hash(BookLookup.class, stateValues());
        }

        @Override
        public final String toString()
        {
            return ToStringUtils.format(stateValues(), BookLookup.class, "a;b;c");
        }

        private BookLookup(LookupType type, Book book, UriFile file )
        {
            this.type = type;
            this.book = book;
            this.file = file;
        }


    }

    private enum SaveResult {
        Saved, NoBook, FormatDisabled, DbFailure, NothingToSave, AlreadyExists
    }

    public List listFirstTitleLetters() {
		return database.listFirstTitleLetters();
	}

	/**
	 * Turns a lookup into a stored book. For Database, saveBook without merge meets the stored
	 * record and returns AlreadyExists, so the book is returned as loaded. For FoundByHash the
	 * file's URI joins the matching book, which is merged.
	 */
	public Book getOrCreateBook(UriFile fileName) {
		if (fileName == null) {
			return null;
		}
		final BookLookup lookup = findBookByFile(fileName, null);
		switch (BookLookup.typeOf(lookup)) {
		case Cache:
			return BookLookup.bookOf(lookup);
		case Database:
			saveBook(BookLookup.bookOf(lookup), false);
			return BookLookup.bookOf(lookup);
		case FoundByHash:
			BookLookup.bookOf(lookup).addUri(BookLookup.fileOf(lookup).uri);
			saveBook(BookLookup.bookOf(lookup), true);
			return BookLookup.bookOf(lookup);
		case NewlyCreated:
			// AlreadyExists here means another record took the URI between lookup and save, so the
			// file is looked up again and that book returned, or null for NOT_FOUND.
			switch (saveBook(BookLookup.bookOf(lookup), false)) {
			case Saved:
				saveAndReturnBook(BookLookup.bookOf(lookup));
				return BookLookup.bookOf(lookup);
			case AlreadyExists:
				return BookLookup.bookOf(findBookByFile(fileName, null));
			default:
				return null;
			}
		default:
			return null;
		}
	}

	public Book getBookByHash(String hash) {
		return database.findBookByHash(hash);
	}

	public Book getBookById(long id) {
		return database.loadBook(id);
	}

	/**
	 * file: URIs are resolved directly. content: URIs are imported first. If the import gives
	 * nothing, the provider's "_data" path is tried as a file URI through a recursive call. Other
	 * schemes give null.
	 */
	public Book getBookByUri(Uri uri) throws BookFormatException, BookNotOpenableException {
			if (uri == null) {
				return null;
			}

			String scheme = uri.getScheme();

			if ("file".equals(scheme)) {
				return getOrCreateBook(UriFile.createFileByUri(context, uri));
			}

			if ("content".equals(scheme)) {
				 Book book = importFromUri(uri);
					if(book!=null) return book;
				// The "_data" path becomes a file URI, so the recursive call takes the file branch
				// and recurses no deeper. Any failure of the query is ignored and null is
				// returned.
				try (Cursor cursor = context.getContentResolver()
						.query(uri, new String[]{"_data"}, null, null, null)) {
					if (cursor.moveToFirst()) {
						return getBookByUri(Uri.fromFile(new File(cursor.getString(0))));
					}
				} catch (Throwable e) {
					 
				}
			}

			return null;
		}

	public String getOptionForBook(Book book, String key) {
		return database.getOptionForBook( book.getId(),key);
	}

	/**
	 * A missing or non-numeric "defaultStyle" setting falls back to style 1.
	 */
	public int getDefaultStyleId() {
		try {
			return Integer.parseInt(database.getSetting("defaultStyle"));
		} catch (Throwable e) {
			return 1;
		}
	}

	/**
	 * Gives null for an id the cache does not hold.
	 */
	public HighlightingStyle getStyleById(int id) {
		ensureCacheLoaded();

		return styleCache.get(id);
	}

	/**
	 * Loads up to index + 1 recently opened books of the three schemes and picks the one at index;
	 * e.g. index 2 loads up to 3 and gives the third, or null if fewer exist.
	 */
	public Book getBookAt(int index) {
		final List<Book> all = listRecentlyOpenedBooks(new String[] {"content", "file", "asset" }, index + 1);
		return index < all.size() ? all.get(index) : null;
	}

	public ReadingPosition getBookPosition(long bookid) {
		return database.loadReadingPosition(bookid);
	}

	/**
	 * A limit of 1 is enough, since only whether any book matches matters.
	 */
	public boolean hasBooksFor(SeriesQuery query) {
		return
			!getBooksByQuery(BooksQuery.create(query, 1)).isEmpty();
	}

	public boolean hasSeries() {
		return database.hasSeries();
	}

	public List getAllStyles() {
		ensureCacheLoaded();

		return new ArrayList(styleCache.values());
	}

	public boolean isHyperlinkVisited(Book book, String key) {
		return book != null && book.isHyperlinkVisited(database, key);
	}

	public List listLabels() {
		return database.listLabels();
	}

	/**
	 * Kind 1 is the one listRecentlyOpenedBooks and openBook use for opening, while 0 is used for
	 * recently added books.
	 */
	public Long getLatestOpenTime(long bookid) {
		return database.getLatestTimestamp(bookid, 1);
	}

	public void markAsOpened(long bookid,long timestamp) {
		database.updateAccess(bookid, 1, timestamp);
		
	}

	public void markHyperlinkAsVisited(Book book,String key) {
		book.markHyperlinkAsVisited(database, key);
	}

	public String getFileMimeType(UriFile file) {
		return database.detectMimeType(file);
	}

	public void purgeBookLabels(List uuids) {
		database.purgeBookLabels(uuids);
	}

	public void purgeBookmarks(List uuids) {
		database.purgeBookmarks(uuids);
	}

	public List listRecentlyAddedBooks(String[] schemes, int limit) {
		return database.loadRecentBooks(schemes, 0, limit);
	}

	public List listRecentlyOpenedBooks(String[] schemes, int limit) {
		return database.loadRecentBooks(schemes, 1, limit);
	}

	/**
	 * With deleteFromDisk each file's containing regular file is removed, so an entry inside an
	 * archive takes the whole archive with it. The record is deleted and Removed fired either way.
	 */
	public void removeBook(Book book, final boolean deleteFromDisk) {
		Iterator<UriFile> itr  = book.files(context).iterator();
		while (itr.hasNext()) {
			UriFile file = itr.next();
			if (!deleteFromDisk) {
				continue;
			}
			FileSource parent = file.containingRegularFile();
			if (parent != null) {
				parent.remove();
			}
		}
		database.deleteBook(book.getId());
		fireBookEvent(new LibraryBookEvent(
			BookEvent.BookEventType.Removed, book
		));
	}

	public void removeFromRecentlyOpened(Book book) {
		database.removeTimestamp(book.getId(), 1);
		fireBookEvent(new LibraryBookEvent(
			BookEvent.BookEventType.Updated, book
		));
	}

	

	/**
	 * Files with a plugin are resolved and saved or relinked; zip files without a plugin may have
	 * their entries scanned one level deep, and anything else is ignored.
	 */
	public void scanFile(UriFile file, ProviderLibrary.ScanMode mode) {
		
		final String mimeType = database.detectMimeType(file);
		FormatPlugin plugin = PluginCollection.getInstance(context)
              .getPlugin(mimeType);
		if (plugin == null) {
		    if ("application/zip".equals(mimeType)) {
		        switch (mode) {
		            default:
		                break;
		            // Entries are scanned in skip mode, so a zip inside the archive is not opened.
		            case scan:
		                file.forceZipArchive();
		                for (UriFile child : file.children()) {
		                    scanFile(child, ProviderLibrary.ScanMode.skip);
		                }
		            break;
		            case useBookArchiveHeuristic:
		                if("zip".equals(file.extension())){

		                    file.forceZipArchive();
		                    final List<UriFile> entries = file.children();
		                    // Archives with fewer than 10 entries are scanned outright. Otherwise
		                    // the first 10 entries are probed and the archive is scanned when at
		                    // least 5 of them have a plugin; e.g. 6 of 10 scans it, 4 of 10 does
		                    // not.
		                    boolean flag = entries.size() < 10;
		                    if (!flag) {
		                        int bookCount = 0;
		                        for (int i = 0; i < 10; i++) {
		                            final String mime = database.detectMimeType(entries.get(i));
		                            if (PluginCollection.getInstance(context).getPlugin(mime) != null) {
		                                ++bookCount;
		                            }
		                        }
		                        flag = bookCount >= 5;
		                    }
		                    if (flag) {
		                        for (UriFile child : file.children()) {
		                            scanFile(child, ProviderLibrary.ScanMode.skip);
		                        }
		                    }
		               
		                
		            }
		        }
		    }
		    return;
		}
		  // A file that no longer exists only triggers the orphan check for its book; nothing is
		  // deleted from storage.
		  if (!file.exists()) {
		        final UriFile realFile = plugin.realBookFile(file, mimeType);
		         removeIfOrphaned(realFile, null);
		        return;
		    }

			final BookLookup lookup = findBookByFile(file, mimeType);
			final String hash;
			switch (BookLookup.typeOf(lookup)) {
			case Cache:
			case Database:
				hash = computeNewHash(BookLookup.bookOf(lookup), BookLookup.fileOf(lookup));
			    // No new hash means the content is unchanged or could not be hashed; with merge
			    // off the stored record is left as it is.
			    if (hash == null) {
	                saveBookWithFormat(BookLookup.bookOf(lookup), plugin, false);
	                return;
	            }
			   final Book hashBook;
	            hashBook = getBookByHash(hash);
	            // The new content belongs to a different stored book, so the URI moves from the
	            // old book to that one and the old book is announced Removed if it has no URI
	            // left.
	            if (hashBook != null) {
	                BookLookup.bookOf(lookup).removeUri(
	                        BookLookup.fileOf(lookup).uri
	                );
	                final Book oldBook = BookLookup.bookOf(lookup);
	                oldBook.save(database);
	                removeIfOrphaned(BookLookup.fileOf(lookup), oldBook);
                    hashBook.addUri(BookLookup.fileOf(lookup).uri);
	                saveBookWithFormat(hashBook, plugin, true);
	                break;
	            }
			    // The new hash is unknown to storage, so processScannedFile decides between
			    // keeping the link, unlinking and notifying.
			    processScannedFile(BookLookup.bookOf(lookup), BookLookup.fileOf(lookup));
				break;
			case FoundByHash:
                BookLookup.bookOf(lookup).addUri(BookLookup.fileOf(lookup).uri);
                saveBookWithFormat(BookLookup.bookOf(lookup), plugin, true);
            
            
				break;
			case NewlyCreated:
     // On Saved a second, merging save follows through saveAndReturnBook; control then falls into
     // default and leaves the switch.
     switch (saveBookWithFormat(BookLookup.bookOf(lookup), plugin, false)) {
     case Saved:
							saveAndReturnBook(BookLookup.bookOf(lookup));
							break;
						default:
							// ignore
						}
					default:
 break;
}

	}

	/**
	 * Listeners are notified on every call, even when the status is unchanged.
	 */
	public void setStatus(LibraryStatus status) {
		globalStatus =  status;
		fireStatusChanged(status);
	}


	/**
	 * Integer.MAX_VALUE removes the hash cap, so a hash is always added when linking.
	 */
	public void applyLinkActionForBook(Book bookId, UriFile file, ConflictResolution linkAction) {
		applyLinkAction(bookId, file, linkAction, Integer.MAX_VALUE);
	}

	/**
	 * Saves with merge. A book still at id -1 afterwards was never stored, which gives null.
	 */
	public Book saveAndReturnBook(Book book) {
		if(book==null) return null;
		saveBook(book, true);
		if(book.getId() == -1)return null;
		return book;
	}

	public void openBook(Book book) {
		database.markAccessNow(book.getId(), 1);
		fireBookEvent(new LibraryBookEvent(
			BookEvent.BookEventType.Opened, book
		));
	}

	/**
	 * The serial returned by storage is set on the bookmark before any check. The event fires only
	 * for visible bookmarks whose book still exists.
	 */
	public void updateBookmark(Bookmark bookmark) {
		if(bookmark==null) return;
		bookmark.setSerial(database.saveBookmark(bookmark));
		if(!bookmark.visible)return;
		Book book = getBookById(bookmark.bookId);
		if(book==null) return;
		fireBookEvent(new LibraryBookEvent(
				BookEvent.BookEventType.BookmarksUpdated, book
			));
	}

	public List listAuthors(String[] schemes) {
		return database.listAuthors(schemes);
	}

	/**
	 * Clearing under the same monitor as ensureCacheLoaded makes the next style read reload all
	 * styles, including the one just saved. The event carries no book.
	 */
	public synchronized void setBookmarkStyle(HighlightingStyle style) {
		database.saveStyle(style);

		styleCache.clear();
		fireBookEvent(new LibraryBookEvent(
			BookEvent.BookEventType.BookmarkStyleChanged, null
		));
	}

	public List getStylesByIndex(int index) {
		return database.getStylesAt(index);
	}

	public List listSeries() {
		return database.listSeries();
	}

	public List listBookmarks(BookmarkQuery query) {
		return database.loadBookmarks(query);
	}

	public void setOptionForBook(Book book, String key, String val) {
		database.setOptionForBook(book.getId(), key, val);
	}

	public int getBookCount() {
		return database.getBooksCount();
	}

	public void setDefaultStyle(int styleid) {
		database.setOption("defaultStyle", String.valueOf(styleid));

	}

	/**
	 * A null query gives an empty list without asking storage.
	 */
	public List getBooksByQuery(BooksQuery query) {
		if (query != null) {
			return database.loadBooks(query);
		}
		return Collections.emptyList();
	}

	public int getBookmarkCount() {
		return database.getBookmarksCount();
	}

	public LibraryStatus getStatus() {
		return globalStatus;
	}
	
	/**
	 * Returns false whenever deleteFromDisk is false. Missing files are skipped. A file inside an archive
	 * counts as valid only if every enclosing archive, apart from "application/fb2+zip" ones,
	 * holds exactly one entry.
	 */
	public boolean canRemoveBook(Book book, boolean deleteFromDisk) {
		if (deleteFromDisk) {
			Iterator<UriFile> itr = book.files(context).iterator();
			while (itr.hasNext()) {
				UriFile fileName = itr.next();
				
				if (!fileName.exists()) {
					continue;
				}
				
				FileSource file = fileName.containingRegularFile();
				if (file == null) {
					return false;
				}
				
				// Walks outward through each enclosing archive. fb2+zip containers are passed over
				// unchecked; any other container is read as zip and must hold exactly one entry,
				// e.g. a book alone in a zip passes while a zip with 3 entries gives false.
				while (fileName instanceof ArchiveFile) {
					fileName = fileName.getParent();
					final  String mime = database
						.detectMimeType(fileName);
					if ("application/fb2+zip".equals(mime)) {
						continue;
					}
					fileName.forceZipArchive();
					final List<UriFile> children = fileName.children();
					if (children.size() != 1) {
						return false;
					}
				}
			}
			return true;
		}	
		return false;
	}

    /**
     * Ignored for id -1. Otherwise the position is stored at once, and each call cancels the
     * previous call's request before enqueuing a new one delayed by 15 seconds, so rapid calls
     * push the sync back until 15 seconds pass without another call.
     */
    public void scheduleSync(long bookId, ReadingPosition pos) {
        if (bookId != -1) {
            database.setReadingPosition(bookId, pos);
            final WorkManager workManager = WorkManager.getInstance(context);
            if (syncRequest != null) {
                workManager.cancelWorkById(syncRequest.getId());
            }
            syncRequest = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setInitialDelay(15, TimeUnit.SECONDS)
                .build();
            workManager.enqueue(syncRequest);
        }
    }
	 /**
	  * Runs SyncTask with the application context and reports success once it returns, so the
	  * worker never asks WorkManager for a retry.
	  */
	 public static class SyncWorker extends Worker {
	        public SyncWorker(@NonNull Context context,
                              @NonNull WorkerParameters parameters) {
	            super(context, parameters);
	        }

	        @Override
	        public ListenableWorker.Result doWork() {
	            
	            SyncTask.run(
	                    getApplicationContext()
	            );

	            return ListenableWorker.Result.success();
	        }
	    }

	 

	public void refreshLibrary() {
		database.refresh();
	}

	public List listTags(String[] schemes) {
		return database.listTags(schemes);
	}

	
	/**
	 * Strings that make Uri.parse throw are logged and skipped, so the book may carry fewer URIs
	 * than strings given.
	 */
	@Override
	public Book createBook(long id, List uriStrings,
			String title, String encoding, String language) {
	
		ArrayList uris = new ArrayList();

	        for (String uriString : (List<String>) uriStrings) {
	            try {
	                uris.add(Uri.parse(uriString));
	            } catch (Exception e) {
	                Log.d("FBREADER", "uri parsing failure: "
	                        + uriString, e);
	            }
	        }

	        Book book = new Book(id, title, encoding, language);
	        book.setUris(uris);
	        return book;
	    }

    /**
     * One title per book, in the order the query returns books.
     */
    public List getBookTitles(BooksQuery query) {
        final List<Book> books = getBooksByQuery(query);
        final List<String> titles = new ArrayList<String>(books.size());
        for (Book book : books) {
         titles.add(book.getTitle());
        }
        return titles;
    }


	/**
	 * Nothing happens when storage has no book for the label (-1) or the book no longer exists.
	 * Breaking right after removal ends iteration over the labels list before it is read again,
	 * and only the first matching label is removed.
	 */
	public void removeLabel(String uuid) {
		 final long bookId = database.getLabelBookId(uuid);
		    if (bookId == -1) {
		        return;
		    }
		    final Book book = getBookById(bookId);
		    if (book == null) {
		        return;
		    }
		    for (Label l : book.labels()) {
		        if (uuid.equals(l.uuid)) {
		            book.removeLabel(l);
		            saveAndReturnBook(book);
		            break;
		        }
		    }
	}

	/**
	 * Bookmarks never stored (id -1) are ignored. The event fires only when the bookmark is
	 * visible and its book still exists.
	 */
	public void deleteBookmark(Bookmark bookmark) {
		if (bookmark == null || bookmark.getSerial() == -1) {
			return;
		}
		// Storage is updated before the visibility check, so hidden bookmarks are deleted too but
		// fire no event.
		database.deleteBookmark(bookmark);
		if (!bookmark.visible) return;
			Book book = getBookById(bookmark.bookId);
			if (book == null) return;
			fireBookEvent(new LibraryBookEvent(
				BookEvent.BookEventType.BookmarksUpdated, book
			));
		
	}


	

	public List listDeletedBookLabelUuids(int offset, int count) {
		return database.listDeletedBookLabelUuids(offset, count);
	}


	public List listDeletedBookmarkUids() {
		return database.listDeletedBookmarkUids();
	}
	
	/**
	 * Carries the affected book for listeners; it is null for a bookmark style change.
	 */
	private static final class LibraryBookEvent extends
	BookEvent{
		private final Book book;


		LibraryBookEvent(BookEvent.BookEventType type, Book book) {
		
		    super(type);
			this.book = book;
			 
		}

		@Override
		public Book getBook() {
			return book;
		}
	}


}
