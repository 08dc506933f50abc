/*
 * Hosts a book reader: onCreate builds an AndroidKJFileViewFrame from a path, taken first from the
 * saved bundle and otherwise from a VIEW intent extra. Back and menu presses are only flagged on
 * key down and acted on at key up. A back press hides the menu bar, finishes, or asks to save. The
 * fields hasBookmark, keepSettings and m_curDocument are set there and read by finish and
 * saveDocument. Before leaving, finish, onPause and onSaveInstanceState each point the model's
 * config at AppConfig.current() and persist the model. KOT-format books are also synced through
 * AnalyticsUtil.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torsaza.framework.hd.reader.engine.book.account.AccountInfo;
import com.torsaza.framework.hd.reader.engine.book.chapter.BookChapterDocument;
import com.torsaza.framework.hd.reader.model.BookModel;
import com.torsaza.framework.hd.reader.model.DocumentWrapper;
import com.torsaza.framework.hd.reader.model.FileDocument;
import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.AndroidBookModel;
import com.torsaza.framework.hd.os.android.model.record.ReadPosition;
import com.torsaza.framework.hd.os.android.net.util.AccountManager;
import com.torsaza.framework.hd.os.android.net.util.AnalyticsUtil;
import com.torsaza.framework.hd.os.android.ui.activity.BookshelfHelper;
import com.torsaza.framework.hd.os.android.ui.main.support.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.support.AppConfig;
import com.torsaza.framework.hd.os.android.util.StringUtil;
import com.torsaza.framework.hd.R;

public class TorsaZaApp extends Activity {
  /**
   * Set by a back or menu key down; the next onKeyUp runs the back/menu handling and clears it.
   */
  private boolean backKeyPressed = false;

  /**
   * Whether the current KOT document was found in ApplicationInfo.selectedBook, stored on back
   * press; starts true, so saveDocument still syncs when finish is reached without that path.
   */
  private boolean hasBookmark = true;

  /**
   * Copy of AccountManager.syncEnabled taken on back press; finish writes it back into
   * AccountManager.syncEnabled.
   */
  boolean keepSettings = false;

  /**
   * Document of the open KOT book, built in onKeyUp or lazily in finish, and handed to
   * AnalyticsUtil.sync by saveDocument.
   */
  FileDocument m_curDocument;

  /**
   * Syncs when the book is bookmarked or sync is on; the last argument is whether the global
   * account is active. finish calls it after setting m_curDocument and restoring the sync flag.
   */
  private void saveDocument(AccountInfo documentOf) {
    if (hasBookmark || AccountManager.syncEnabled) {
      boolean isAccountStatusOK = ApplicationInfo.account.isActive();
      AnalyticsUtil.sync(m_curDocument, documentOf, this.getApplication(), isAccountStatusOK);
    }
  }

  /**
   * Syncs only KOT books present in selectedBook, using a freshly built document rather than
   * m_curDocument; reset is passed through as the last sync argument.
   */
  private void saveFrame(BookModel frame, boolean reset) {
    if (frame.isFormat("KOT")) {
      FileDocument doc = createDocument(frame);
      if (null != ApplicationInfo.selectedBook.find(doc)) {
        AnalyticsUtil.sync(doc, getDocumentOf(frame), this.getApplication(), reset);
      }
    }
  }

  /**
   * A KOT model's document must be a DocumentWrapper around a BookChapterDocument, or these casts
   * throw ClassCastException.
   */
  private AccountInfo getDocumentOf(BookModel frame) {
    return ((BookChapterDocument) ((DocumentWrapper) frame.document).getInner()).getAccountInfo();
  }

  /**
   * Builds the FileDocument from the model's location (cast to String) and title, then init(); it
   * serves as the key for selectedBook.find and as the sync payload.
   */
  private FileDocument createDocument(BookModel frame) {
    String path = (String) frame.document.getLocation();
    FileDocument doc = new FileDocument(path);
    doc.title = frame.document.getTitle();
    doc.init();
    return doc;
  }

  /**
   * Bundle key under which onSaveInstanceState stores a KOT book's location and onCreate reads it
   * back.
   */
  private final String fullPathKey = "fullpath";

  public TorsaZaApp() {
    super();
  }

  /**
   * onActivityResult calls this when request 100 returns without a network; both listeners receive
   * this activity.
   */
  final void showExitDialog() {
    BookshelfHelper.showConfirm(this, 0, 2131296534, new ExitConfirmListener(this), new ExitCancelListener(this));
  }

  /**
   * Shown on back when a KOT book is not bookmarked and sync is on.
   */
  private void showSaveDialog() {
    BookshelfHelper.showConfirmWithTitle(this, 0, 2131296529, 2131296530, 2131296531, new SaveConfirmListener(this),
        new SaveCancelListener(this));
  }

  public AndroidKJFileViewFrame getFileViewFrame() {
    return (AndroidKJFileViewFrame) findViewById(R.id.frame);
  }

  @Override
  public void finish() {
    BookModel readerModel = getFileViewFrame().getReaderModel();
    // Points the model at the current config before saving; onPause and onSaveInstanceState repeat
    // this step.
    if (readerModel.config != AppConfig.current()) {
      readerModel.config = AppConfig.current();
    }
    boolean isKot = readerModel.isFormat("KOT");
    AccountInfo documentOf = null;
    // For KOT books, clear the pending login flag, capture account info, and build m_curDocument
    // only if onKeyUp did not already.
    if (isKot) {
      ApplicationInfo.loginPending = false;
      documentOf = getDocumentOf(readerModel);
      if (m_curDocument == null) {
        m_curDocument = createDocument(readerModel);
      }
    }
    readerModel.save(true);

    ApplicationInfo.restoreState(readerModel);
    // If the back path did not run for a KOT book, keepSettings is still false and sync is
    // switched off; saveDocument below reads this new value.
    AccountManager.syncEnabled = keepSettings;

    if (isKot && documentOf != null) {
      saveDocument(documentOf);
    }

    // Tells the caller, under the extra "KOT", whether the closed book was KOT format.
    Intent retData = new Intent();
    retData.putExtra("KOT", isKot);
    setResult(RESULT_OK, retData);

    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 100 is not forwarded to the superclass or the frame.
    if (requestCode == 100) {
      if (!ActivityUtil.isNetworkAvailable(this)) {
        showExitDialog();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
      getFileViewFrame().onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Orientation is read from the activity's resources, not from newConfig; values other than
    // landscape or portrait skip the relayout and refresh.
    int orientation = TorsaZaApp.this.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
      getFileViewFrame().onConfigurationChanged(newConfig);
      getFileViewFrame().getReaderModel().refresh(null);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    String path = null;

    super.onCreate(savedInstanceState);
    // A non-null bundle means recreation: global state is rebuilt in this order before the
    // selected book is reloaded from the saved read position.
    if (null != savedInstanceState) {
      ApplicationInfo.initialize(this, null);
      ApplicationInfo.applyConfig(this);
      ApplicationInfo.refreshCurrentBook(this);
      ReadPosition rp = AppConfig.current().getReadPosition();

      if (null != rp) {
        ApplicationInfo.loadSelectedBook(this, rp.path);
      }

      // The account name is restored from the read position only when the account has none.
      if (StringUtil.isEmpty(ApplicationInfo.account.getName()) && rp != null) {
        ApplicationInfo.account.restoreFrom(rp);
      }
      if (savedInstanceState.containsKey(fullPathKey)) {
        path = savedInstanceState.getString(fullPathKey);
      }
    }
    ApplicationInfo.applyWindowSettings(this, 0);
    // The VIEW intent is consulted only when the bundle supplied no path.
    if (StringUtil.isEmpty(path)) {
      Intent intent = getIntent();
      if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        Bundle bundle1 = intent.getExtras();
        // The path comes from an extra keyed by the ACTION_VIEW string, not from the intent data.
        String o = bundle1.getString(Intent.ACTION_VIEW);
        if (o != null) {
          path = Uri.decode(o);
          if (path.indexOf((char) 0xfffd) != -1) { // decoding produced replacement characters, keep the raw string
            path = o;
          }
          if (path.startsWith("file:/")) {
            path = path.substring(path.startsWith("file://") ? "file://".length() : "file:".length());
          }
        } else {
          // o is null here, so the frame is built with a null path.
          path = o;
        }
      }
    }
    // Built in code and given R.id.frame so getFileViewFrame can find it later.
    AndroidKJFileViewFrame fr = new AndroidKJFileViewFrame(this, path);
    fr.setId(R.id.frame);
    setContentView(fr);
    fr.setBackgroundColor(Color.WHITE);

    fr.setDrawingCacheBackgroundColor(Color.WHITE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getFileViewFrame().clearTip();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean state = true;
    // Back and menu downs are consumed and only flagged; their action runs in onKeyUp.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_MENU:
        backKeyPressed = true;
        break;


      default:
        state = super.onKeyDown(keyCode, event);
        break;

    }
    return state;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean state = true;
    // A key up with no flagged back/menu down goes to the superclass.
    if (!backKeyPressed) {
      state = super.onKeyUp(keyCode, event);
      return state;
    }

    backKeyPressed = false;

    AndroidBookModel model = getFileViewFrame().readerModel;
    if (model != null) {

      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          // Back first hides a visible menu bar, and only leaves the reader when there is no bar
          // or it is hidden.
          if (model.menuBar == null || model.menuBar.isHidden()) {
            if (model.isFormat("KOT")) {
              m_curDocument = createDocument(model);

              // For KOT books, finish at once when bookmarked or sync is off; otherwise the save
              // dialog decides.
              hasBookmark = ApplicationInfo.selectedBook.find(m_curDocument) != null;
              keepSettings = AccountManager.syncEnabled;
              if (hasBookmark || !AccountManager.syncEnabled) {
                finish();
              } else {
                showSaveDialog();
              }

            } else {
              finish();
            }
          } else {
            model.setMenuHidden(true);
          }
          break;
        case KeyEvent.KEYCODE_MENU:
          if (model.menuBar != null) {
            // Menu toggles the bar; when there is no bar the key goes to the superclass.
            boolean hidden = !model.menuBar.isHidden();
            model.setMenuHidden(hidden);
          } else {
            state = super.onKeyUp(keyCode, event);
          }
          break;

        default:
          state = super.onKeyUp(keyCode, event);
          break;
      }
    } else {
      state = super.onKeyUp(keyCode, event);
    }

    return state;

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Same decoding as onCreate, but the path is opened in the existing model; a null extra is
    // ignored.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      Bundle bundle1 = intent.getExtras();
      String o = bundle1.getString(Intent.ACTION_VIEW);
      if (o != null) {
        String path = Uri.decode(o);
        if (path.indexOf((char) 0xfffd) != -1) { // decoding produced replacement characters, keep the raw string
          path = o;
        }
        if (path.startsWith("file:/")) {
          path = path.substring(path.startsWith("file://") ? "file://".length() : "file:".length());
        }
        BookModel model = getFileViewFrame().getReaderModel();
        model.open(path);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any Exception or Error from tracking or saving is swallowed, so onPause returns normally.
    try {
      ActivityTracker.activityPaused(this);
      ActivityTracker.activityPaused(this);
      AndroidKJFileViewFrame fileViewFrame = getFileViewFrame();
      if (fileViewFrame != null) {
        BookModel readerModel = fileViewFrame.getReaderModel();
        if (readerModel.config != AppConfig.current()) {
          readerModel.config = AppConfig.current();
        }
        // Saves model state, then syncs a bookmarked KOT book with reset false.
        readerModel.saveState(true);
        saveFrame(readerModel, false);
      }
    } catch (Exception e) {
    } catch (Error e) {
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    ActivityTracker.activityResumed(this);
    ActivityTracker.activityResumed(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    BookModel readerModel = getFileViewFrame().getReaderModel();
    // For KOT books, chapter progress is saved and the location is stored under fullPathKey so
    // onCreate can reopen it.
    if (readerModel.isFormat("KOT")) {
      BookChapterDocument doc = (BookChapterDocument) ((DocumentWrapper) readerModel.document).getInner();
      doc.saveProgress();
      outState.putString(fullPathKey, (String) readerModel.document.getLocation());

    }

    if (readerModel.config != AppConfig.current()) {
      readerModel.config = AppConfig.current();
    }
    // State is saved and flushed before the superclass writes the bundle.
    readerModel.saveState(true);
    readerModel.flush();

    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onSearchRequested() {
    // Resumes reading and returns true without starting a search.
    getFileViewFrame().resumeReading();
    return true;
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
