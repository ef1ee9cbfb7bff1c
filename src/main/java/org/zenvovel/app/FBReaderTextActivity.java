/*
 * Reading screen for text books. It registers the reader's named actions and opens the book
 * carried by a launch or view intent. It keeps the text widget, the read-aloud panel, fullscreen
 * state and the stored reading position in step with the activity lifecycle and library events. An
 * intent to open is parked in pendingIntent by onCreate or onNewIntent and is consumed only in
 * resumeReading, which onResume calls once the access check passes. Resuming links the passphrase
 * requester, the sync receiver and the TTS widget, and onPause unlinks those and saves the
 * position. Library events arrive through onBookEvent and reach onBookUpdated.
 */
package org.zenvovel.app;

import app.style.StyleLoader;

import app.bookview.BookView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.list.Views;
import app.list.ScreenOrientation;
import app.list.Direction;

import access.BookAccessChecker;

import app.ui.LibraryIntents;

import translation.TranslationPlugin;

import app.actions.BackAction;
import app.actions.BookmarksAction;
import app.actions.ClearSelectionAction;
import app.actions.ColorProfileAction;
import app.actions.DirectionalScrollAction;
import app.actions.GoToPageAction;
import app.actions.IncreaseFontSizeAction;
import app.actions.NormalModeTurnPageAction;
import app.actions.ResetViewAction;
import app.actions.SendBookAction;
import app.actions.SwitchProfileAction;
import app.actions.ToggleReadingAloudAction;
import app.actions.TtsPluginAction;
import app.actions.TurnPageAction;

import app.fbreader.plugin.BookCovers;

import app.main.AccessCheck;
import app.main.MainActivityBase;

import app.resources.ids.LayoutResourceIds;
import app.resources.ids.ViewResourceIds;

import app.settings.ScreenOrientationSettings;
import app.settings.StatusBarSettings;

import app.BroadcastAction;
import app.intent.IntentAction;
import license.LicenseManager;
import dialogs.ErrorDialogs;
import dialogs.PassphraseDialog;
import fullscreen.FullscreenHelper;
import app.language.LanguageManager;
import app.actions.LazyCover;
import app.toc.ContentsTree;
import app.config.PagePainter;
import app.config.ReaderOptions;
import position.ReadingPosition;
import position.TextPosition;
import tracking.ActivityTracker;

import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.book.AbstractBook;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookOpeningError;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.httpd.HttpdServer;
import org.zenvovel.library.AbstractLibrary;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.nativelib.NativeFormats;
import org.zenvovel.text.lcp.BookChangeListener;
import org.zenvovel.text.lcp.PassphraseRequester;
import org.zenvovel.tts.ReadAloudPanel;
import org.zenvovel.tts.tts.TtsManager;
import org.zenvovel.widget.ReaderView;
import org.geometerplus.android.fbreader.api.ApiServerImplementation;

