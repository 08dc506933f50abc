/*
 * Hosts the home screen: a five-page pager kept in step with a five-item icon toolbar, where page
 * 0 is the bookshelf and pages 1 to 4 come from a BookStore group. On first creation it launches a
 * splash activity for result and holds the launching intent. When the splash returns,
 * handleStartup handles that intent, sets the shelf switch and may start the role or what's-new
 * screens. Later intents, such as deep links, file or content URIs, or bundles carrying a url,
 * open books or the online store. Child-activity results are dispatched by request code to shelf
 * or store refreshes, and ApplicationInfo statics carry state across lifecycles.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.torsaza.framework.hd.core.file.FileDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.net.util.AccountManager;
import com.torsaza.framework.hd.os.android.net.util.BookOpenRequest;
import com.torsaza.framework.hd.os.android.net.util.EventLogger;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.helper.AppConfig;
import com.torsaza.framework.hd.os.android.ui.page.BookShelfPage;
import com.torsaza.framework.hd.os.android.ui.page.BookStore;
import com.torsaza.framework.hd.os.android.ui.page.BookStoreListener;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.IconToolbar;
import com.torsaza.framework.hd.os.android.ui.uicontrols.fragment.FragmentHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.HomePagerAdapterBase;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.PageChangeListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ViewPager;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.torsaza.framework.hd.os.android.util.FileUtil;
import com.torsaza.framework.hd.os.android.util.StringUtil;
import com.umeng.message.PushAgent;
import com.torsaza.framework.hd.R;

public class Home2Activity extends Activity {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, which also
	 * matches several codes written there as literals.
	 */
	private static final int REQ_OPEN_DOCUMENT = 102;
	private static final int REQ_VIEWER = 109;
	private static final int REQ_SPLASH = 77777;
	private static final int REQ_OPEN_DOCUMENT_EX = 132;
	private static final int REQ_BOOK_SHELF_EDIT_CHAPTERS = 169;
	private static final int REQ_OPEN_RECOMMEND = 2131296306;
	private static final int REQ_SWITCH_SHELF = 21147;

	BookShelfPage bookShelfPage;
	ViewPager viewPager;
	/**
	 * Indexed by pager position: 0 is the shelf, and positions 1 to 4 hold BookStore pages 0 to 3,
	 * so store page = position - 1.
	 */
	View[] pages;
	BookStore pageGroup;
	IconToolbar toolbar;
	/**
	 * Used to delay opening a file returned by the viewer by 100 ms.
	 */
	Handler handler = new Handler();
	private boolean flagUnused = false;
	private BookStoreListener bookStoreListener;
	private HomePagerAdapterBase pagerAdapter = new HomePagerAdapter(this);
	private PageChangeListener pageChangeListener = new HomePageChangeListener(this);
	/**
	 * True while toolbar item 3 shows its tip; onPageSelected clears it once position 3 is
	 * selected.
	 */
	private boolean tipsPending = false;
	/**
	 * Launching intent held from onCreate until the splash result arrives, then consumed once by
	 * handleStartup.
	 */
	private Intent pendingIntent;

	private void initViews() {
		// Without both permission sets the activity finishes before inflating the layout, so every
		// view field stays null.
		if (!ActivityUtil.hasPermission(this, ActivityUtil.PRIMARY_PERMISSIONS)
				|| !ActivityUtil.hasPermission(this, ActivityUtil.SECONDARY_PERMISSIONS)) {
			finish();
			return;
		}

		setContentView(R.layout.home2_page);
		pages = new View[5];
		pages[0] = bookShelfPage = new BookShelfPage(this);
		pageGroup = new BookStore(this);
		pages[1] = pageGroup.getPage(0);
		pages[2] = pageGroup.getPage(1);
		pages[3] = pageGroup.getPage(2);
		pages[4] = pageGroup.getPage(3);
		toolbar = (IconToolbar)findViewById(R.id.home_toolbar);
		// Toolbar item ids 0 to 4 match pager positions 0 to 4.
		toolbar.addItem(0,R.drawable.toolbar_shelf,R.drawable.toolbar_shelf_pressed,0);
		toolbar.addItem(1,R.drawable.toolbar_bookstore,R.drawable.toolbar_bookstore_pressed,1);
		toolbar.addItem(2,R.drawable.toolbar_discover,R.drawable.toolbar_discover_pressed,2);
		toolbar.addItem(3,R.drawable.toolbar_me,R.drawable.toolbar_me_pressed,3);
		toolbar.addItem(4,R.drawable.toolbar_more,R.drawable.toolbar_more_pressed,4);
		// show the tip on item 3 when it was last seen more than a day ago
		long last = AppConfig.getLastTipsTime(this);
		// 86400000 ms is 24 hours; a tip last seen 25 hours ago gives 90000000 > 86400000, so it
		// shows again.
		this.tipsPending = System.currentTimeMillis()-last>86400000L;
		toolbar.setItemTips(3,this.tipsPending);
		toolbar.setPressed(0);
		toolbar.setOnClickListener(new ToolbarClickListener(this));
		viewPager = (ViewPager)findViewById(R.id.home_view_pager);

		// The listener must exist before the next line hands it to the shelf page.
		initBookStoreListener();
		bookShelfPage.setGotoBookStoreListener(bookStoreListener);

		viewPager.setBookStore(pageGroup);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Handles results of activities started with request code 2131296312 through launchStore.
	 * Codes 1001 to 1004 all refresh the store, 1005 runs loadUserLabel in store page 0's web
	 * view, and any unlisted code is ignored.
	 */
	private void handleResultAction(int resultCode) {
		switch (resultCode) {
			case 1001:
				if (pageGroup!=null) {
					pageGroup.refresh(false);
				}
				break;
			case 1002:
				if (pageGroup!=null) {
					pageGroup.refresh(false);
				}
				break;
			case 1003:
				if (pageGroup!=null) {
					pageGroup.refresh(false);
				}
				break;
			case 1004:
				if (pageGroup!=null) {
					pageGroup.refresh(false);
				}
				break;
			case 1005:
				if (pageGroup!=null) {
					pageGroup.getPage(0).getWebView().loadUrl("javascript:loadUserLabel()");
				}
				break;
			case 2000:
				// Acts only when new books were counted; resetting the counter to 0 makes a
				// repeated 2000 result do nothing.
				if (AccountManager.newBookCount>0) {
					bookShelfPage.setSwitchChecked(true);
					bookShelfPage.refreshBothShelves();
					AccountManager.newBookCount = 0;
				}
				break;
		}
	}

	/**
	 * Dispatches on the bundle's "type", which defaults to "0". A type that fails to parse stays
	 * 0, so it takes the loadUrl2 path without extra. Types other than -1, 0, 1 and 2 open
	 * nothing.
	 */
	private void openFromBundle(final Bundle bundle) {
		if (bundle==null||!bundle.containsKey("url"))
			return;
		String url = bundle.getString("url");
		if (!StringUtil.isEmpty(url)) {
			String nn = bundle.containsKey("type")?bundle.getString("type"):"0";
			int type = 0;
			try {
				type = Integer.parseInt(nn);
			} catch (Exception e) {
			} catch (Error ee) {
			}
			switch (type) {
				case -1:
					OnlineBookStoreActivity.launchStore(this,url,null,null,2131296312);
					break;
				case 0:
					loadUrl2(url, false);
					break;
				case 1:
					openUrl(url);
					break;
				case 2:
					loadUrl2(url, true);
					break;
			}
		}
	}

	/**
	 * Position 0 or a null view only refreshes the shelf. Store positions record the check time
	 * and save the config even when no update is due, so the next isDue is measured from this
	 * visit. Position 3, for example, shows store page 2.
	 */
	private void selectPage(View v, int position) {
		if (position<1||v==null) {
			bookShelfPage.refreshDisplay();
		}
		else {
			if (AppConfig.getInstance()!=null) {
				boolean checked = ApplicationInfo.config.shelfUpdate.isDue();
				ApplicationInfo.config.shelfUpdate.lastCheckTime = System.currentTimeMillis();
				AppConfig.getInstance().saveConfig(ApplicationInfo.config);
				if (checked) {
					bookShelfPage.updateBooks();
				}
			}
			pageGroup.showPage(position-1);
		}
	}

	private void openUrl(String url) {
		if (!StringUtil.isEmpty(url)) {
			// Adds a separator so parameters can follow: "a/b" becomes "a/b?" and "a/b?x=1"
			// becomes "a/b&" appended, giving "a/b?x=1&".
			if (url.indexOf('?')<0)
				url += "?";
			else
				url += "&";
			String query = "";
			String str = url + String.format(query,(ApplicationInfo.account.isGuest()?"":""),
					Integer.toString(ApplicationInfo.account.getScreenWidth(this)), Integer.toString(ApplicationInfo.account.getScreenHeight(this)),ApplicationInfo.appVersion);
			OnlineBookStoreActivity.launchStore(this,str,null,null,2131296312);
		}
	}

	private void loadUrl2(String url,boolean extra) {
		if (StringUtil.isEmpty(url))
			return;
		// The url is loaded on its own thread; an empty url returns before any thread starts.
		new UrlLoadThread(this,url,extra).start();
	}

	/**
	 * Returns true when the intent led to something being opened or handled. Any exception or
	 * error is swallowed and leaves ret at its value so far.
	 */
	private boolean handleIntent(Intent intent) {
		boolean ret = false;
		if (intent==null)
			return ret;

		try {
			String action = intent.getAction();
			final Bundle bundle = intent.getExtras();
			Uri u = intent.getData();
			// Deep-link branch: negative types clamp to 0. Offline, it shows the update dialog;
			// online, it opens only when checkLogin passes and the url is non-empty. In every case
			// ret becomes true.
			if (u!=null&&u.getScheme().equalsIgnoreCase("torsaza")&&u.getHost().equalsIgnoreCase("com.the9.reader")) {
				String url = u.getQueryParameter("");
				String nn = u.getQueryParameter("");
				int type = Integer.parseInt(nn);
				if (type<0) {
					type=0;
				}
				if (!ActivityUtil.isNetworkAvailable(this))
					ApplicationInfo.showUpdateDialog(this);
				else
					if (ApplicationInfo.checkLogin(this)) {
						if (!StringUtil.isEmpty(url))
							new BookOpenRequest(this).open(url, "0", type);
					}
				ret = true;
			}
			else {
				if (bundle!=null && bundle.containsKey("url")) {
					openFromBundle(bundle);
				}
				if (Intent.ACTION_VIEW.equals(action)) {
					String url = intent.getDataString();
					if (url != null) {
						url = Uri.decode(url);
						if (url.startsWith("file:/")) {
							url = url.substring(url.startsWith("file://") ? 7 : 5);
							if (FileUtil.isArchive(url)) {
								HomeHelper.addRecent(this, url);
							}
							bookShelfPage.openBook(url);
							ret = true;
						} else if (url.startsWith("content://")) {
							try {
								// copy the shared content to a local file first
								url = ActivityResultHelper.copyContent(this, Uri.parse(url), AppConfig.getDownloadDir(this)+"");
								if (url != null) {
									if (FileUtil.isArchive(url)) {
										HomeHelper.addRecent(this, url);
									}
									bookShelfPage.openBook(url);
									ret = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						HomeHelper.addRecent(this, url);
					}
				} else {
					// With no deep link and no VIEW action, the latest recent book reopens only
					// when config exists, the recent list is non-empty, skipLastBook is off and
					// the shelf shows no banner.
					if (ApplicationInfo.config != null && ApplicationInfo.currentBook!=null && ApplicationInfo.currentBook.getCount()>0 && !ApplicationInfo.config.settings.skipLastBook) {
						if (!bookShelfPage.shouldShowBanner()) {
							bookShelfPage.openBook(ApplicationInfo.currentBook.getLatest().path);
							ret = true;
						}
					}
				}
			}
		} catch (Exception e3) {
		} catch (Error e4) {
		}
		return ret;
	}

	/**
	 * Storing the time hides the tip for the next 24 hours, per the check in initViews.
	 */
	final void onPageSelected(int position) {
		if (this.tipsPending && position==3) {
			AppConfig.setLastTipsTime(this, System.currentTimeMillis());
			this.tipsPending = false;
		}
	}

	/**
	 * Runs after the splash returns. The pending intent goes first, then the shelf switch state;
	 * the role and what's-new steps run only while nothing has been opened or started. Returns
	 * whether something was.
	 */
	private boolean handleStartup() {
		boolean done =  false;

		if (pendingIntent!=null) {
			done = handleIntent(pendingIntent);
			pendingIntent = null;
		}
		boolean showMyShelf = bookShelfPage.shouldShowBanner();
		bookShelfPage.setSwitchInitialCheck(showMyShelf);
		// onCheckedChanged is called only when the shelf's shown state disagrees with the banner
		// check, so a matching state is left as it is.
		if (showMyShelf) {
			if (!bookShelfPage.isShelfShown()) {
				bookShelfPage.onCheckedChanged(null,false);
			}
		}
		else
		if (bookShelfPage.isShelfShown()) {
			bookShelfPage.onCheckedChanged(null,true);
		}
		bookShelfPage.refreshAllShelves();

		if (!done) {
			RoleInfo role = RoleActivity.loadUserData(this);
			// Unsynced with no role name starts RoleActivity. Unsynced with a name syncs only when
			// online and logged in, and does not mark startup as done.
			if (!role.synced&&StringUtil.isEmpty(role.roleName)) {
				Intent i = new Intent(this,RoleActivity.class);
				startActivity(i);
				done = true;
			}
			else if (!role.synced&&!StringUtil.isEmpty(role.roleName)) {
				if (ActivityUtil.isNetworkAvailable(this)&&ApplicationInfo.account!=null&&ApplicationInfo.account.isLoggedIn())
					RoleActivity.syncUser(this,role,null);
			}
		}

		if (!done) {
			// show the "what's new" page once per version
			PackageInfo info = ActivityResultHelper.getPackageInfo(this);
			// The flag is keyed by versionName, so the what's-new screen appears once per version;
			// otherwise the stored config is applied instead.
			boolean first = !AppConfig.getInstance().hasFlag(info.versionName, "WhatNew");
			if (first) {
				AppConfig.getInstance().setFlag(info.versionName, "WhatNew");
				Intent wn = new Intent(this, WhatNewActivity2.class);
				if (wn != null)
					startActivityForResult(wn, 125);
			}
			else
			ApplicationInfo.applyConfig(this);
		}
		return done;
	}

	private void initBookStoreListener() {
		bookStoreListener = new BookStoreListenerImpl(this);
	}

	/**
	 * Uses request code 2131296312, so the sign-in result goes through handleResultAction.
	 */
	final void openSignin() {
		String url = ApplicationInfo.account.buildUrl(this, "User/Signin");
		OnlineBookStoreActivity.launchStore(this,url,null,null,2131296312);
		EventLogger.log(this,"local_bkshelf_sign");
	}


	private void handleBack() {
		// The exit confirmation dialog appears only when online with no fragment showing;
		// otherwise the app exits directly.
		if (ActivityUtil.isNetworkAvailable(this)&&!FragmentHelper.isShowing()) {
			HomeHelper.showExitDialog(this,new PermissionCallback(this));
		}
		else {
			HomeHelper.exitApp(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not listed below fall through to a store refresh.
        switch (requestCode) {
        case 10000: {
			if (this.pageGroup!=null)
				this.pageGroup.refresh(false);

            break;
        }
		case 107:
			// Reloads the config and reapplies display mode, brightness and screen timeout from
			// it.
			if (AppConfig.getInstance()!=null&&ApplicationInfo.config!=null) {
				AppConfig.getInstance().loadConfig(ApplicationInfo.config);
				ActivityUtil.applyDisplayMode(this, ApplicationInfo.config.settings.displayMode);
				ActivityUtil.applyBrightness(this, ApplicationInfo.config.settings.brightness);
				ActivityUtil.applyScreenTimeout(this, ApplicationInfo.config.settings.screenTimeout);
			}
			break;
		case REQ_VIEWER:
			String file = null;
			if (data!=null) {
				if (data.getBooleanExtra("OP_REFRESH", false)) {
					this.bookShelfPage.refreshShelf(false);
				}
				// Unless cancelled, the returned path is swapped for the matching recent-book
				// entry's path, when one exists, before the delayed open.
				if (resultCode!=RESULT_CANCELED) {
					file = data.getStringExtra("OP_OPEN_FILE_PATH");
					if (ApplicationInfo.currentBook!=null) {
						FileDocument doc = ApplicationInfo.currentBook.find(new FileDocument(file));
						if (doc!=null) file = doc.path;
					}
					if (FileUtil.isArchive(file)) {
						HomeHelper.addRecent(this, file);
					}
					this.handler.postDelayed(new OpenFileRunnable(this,file), 100);
				}
			}
			break;
		// These three codes share one path: both shelves are refreshed, the cloud mode comes from
		// the result, and a pending exit request is cleared before the activity finishes, so it
		// acts once.
		case REQ_OPEN_DOCUMENT:
		case 161:
		case 2131296703:
			if (this.bookShelfPage!=null) {
				this.bookShelfPage.refreshBothShelves();
				if (data!=null) {
					boolean cloud = data.getBooleanExtra("", false);
					this.bookShelfPage.setCloudShelfMode(cloud);
				}
				this.bookShelfPage.refreshDisplay();
			}
			ApplicationInfo.applyWindowSettings(this,0);
			if (ApplicationInfo.exitPending) {
				ApplicationInfo.exitPending = false;
				finish();
			}
 			break;
		// The path is read from column 1 of the first row at the returned URI. Any failure leaves
		// file null, and importFile is still called whenever data is present.
		case REQ_OPEN_RECOMMEND:
			if (data!=null) {
				file = null;
				if (resultCode!=RESULT_CANCELED) {
					try {
						Uri u = data.getData();
						Cursor c = null;
						if (u!=null) {
							c = getContentResolver().query(u, null, null, null, null);
							c.moveToFirst();
							file = c.getString(1);
							c.close();
						}
					} catch (Error e) {
					} catch (Exception ex) {
					}
				}
				this.bookShelfPage.importFile(file);
			}
			break;
		case 2131296312:
			handleResultAction(resultCode);
			break;
		// Result 1000 from the splash ends the activity; any other result runs the startup
		// sequence.
		case REQ_SPLASH:
			if (resultCode==1000) {
				finish();
			}
			else
				handleStartup();
			break;
		// 125 is the what's-new request from handleStartup; nothing follows it.
		case 125:
			break;
		case REQ_OPEN_DOCUMENT_EX:
			if (resultCode!=RESULT_CANCELED) {
				this.bookShelfPage.refreshShelf(false);
			}
			ApplicationInfo.applyWindowSettings(this,0);
			break;
		case REQ_BOOK_SHELF_EDIT_CHAPTERS:
			ApplicationInfo.applyWindowSettings(this,0);
			if (resultCode==2131296948 && this.bookShelfPage!=null) {
				this.bookShelfPage.getShelfAdapter().refresh();
			}
			break;
		// Result 1000 resets the store pages, 2131296431 refreshes them, and other results are
		// ignored.
		case REQ_SWITCH_SHELF:
			if (resultCode==1000) {
				pageGroup.resetPages();
			}
			else if (resultCode==2131296431)
				pageGroup.refresh(false);
			break;
		default:
			pageGroup.refresh(false);
			break;
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (bookShelfPage!=null)
			bookShelfPage.relayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PushAgent.getInstance(this).enable();
		// -1 means no instance of this activity has been destroyed in this process, because
		// onDestroy stores the destroy time. Otherwise the process is ended: reopening 10 s after
		// a destroy gives t = 10000 ≤ 30000 and kills the process, while after 30 s the time is
		// reset and the VM exits.
		if (ApplicationInfo.lastUpdateTime==-1) {
			startActivityForResult(new Intent(this,Splash2Activity.class),REQ_SPLASH);
			super.onCreate(savedInstanceState);
			pendingIntent = getIntent();
			initViews();
		}
		else {
			// an earlier instance was already destroyed: end the stale process
			long t = System.currentTimeMillis()-ApplicationInfo.lastUpdateTime;
			if (t>30000) {
				ApplicationInfo.lastUpdateTime = -1;
				System.exit(0);
			}
			else
				android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onDestroy() {
		// Every error is swallowed, so teardown steps after a failing call are skipped silently.
		try {
			FragmentHelper.release(this);
			super.onDestroy();
			ApplicationInfo.lastUpdateTime = System.currentTimeMillis();
			ApplicationInfo.cancelSplash();
			ApplicationInfo.reset();
			boolean shown = this.bookShelfPage.isShelfShown();
			// Saves "shown" as true when there is no recent-book list or it is empty, and as the
			// actual shelf state otherwise.
			AppConfig.setShelfShown(this,ApplicationInfo.currentBook==null||ApplicationInfo.currentBook.getCount()==0||shown);

			bookShelfPage = null;

			ApplicationInfo.account.release(this,new ExitCallback(this));
		}
		catch (Error er) {}
		catch (Exception ex) {}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		try {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					// Back is handled in order: it first leaves shelf edit mode, then returns to
					// page 0, then asks to confirm exit only when confirmExit is set; otherwise
					// the default handling runs.
					if (viewPager!=null&&viewPager.getCurrentPage()==0&&bookShelfPage!=null&&bookShelfPage.isEditMode()) {
						bookShelfPage.setEditMode(false);
						return true;
					}
					if (viewPager!=null&&viewPager.getCurrentPage()!=0) {
						viewPager.setCurrentItem(0, false);
						return true;
					} else {
						if (ApplicationInfo.config!=null && ApplicationInfo.config.settings.confirmExit) {
							handleBack();
							return true;
						}
					}
				}
				break;
			}

			if (!ret)
				ret = super.onKeyDown(keyCode, event);
		}
		catch (Exception ex) {}
		catch (Error er) {}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		try {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (this.pages!=null) {
						View v;
						// The key is consumed whenever pages exist. In shelf edit mode it does
						// nothing; otherwise the current page gets onMenuKey if it implements
						// PageCallback.
						if (this.viewPager.getCurrentPage()==0) {
							v = this.bookShelfPage;
							if (this.bookShelfPage.isEditMode())
								return true;
						}
						else
							v = this.pages[this.viewPager.getCurrentPage()];
						if (v!=null && v instanceof PageCallback)
							((PageCallback)v).onMenuKey();
						return true;
					}
					break;
			}

			if (!ret)
				ret = super.onKeyUp(keyCode, event);
		}
		catch (Exception ex1) {}
		catch (Error er) {}
		return ret;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents are handled at once, unlike the launching intent, which waits for the
		// splash.
		this.handleIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
		// Reapplied on every resume, so full screen persists while the status bar setting is off.
		if (ApplicationInfo.config!=null&&!ApplicationInfo.config.settings.showStatusBar) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// On the shelf page, search is routed to the shelf's search menu item instead of the
		// system search.
		if (viewPager!=null&&pages[viewPager.getCurrentPage()]==this.bookShelfPage) {
			this.bookShelfPage.onMenuItemSelected(R.id.menu_book_search);
			return true;
		}
		return super.onSearchRequested();
	}

}
