/*
 * Wraps a content URI as a file-like node and answers metadata questions by querying the
 * ContentResolver for single document columns. Query failures become null, 0, false or an empty
 * list. The constructor resolves the short name once. fromUri points a bare tree URI at its root
 * document, and createChild walks down by display names through findChild and directoryEntries.
 * Listing, creating children and finding a parent need a tree URI with a document id, because
 * child and parent URIs are built from that id with DocumentsContract's tree builders. Streams,
 * renames and deletes go straight to the resolver.
 */
package org.zenvovel.filesystem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content: document, file or folder. Folders can be listed and written only when the URI comes
 * from a document tree. Plain content URIs can still be read.
 */
final class DirectoryFile extends FileSource {
  private final String name;

  private DirectoryFile(Context context, Uri uri) {
    super(context, uri);
    // Without a provider display name, the text after the last slash of the URI's last segment is
    // used; e.g. a segment "primary:Books/a.epub" gives "a.epub".
    final String displayName = queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    if (displayName != null) {
      name = displayName;
    } else {
      final String segment = uri.getLastPathSegment();
      name = segment != null ? segment.substring(segment.lastIndexOf('/') + 1) : "";
    }
    // init is called last, after the name field is assigned.
    init();
  }

  /**
   * A bare tree URI stands for the tree's root document.
   */
  static DirectoryFile fromUri(Context context, Uri uri) {
    // A tree URI with no document part has no document id, so it is pointed at the tree's root
    // document.
    if (isTreeUri(uri) && documentId(uri) == null) {
      uri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
    }
    return new DirectoryFile(context, uri);
  }

  /**
   * Follows the slash-separated path down from parent by display names; null when a step is
   * missing.
   */
  static DirectoryFile createChild(DirectoryFile parent, String path) {
    DirectoryFile file = parent;
    // Empty tokens from leading, trailing or doubled slashes are skipped, so "/a//b/" walks a then
    // b, and an empty path returns parent itself.
    for (String token : path.split("/")) {
      if (!"".equals(token)) {
        file = file.findChild(token);
        if (file == null) {
          return null;
        }
      }
    }
    return file;
  }

  private static boolean isTreeUri(Uri uri) {
    final List<String> segments = uri.getPathSegments();
    // Tree URIs have the path tree/<treeId>, optionally followed by document/<docId>, so at least
    // two segments beginning with "tree" are required.
    return segments.size() >= 2 && "tree".equals(segments.get(0));
  }

  private static String documentId(Uri uri) {
    try {
      // getDocumentId throws for a URI that is not a document URI; any throwable becomes null
      // here.
      return DocumentsContract.getDocumentId(uri);
    } catch (Throwable t) {
      return null;
    }
  }

  private ContentResolver resolver() {
    return applicationContext.getContentResolver();
  }

  private DirectoryFile findChild(String childName) {
    for (UriFile child : directoryEntries()) {
      // Matches the exact display name, and the first match wins when names repeat; the cast holds
      // because directoryEntries builds only DirectoryFile entries.
      if (childName.equals(child.getShortName())) {
        return (DirectoryFile) child;
      }
    }
    return null;
  }

  private String queryString(String column) {
    // Reads one column of this URI's row; a null cursor, no row or any failure gives null.
    try (Cursor cursor = resolver().query(uri, new String[] { column }, null, null, null)) {
      return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    } catch (Throwable t) {
      return null;
    }
  }

  private long queryLong(String column) {
    try (Cursor cursor = resolver().query(uri, new String[] { column }, null, null, null)) {
      // A null column also reads as 0, so an unknown size or date looks the same as 0.
      return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
    } catch (Throwable t) {
      return 0;
    }
  }

  @Override
  public InputStream openInputStream() throws IOException {
    // The resolver can return null instead of throwing, so null is turned into
    // FileNotFoundException.
    final InputStream stream = resolver().openInputStream(uri);
    if (stream == null) {
      throw new FileNotFoundException(uri.toString());
    }
    return stream;
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    // Mode "wt" opens for writing and truncates existing content.
    final OutputStream stream = resolver().openOutputStream(uri, "wt");
    if (stream == null) {
      throw new FileNotFoundException(uri.toString());
    }
    return stream;
  }