public final class FBReaderTextActivity extends MainActivityBase
                                          implements AbstractLibrary.LibraryEventListener {
  /**
   * Intent waiting to be opened. It is set from getIntent in onCreate or by onNewIntent for view
   * actions. resumeReading clears it before opening the book, so each intent is opened once.
   */
  private Intent pendingIntent = null;

  /**
   * Registered in resumeReading for SYNC_UPDATED and unregistered in onPause. It asks the widget's
   * book controller to sync with the book carried by the broadcast, and does nothing when there is
   * no text widget.
   */
  private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      TextWidgetExt view = getReadingView();
      if (view == null) {
        return;
      }
      view.bookController.syncBook(FBReaderTextActivity.this, BookIntents.bookFromIntent(intent));
    }
  };

  private Runnable createResumeRunnable() {
    return () -> {
      updateTranslatorOnUiThread();
    };
  }

  private static void startTextSearch(final TextWidgetExt view, final String text) {
    view.startTextSearch(text);
  }

  private void updateTranslator() {
    TranslationPlugin.getInstance(this).update(this, null);
  }

  private void updateTranslatorOnUiThread() {
      runOnUiThread(() -> {
          updateTranslator();
      });
  }

  /**
   * Starts the library before finishing this activity. Passing 0 for both animations turns off the
   * transition between the two.
   */
  private void returnToLibrary() {
    startActivity(LibraryIntents.libraryIntent(this));
    finish();
    overridePendingTransition(0, 0);
  }

  /**
   * The reload runs in a ReopenBookTask built on the widget instead of inline.
   */
  private void reopenBook(TextWidgetExt view, Book book) {
    new ReopenBookTask(this, view, book).execute();
  }

  /**
   * Passed to openBook as its callback, so it sees the intent that opened the book. A READ_ALOUD
   * intent always runs the readAloud action. Any other intent runs it only while TTS is not off,
   * and otherwise hides the panel.
   */
  private void handleReadAloudIntent(Intent intent) {
      requestFullscreen(false);

      if (
          !IntentAction.READ_ALOUD.getAction().equals(intent.getAction())
              && TtsManager.getInstance(this).state == TtsManager.State.off
      ) {
          ReadAloudPanel.hidePanel(getReadingView());
      } else {
          actions.run("readAloud");
      }
  }

  /**
   * Compares the widget's book with a fresh library copy. A different non-null encoding reopens
   * the book on the UI thread; a null new encoding never does. Otherwise diff's bit mask picks the
   * work. Status 4 passes both tests (4 & 0x27e is 4), so language, styles and page cache are
   * reloaded and bookmark state is refreshed. Status 0x200 only refreshes bookmarks, and status 1
   * does nothing.
   */
  private void onBookUpdated(Book book) {
    final TextWidgetExt view = getReadingView();
    final Book viewedBook = view != null ? view.getBook() : null;
    if ((viewedBook != null) && ProviderLibrary.getInstance(this).isSameBook(viewedBook, book)) {
      final String newEncoding = book.getEncoding();
      final String oldEncoding = viewedBook.getEncoding();
      final int status = viewedBook.diff(book);
      if ((newEncoding != null) && !newEncoding.equals(oldEncoding)) {
        runOnUiThread(() -> reopenBook(view, viewedBook));
      } else if (status != 0) {
        // language changed
        if ((status & 4) != 0) {
          // Language and styles are applied before the page cache is cleared, so the redraw does
          // not reuse pages cached before the change.
          LanguageManager.get(this).apply(viewedBook.getLanguage());
          StyleLoader.reload();
          view.clearPageCache();
          view.redraw();
        }
        if ((status & 0x27e) != 0) {
          updateBookmarkState();
        }
      }
    }
  }

  /**
   * Synchronized on the activity, so two opens never run at once. A missing book shows the generic
   * error. A book that fails the access check or has no files shows error 2 with its title.
   */
  private synchronized void openBookFromIntent(Intent intent) {
    final Book book = BookIntents.bookFromIntent(intent);
    if (book == null) {
      showBookOpeningError(null);
      return;
    }
    if (BookAccessChecker.canRead(this, book) && !book.files(this).isEmpty()) {
      // The bookmark is read out before the intent's bookmark is set to null, so openBook still
      // gets it.
      final Bookmark bookmark = BookIntents.bookmarkFromIntent(intent);
      BookIntents.putBookmark(intent, null);
      ProviderLibrary.getInstance(this).addToRecent(book);
      broadcastReadAloudOnOpen(book);
      getReadingView().bookController.openBook(this, book, bookmark, () -> handleReadAloudIntent(intent));
      // Options are reloaded after the open is started.
      ReaderOptions.getInstance(this).reload();
    } else {
      showBookOpeningError(new BookOpeningError(2, book.getTitle()));
    }
  }

  private void broadcastReadAloudOnOpen(Book book) {
      final Intent intent = BroadcastAction.READ_ALOUD_ON_BOOK_OPEN.createIntent(this);
      BookIntents.putBook(intent, book);
      sendBroadcast(intent);
  }

  /**
   * Does nothing until a text widget exists. Options are reloaded and the book is refreshed
   * through onBookUpdated before the stored position is restored. The sync receiver is registered
   * before a pending intent is opened; with no pending intent, the current book is synced instead.
   */
  private void resumeReading() {
    final TextWidgetExt view = getReadingView();
    if (view == null) {
        return;
    }
    ActivityTracker.onResume(this);

    final AbstractBook book = view.getBook();
    if (book != null) {
      ReaderOptions.getInstance(this).reload();
      final long bookId = book.getId();
      onBookUpdated(ProviderLibrary.getInstance(this).getBookById(bookId));
      final ReadingPosition position = ProviderLibrary.getInstance(this).getStoredPosition(bookId);
      if (position != null) {
        view.jumpToPosition(position.position);
      }
    }
    // Not exported, so other apps cannot deliver to it; onPause unregisters it.
    registerReceiver(syncReceiver, new IntentFilter(BroadcastAction.SYNC_UPDATED.getAction(this)), Context.RECEIVER_NOT_EXPORTED);
    if (pendingIntent != null) {
        final Intent intent = pendingIntent;
        // Cleared before opening, so a later resume does not open the same intent again.
        pendingIntent = null;
        openBookFromIntent(intent);
    } else {
      view.bookController.syncBook(this, null);
    }
    // Fullscreen is left alone while reading aloud, matching shouldKeepNavigationBars.
    if (view.getViewMode() != TextWidgetExt.ViewMode.readingAloud) {
      requestFullscreen(false);
    }
    updateBookmarkState();
    ApiServerImplementation.sendEvent(this, "startReading");

    // Links TTS to this widget; onPause sets it back to null. If TTS is not off, the readAloud
    // action runs again instead of the panel being hidden.
    TtsManager.getInstance(this).setWidget(view);
    if (TtsManager.getInstance(this).state == TtsManager.State.off) {
      ReadAloudPanel.hidePanel(view);
    }
    else {
      actions.run("readAloud");
    }
  }

  @Override
  public boolean shouldKeepNavigationBars() {
      final TextWidgetExt view = getReadingView();
      return view != null && view.getViewMode() == TextWidgetExt.ViewMode.readingAloud;
  }

  @Override
  protected void applyNavigationBarsVisible(boolean isVisible) {
      final TextWidgetExt view = getReadingView();
      if (view != null && !FullscreenHelper.isFullscreen(view)) {
          stopPageTurnAndScroll();
          FullscreenHelper.setNavigationBarsVisible(view, isVisible);
      }
  }

  @Override
  public boolean isFullscreenMode() {
      return FullscreenHelper.isFullscreen(getReadingView());
  }

  @Override
  public void onStatusChanged(AbstractLibrary.LibraryStatus status) {
  }

  @Override
  protected LazyCover getCoverSource(final Book book) {
      return BookCovers.findCover(book, this);
  }

  @Override
  public void onBookEvent(BookEvent event) {
    switch (event.type) {
      default:
        break;
      case Updated:
        onBookUpdated((Book) event.getBook());
        break;
      case BookmarksUpdated:
      case BookmarkStyleChanged:
      {
        final BookView view = getReadingView();
        final Book viewedBook = (view != null) ? view.getBook() : null;
        final Book book = (Book) event.getBook();
        if ((viewedBook != null) && ((book == null) || ProviderLibrary.getInstance(this).isSameBook(book, viewedBook))) {
          view.refreshBookmarks();
        }
        break;
      }
    }
  }

  @Override
  protected void onSearchQuery(final String query) {
    final TextWidgetExt view = getReadingView();
    if (view != null) {
      view.stopPageTurn();
      runOnUiThread(() -> startTextSearch(view, query));
    }
  }

  public void stopPageTurnAndScroll() {
    final BookView baseView = getReadingView();
    if (baseView != null) {
      baseView.stopPageTurn();
      baseView.finishScroll();
    }
  }

  @Override
  protected int layoutId() {
    return LayoutResourceIds.textActivity;
  }

  @Override
  public void onSettingsChanged() {
    final TextWidgetExt view = getReadingView();
    view.activeView.clearCache();
    view.stopPageTurn();
    view.redraw();
  }

  @Override
  protected void applyFullscreenState(final boolean isFullscreen) {
      FullscreenHelper.setFullscreen(getReadingView(), isFullscreen);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    switch (requestCode) {
      // table of contents
      case 25: {
          if (resultCode == RESULT_OK && intent != null) {
              final BookView view = getReadingView();
              final int reference = intent.getIntExtra(String.valueOf(ContentsTree.ExtraKey.reference), -1);
              if (view != null && reference != -1) {
                  view.setMainPosition(new TextPosition(reference, 0, 0));
              }
          }
          break;
      }
      // preferences
      case 21: {
          // Options and styles are reloaded before the page cache is cleared, so the redraw uses
          // the new preferences.
          ReaderOptions.getInstance(this).reload();
          StyleLoader.reload();
          final TextWidgetExt view = getReadingView();
          if (view != null) {
              view.clearPageCache();
              view.redraw();
          }
          super.onActivityResult(requestCode, resultCode, intent);
          break;
      }
      case 31: {
          final TextWidgetExt view = getReadingView();
          if (view != null) {
              view.activeView.clearCache();
              view.redraw();
          }
          stopHttpServer();
          break;
      }
      default: {
          if (!ReadAloudPanel.handleActivityResult(getReadingView(), requestCode, resultCode, intent)) {
              super.onActivityResult(requestCode, resultCode, intent);
          }
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    // Native formats are initialized only when no archive manager is set yet.
    if (!UriFile.isArchiveManagerSet()) {
      NativeFormats.initialize(this);
    }

    // Maps action names to handlers; actions.run looks them up by these names, as with readAloud
    // elsewhere in this class. The font actions step by +2 and -2.
    actions.register("increaseFont", new IncreaseFontSizeAction(this, 2));
    actions.register("decreaseFont", new IncreaseFontSizeAction(this, -2));
    actions.register("nextPage", new TurnPageAction(this, true));
    actions.register("previousPage", new TurnPageAction(this, false));
    actions.register("moveCursorUp", new DirectionalScrollAction(this, Direction.up));
    actions.register("moveCursorDown", new DirectionalScrollAction(this, Direction.down));
    actions.register("moveCursorLeft", new DirectionalScrollAction(this, Direction.rightToLeft));
    actions.register("moveCursorRight", new DirectionalScrollAction(this, Direction.leftToRight));
    actions.register("volumeKeyScrollForward", new NormalModeTurnPageAction(this, true));
    actions.register("volumeKeyScrollBackward", new NormalModeTurnPageAction(this, false));
    actions.register("exit", new BackAction(this));
    actions.register("library", new SendBookAction(this));
    actions.register("bookmarks", new BookmarksAction(this));
    actions.register("toggleBars", new ToggleReadingAloudAction(this));
    actions.register("processHyperlink", new ClearSelectionAction(this));
    actions.register("readAloud", new ResetViewAction(this));
    actions.register("screenOrientationSystem", new SwitchProfileAction(this, ScreenOrientation.system));
    actions.register("screenOrientationSensor", new SwitchProfileAction(this, ScreenOrientation.sensor));
    actions.register("screenOrientationPortrait", new SwitchProfileAction(this, ScreenOrientation.portrait));
    actions.register("screenOrientationLandscape", new SwitchProfileAction(this, ScreenOrientation.landscape));
    actions.register("screenOrientationReversePortrait", new SwitchProfileAction(this, ScreenOrientation.reversePortrait));
    actions.register("screenOrientationReverseLandscape", new SwitchProfileAction(this, ScreenOrientation.reverseLandscape));
    actions.register("ttsPlus", new TtsPluginAction(this));
    actions.register("gotoPageNumber", new GoToPageAction(this));
    actions.register("night", new ColorProfileAction(this, PagePainter.NIGHT));
    actions.register("day", new ColorProfileAction(this, PagePainter.DAY));

    // Typed keys the activity does not handle start a local search.
    setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

    // The listener added here is removed in onDestroy. The launch intent is parked for
    // resumeReading rather than opened here.
    ProviderLibrary.getInstance(this).addListener(this);
    pendingIntent = getIntent();
  }

  @Override
  protected void onDestroy() {
    ProviderLibrary.getInstance(this).removeListener(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      final View view = getReadingView();
      // The widget gets the key first; super sees it only when there is no widget or the widget
      // returns false.
      return (view != null && view.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
      final View view = getReadingView();
      return (view != null && view.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
  }

  @Override
  public void onLowMemory() {
      final TextWidgetExt view = getReadingView();
      if (view != null) {
          // Saves the reading position when memory runs low, as onPause also does.
          view.bookController.savePositionInBackground();
      }
      super.onLowMemory();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    LicenseManager.check(this);
    final String action = intent.getAction();
    intent.getData();
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      super.onNewIntent(intent);
    } else if (Intent.ACTION_VIEW.equals(action) || IntentAction.VIEW.getAction().equals(action)) {
      pendingIntent = intent;
    } else if (IntentAction.READ_ALOUD.getAction().equals(intent.getAction())) {
      actions.run("readAloud");
    } else {
      super.onNewIntent(intent);
    }
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    try {
      // resumeReading may have returned before registering. In that case unregistering throws
      // IllegalArgumentException, which is ignored.
      unregisterReceiver(syncReceiver);
    } catch (IllegalArgumentException e) {
    }

    if (StatusBarSettings.getInstance(this).disableButtonLights.getBoolean()) {
      setButtonBrightness(true);
    }

    final TextWidgetExt view = getReadingView();
    if (view != null) {
      view.bookController.savePositionInBackground();
      ReadAloudPanel.detachFromView(view);
    }
    TtsManager.getInstance(this).setWidget(null);

    PassphraseRequester.setInstance(null);
    super.onPause();
  }

  @Override
  protected void onResume() {
    // The passphrase and book-change hooks are installed before the finishing check, so they are
    // set even when the activity is closing. The book-change listener saves through the
    // application context, not this activity.
    super.onResume();
    PassphraseRequester.setInstance(new PassphraseDialog(this));
    {
      final Context appContext = getApplicationContext();
      BookChangeListener.setInstance(new BookChangeListener() {
          @Override
          public void onBookChanged(org.zenvovel.book.Book book) {
              ProviderLibrary.getInstance(appContext).saveBook(book);
          }
      });
    }
    if (isFinishing()) {
        return;
    }
    // Reading resumes only when the access check passes; orientation is applied either way.
    if (AccessCheck.isAllowed(this)) {
        resumeReading();
    }

    setScreenOrientation((ScreenOrientation) ScreenOrientationSettings.getInstance(this).orientation.getValue());
  }

  @Override
  protected void onStart() {
    // Orientation is applied here as well as in onResume.
    super.onStart();
    TtsPluginAction.checkPluginInstalled(this);
    // Runs on a worker thread, which posts updateTranslator back to the UI thread.
    new Thread(createResumeRunnable()).start();
    final ReaderView view = getReadingView();
    if (view != null) {
      view.redraw();
    }

    setScreenOrientation((ScreenOrientation) ScreenOrientationSettings.getInstance(this).orientation.getValue());
  }

  @Override
  protected void onStop() {
    ApiServerImplementation.sendEvent(this, "stopReading");
    super.onStop();
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // On regaining focus, the read-aloud panel is hidden again if TTS is off.
    if (hasFocus) {
      final TextWidgetExt view = getReadingView();
      if (view != null && TtsManager.getInstance(this).state == TtsManager.State.off) {
        ReadAloudPanel.hidePanel(view);
      }
    }
  }

  public void onBookException(BookException exception) {
    // Opening exceptions carry their own error; any other exception becomes error -1 with its
    // message.
    if (exception instanceof BookOpeningException) {
      showBookOpeningError(((BookOpeningException)exception).error);
    } else {
      showBookOpeningError(new BookOpeningError(-1, exception.getMessage()));
    }
  }

  public void showBookOpeningError(BookOpeningError error) {
    // A null error becomes error -2 with no message. Closing the dialog returns to the library and
    // finishes this activity.
    if (error == null) {
      error = new BookOpeningError(-2, null);
    }
    ErrorDialogs.showOpeningError(this, error, () -> {
        returnToLibrary();
    });
  }

  public void startHttpServer(final Runnable handler) {
    // Starts a server only when none is running, so a later call's handler is dropped while one
    // exists.
    if (httpdServer != null) {
        return;
    }
    httpdServer = new HttpdServer(handler);
    httpdServer.start(this);
  }

  /**
   * Volatile; null whenever no server runs.
   */
  public volatile HttpdServer httpdServer;

  public void stopHttpServer() {
    // Reads the field once and clears it before stopping, so a repeated call finds null and stops
    // nothing.
    final HttpdServer httpdServer = this.httpdServer;
    if (httpdServer != null) {
      this.httpdServer = null;
      httpdServer.stop(this);
    }
  }

  public void updateBookmarkState() {
      final BookView view = getReadingView();
      final Book book = view != null ? view.getBook() : null;
      // setCurrentBook is called only when there is both a widget and a viewed book.
      if (book != null) {
          setCurrentBook(book);
      }
  }

  @Override
  public TextWidgetExt getReadingView() {
      // Looks the widget up by id on every call instead of keeping a reference.
      return (TextWidgetExt) Views.find(this, ViewResourceIds.textWidget);
  }
}