  @Override
  public ParcelFileDescriptor openFileDescriptor() throws FileNotFoundException {
    // The descriptor is opened read-only.
    return resolver().openFileDescriptor(uri, "r");
  }

  @Override
  public UriFile containingFolder() {
    return getParent();
  }

  /**
   * Known only inside a document tree whose ids are slash-separated paths ("primary:Books/a.epub"),
   * and never above the tree's root.
   */
  @Override
  public UriFile getParent() {
    // E.g. tree id "primary:Books" and id "primary:Books/a/b.epub" give the parent id
    // "primary:Books/a"; an id with no slash, the tree root itself, or an id not starting with the
    // tree id gives null.
    final String id = documentId(uri);
    if (id == null || !isTreeUri(uri)) {
      return null;
    }
    final String treeId = DocumentsContract.getTreeDocumentId(uri);
    final int slash = id.lastIndexOf('/');
    if (slash == -1 || id.equals(treeId) || !id.startsWith(treeId)) {
      return null;
    }
    // The parent is built under the same tree, so it can be listed and walked in turn.
    return new DirectoryFile(applicationContext, DocumentsContract.buildDocumentUriUsingTree(uri, id.substring(0, slash)));
  }

  @Override
  public String getShortName() {
    return name;
  }

  @Override
  public String getEntryPath() {
    final String id = documentId(uri);
    // Falls back to the URI path when the URI has no document id.
    return id != null ? id : uri.getPath();
  }

  @Override
  public boolean exists() {
    // Any row coming back for the URI counts as existing, and any failure reads as missing.
    try (Cursor cursor = resolver().query(uri, null, null, null, null)) {
      return cursor != null && cursor.moveToFirst();
    } catch (Throwable t) {
      return false;
    }
  }

  @Override
  public boolean isDirectory() {
    // Only the document directory MIME type counts, and a failed query gives null and so false.
    return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
  }

  @Override
  public long lastModified() {
    return queryLong(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
  }

  @Override
  public long size() {
    return queryLong(DocumentsContract.Document.COLUMN_SIZE);
  }

  @Override
  protected List<UriFile> directoryEntries() {
    final String id = documentId(uri);
    // Without a tree URI and a document id there is nothing to list, so plain content URIs always
    // give an empty list.
    if (id == null || !isTreeUri(uri)) {
      return Collections.emptyList();
    }
    final List<UriFile> entries = new ArrayList<>();
    final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, id);
    // Only document ids are fetched; each child's display name is queried again when its
    // DirectoryFile is built.
    try (Cursor cursor = resolver().query(childrenUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        entries.add(new DirectoryFile(applicationContext, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
      }
    } catch (Throwable t) {
      // the entries listed so far
    }
    return entries;
  }

  private FileSource createDocument(String mimeType, String childName) {
    try {
      // A null result or any failure gives null instead of throwing.
      final Uri child = DocumentsContract.createDocument(resolver(), uri, mimeType, childName);
      return child != null ? new DirectoryFile(applicationContext, child) : null;
    } catch (Throwable t) {
      return null;
    }
  }

  @Override
  public FileSource createChildFile(String childName) {
    // New files get the generic binary MIME type.
    return createDocument("application/octet-stream", childName);
  }

  @Override
  public FileSource createFolder(String childName) {
    // An existing folder with that name is reused, but an existing non-folder with that name does
    // not stop a new folder being requested.
    final DirectoryFile existing = findChild(childName);
    if (existing != null && existing.isDirectory()) {
      return existing;
    }
    return createDocument(DocumentsContract.Document.MIME_TYPE_DIR, childName);
  }

  @Override
  public FileSource rename(String newName) {
    try {
      // The renamed document may get a new URI, so a new object is returned; on null or failure
      // the current object comes back unchanged.
      final Uri renamed = DocumentsContract.renameDocument(resolver(), uri, newName);
      return renamed != null ? new DirectoryFile(applicationContext, renamed) : this;
    } catch (Throwable t) {
      return this;
    }
  }

  @Override
  public boolean remove() {
    try {
      // Returns the provider's result, and any failure gives false.
      return DocumentsContract.deleteDocument(resolver(), uri);
    } catch (Throwable t) {
      return false;
    }
  }
}
