/*
 * Reacts to viewer events on the main thread through a shared Handler. Scroll-mode changes adjust
 * the screen timeout. End-of-file and start-of-file events open the next or previous inner file,
 * defer to HTML chapter commands, or show a toast. For KOT online books, openNextChapter and
 * openPrevChapter first post a progress dialog, then post a decision step. That step opens a
 * cached chapter, hands off to a third-party reader, starts a chapter download, opens the end
 * page, or runs a charge flow whose callback reopens the chapter. The progressDlg field is shared
 * by these paths and cleared by HideDialog, and after release sets exitFlag the charge callbacks
 * return early.
 */
package com.torsaza.framework.os.android.model;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.HtmlDocument;
import com.torsaza.framework.model.viewer.KJViewerEventArgs;
import com.torsaza.framework.model.viewer.KJViewerEventListenerBase;
import com.torsaza.framework.model.viewer.KJViewerOpenFileFailedEventArgs;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.os.android.listener.OnDlgDimissListener;
import com.torsaza.framework.os.android.net.charge.BatchDownMenuCharge;
import com.torsaza.framework.os.android.net.charge.ChapterKeyCharge;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.charge.TempOnlineCharge;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.ChapterLoadUtil;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterHeReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterWoReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.activity.EndPageActivity;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.BookCacheUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.TimeLogUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.os.android.vicereading.ReadingStopReason;

/**
 * Also acts as the dismiss listener handed to ChapterKeyCharge in chargingJudgment, so closing
 * that charge dialog reaches onDlgDismiss.
 */
public class AndroidKJViewerEventListener extends KJViewerEventListenerBase implements OnDlgDimissListener {
	/**
	 * Created without a looper argument, so posted work runs on the looper of the constructing
	 * thread. release sets it to null, which is why the charge callbacks test it before posting.
	 */
	private Handler handler = new Handler();
	private boolean isShowPrg = true;
	/**
	 * Single shared wait dialog. The first posted step of each navigation creates it only when it
	 * is null, and HideDialog dismisses and nulls it so the next navigation can create a new one.
	 */
	private ProgressDialog progressDlg;
	protected AndroidKJViewer viewer;
	/**
	 * Set only by release. Charge callbacks that arrive afterwards return without touching the
	 * viewer or reopening a chapter.
	 */
	private boolean exitFlag;

	public AndroidKJViewerEventListener(AndroidKJViewer viewer) {
		this.viewer = viewer;
		this.exitFlag = false;
	}

	@Override
	public void onChangeScrollMode(KJViewerEventArgs args) {
		// The screen-timeout change is posted so it runs on the handler's thread, whichever thread
		// raised the event.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (viewer.isAutoScrollMode()) {
					// In auto-scroll mode the timeout is set with zero values and false. The tip
					// appears only for doc type 1 and only while TextDocument.scrollToNextChapter
					// is false, so it is skipped when scrolling carries on into the next chapter.
					AndroidHardware.setScreenOffTimeOutNew(viewer.getActivity(), 0, 0, false);
					if (viewer.getDocType() == 1) {
						if (!TextDocument.scrollToNextChapter) {
							ToastHelper.show(viewer.getActivity(), R.string.tips_auto_scroll, 1000);
						}
					}
				} else {
					// Leaving auto-scroll restores the timeout from the global screenCanSuspend
					// setting.
					AndroidHardware.setScreenOffTimeOut(viewer.getActivity(), viewer.setting.globSetting.screenCanSuspend);
				}
			}
		});
	}

	@Override
	public void onChangeFile(KJViewerEventArgs args) {
		// A new file refreshes both parts of the info area and reapplies the theme background to
		// the active view.
		viewer.updateInfoArea(true, true);
		onChangeTheme(null);
	}

	@Override
	public void onChangeInnerFile(KJViewerEventArgs args) {
	}

	@Override
	public void onEndOfFile(KJViewerEventArgs args) {
		// Doc type 1 tries inner files for archive-like formats and hands KOT books to
		// openNextChapter. Doc type 2 asks the HTML document for its next chapter. Any other type,
		// and an archive with no next inner file, break out to the autoNextFile handling below.
		switch (viewer.getDocType()) {
		case 1:
			if (viewer.isFormat("EPUB2") || viewer.isFormat("ZIP") || viewer.isFormat("RAR")) {
				if (((TextDocument) viewer.doc).openNextInnerFile()) {
					return;
				}
			} else if (viewer.isFormat("KOT")) {
				// When JSCatch reports a just-click, no chapter is opened, yet the method still
				// returns, so the end-of-file handling below is not reached.
				if (JSCatch.isJustClick()) {
				} else {
					openNextChapter();
				}
				return;
			}
			break;
		case 2:
			// The end-of-file toast shows only when the HTML document has no next chapter; in both
			// cases the method returns here.
			if (!((HtmlDocument) viewer.doc).onCmd_NextChapter()) {
				ToastHelper.show(viewer.getActivity(), R.string.tips_end_of_file, 3000);
				endOfDlg(viewer.getActivity());
			}
			return;
		default:
			break;
		}

		// With autoNextFile on, command 121 is sent for CHM and 106 otherwise. With it off, the
		// user gets a toast and any running speech is stopped.
		if (viewer.setting.txtSetting.autoNextFile) {
			viewer.onViewerCmd(viewer.isChmFormat() ? 121 : 106);
		} else {
			ToastHelper.show(viewer.getActivity(), R.string.tips_end_of_file, 3000);
			endOfDlg(viewer.getActivity());
			if (isInReading()) {
				viewer.stopSpeaking(false);
			}
		}
	}

	/**
	 * Works in two posted steps: a wait dialog first, then the decision for the next chapter.
	 * User, resource and next chapter are read before posting, so the decision uses the state at
	 * call time. viewer.doc must be a TextDocument backed by KJTextFileKot, or the casts throw.
	 */
	public void openNextChapter() {
		handler.postDelayed(new Runnable() {

			public void run() {
				Context context = viewer.getActivity();
				// When the network is up but the user is not logged in, a login attempt is started
				// before the dialog is shown.
				if (AndroidHardware.networkIsAvailable(context)) {
					if (!ApplicationInfo.nbsApi.isLogin()) {
						ApplicationInfo.logined(context);
					}
				}
				if (context instanceof Activity) {
					// No dialog is created for an activity that is already finishing.
					if (((Activity) context).isFinishing()) {
						return;
					}
				}
				if (progressDlg == null) {
					CharSequence s = context.getText(R.string.please_wait);
					progressDlg = ProgressDialog.show(context, null, s);
					if (progressDlg != null) {
						if (progressDlg.getWindow() != null) {
							// Clears window flags value 6 and makes the dialog cancelable. The
							// getWindow null check guards both calls.
							progressDlg.getWindow().clearFlags(6);
							progressDlg.setCancelable(true);
						}
					}
				}
			}
		}, 0);
		final String userId = ApplicationInfo.nbsApi.getUserName();
		final TextDocument txtDoc = (TextDocument) viewer.doc;
		final KJTextFileKot kotFile = (KJTextFileKot) txtDoc.getITextFile();
		final OnlineResource res = kotFile.getOnlineResource();
		final OnlineResourceItem nextChapter = (OnlineResourceItem) kotFile.getNextInnerFile();
		handler.post(new Runnable() {
			public void run() {
				Context context = viewer.getActivity();
				// Computed before nextChapter is checked for null. isLastOutnetChapter returns
				// false at the first or last inner file.
				boolean isLastOutnetChapter = isLastOutnetChapter(context, kotFile, res, true);
				// A chapter counts as offline-readable only if KOCFileUtil allows it. For cprs 1
				// it must also pass BookCacheUtil.isOffChapter.
				boolean canOfflineRead = (nextChapter != null) && KOCFileUtil.canOfflineRead(context, userId, res.name, res.id, nextChapter.index);
				if (canOfflineRead) {
					if (res.cprs == 1) {
						canOfflineRead = BookCacheUtil.isOffChapter(context, nextChapter);
					}
				}
				// With no next chapter at the last inner file, a cprs 2 bookmark opens the end
				// page; otherwise speech stops or an end toast appears. If more inner files
				// remain, the result depends on network availability and on whether speech is
				// running.
				if (nextChapter == null) {
					HideDialog();
					if (kotFile.isLastInnerFile()) {
						String name = ApplicationInfo.nbsApi.getUserName();
						// Long.parseLong throws if res.id is not numeric.
						BookNetMark bkMark = StorageService.instance().getBookNetMark(name, Long.parseLong(res.id));
						if (bkMark != null && bkMark.cprs == 2L) {
							Intent intent = new Intent(context, EndPageActivity.class);
							intent.putExtra("id", res.id);
							intent.putExtra("coverUrl", res.coverUrl);
							intent.putExtra("name", res.name);
							intent.putExtra("filepath", kotFile.getCompositeFilePath());
							context.startActivity(intent);
						} else {
							if (isInReading()) {
								viewer.stopSpeaking(false);
							} else {
								ToastHelper.show(context, R.string.tips_end_of_chapter, 3000);
							}
						}
					} else {
						if (!AndroidHardware.networkIsAvailable(context)) {
							if (isInReading()) {
								// When offline during speech, TXT stops speaking. Other formats
								// open the network-settings dialog and turn off the speak view's
								// touch listener.
								if (viewer.isFormat("TXT")) {
									viewer.stopSpeaking(false);
								} else {
									AndroidKJFileViewFrame frame = viewer.getFrame();
									if (frame != null) {
										frame.getReadSetBar().showSetNetDlg(true, true);
										frame.setSelectSpeakViewOnTouchListener(false);
									}
								}
							} else {
								ApplicationInfo.youNeedToOpenNet(context);
							}
						} else {
							if (AndroidHardware.networkIsAvailable(context)) {
								if (isInReading()) {
									viewer.stopSpeaking(false);
								} else {
									// Example: with 20 items the end-of-chapter toast shows once
									// the current index reaches 19, that is res.getItemCount() -
									// 1.
									int currentFileIndex = kotFile.getCurOpenInnerFileIndex();
									if (currentFileIndex >= res.getItemCount() - 1) {
										ToastHelper.show(context, R.string.tips_end_of_chapter, 3000);
									}
								}
							} else {
								if (ApplicationInfo.logined(context)) {
									return;
								}
							}
						}
					}
				} else {
					// The temporary online state takes precedence over free or keyed chapters,
					// except for cprs 3 resources. It routes to the batch download flow with
					// isBatchCharge true.
					if (ApplicationInfo.tempOnlineState && res.cprs != 3) {
						HideDialog();
						OnlineReadTip(context, res, txtDoc, nextChapter, true, ApplicationInfo.tempOnlineState);
					} else {
						// A free chapter outside cprs 3, or one that already has a key, opens
						// straight from cache when offline-readable. Otherwise chargingJudgment
						// fetches a key with hasCache true.
						if ((nextChapter.isFree() && res.cprs != 3) || nextChapter.hasKey()) {
							HideDialog();
							if (canOfflineRead) {
								txtDoc.openNextInnerFile();
							} else {
								chargingJudgment(txtDoc, res, nextChapter, true, true, 106);
							}
						} else if (isLastOutnetChapter && res.cprs != 3) {
							HideDialog();
							String name = ApplicationInfo.nbsApi.getUserName();
							BookNetMark bkMark = StorageService.instance().getBookNetMark(name, Long.parseLong(res.id));
							if (bkMark != null && bkMark.cprs == 2L) {
								if (nextChapter.index < bkMark.downCount) {
									ChapterLoadUtil chapterLoadUtil = new ChapterLoadUtil(nextChapter, bkMark, txtDoc, context);
									chapterLoadUtil.startLoad();
								} else {
									Intent intent = new Intent(context, EndPageActivity.class);
									intent.putExtra("id", res.id);
									intent.putExtra("coverUrl", res.coverUrl);
									intent.putExtra("name", res.name);
									intent.putExtra("filepath", kotFile.getCompositeFilePath());
									context.startActivity(intent);
								}
							} else {
								chargingJudgment(txtDoc, res, nextChapter, true, true, 106);
							}
						} else if (res.cprs == 3 && !nextChapter.hasKey()) {
							readerThreeParty(txtDoc, res, nextChapter, true);
						} else {
							// Other paid chapters repeat the bookmark check. Charging here passes
							// hasCache false, so no cache title is set on the subscription info.
							HideDialog();
							String name = ApplicationInfo.nbsApi.getUserName();
							BookNetMark bkMark = StorageService.instance().getBookNetMark(name, Long.parseLong(res.id));
							if (bkMark != null && bkMark.cprs == 2L) {
								if (nextChapter.index < bkMark.downCount) {
									ChapterLoadUtil chapterLoadUtil = new ChapterLoadUtil(nextChapter, bkMark, txtDoc, context);
									chapterLoadUtil.startLoad();
								} else {
									Intent intent = new Intent(context, EndPageActivity.class);
									intent.putExtra("id", res.id);
									intent.putExtra("coverUrl", res.coverUrl);
									intent.putExtra("name", res.name);
									intent.putExtra("filepath", kotFile.getCompositeFilePath());
									context.startActivity(intent);
								}
							} else {
								chargingJudgment(txtDoc, res, nextChapter, true, false, 106);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Follows openNextChapter for the previous chapter and passes cmdId through to
	 * openPrevInnerFile and chargingJudgment. This path has no temporary-online branch, no
	 * last-offline branch and no finishing-activity check.
	 */
	public void openPrevChapter(final int cmdId) {
		handler.postDelayed(new Runnable() {
			public void run() {
				Context context = viewer.getActivity();
				if (AndroidHardware.networkIsAvailable(context)) {
					if (!ApplicationInfo.nbsApi.isLogin()) {
						ApplicationInfo.logined(context);
					}
				}
				if (progressDlg == null) {
					CharSequence text = context.getText(R.string.please_wait);
					progressDlg = ProgressDialog.show(context, null, text);
					progressDlg.getWindow().clearFlags(6);
					progressDlg.setCancelable(true);
				}
			}
		}, 0);
		final String userId = ApplicationInfo.nbsApi.getUserName();
		final TextDocument txtDoc = (TextDocument) viewer.doc;
		final KJTextFileKot kotFile = (KJTextFileKot) txtDoc.getITextFile();
		final OnlineResource res = kotFile.getOnlineResource();
		final OnlineResourceItem prevChapter = (OnlineResourceItem) kotFile.getPrevInnerFile();
		handler.post(new Runnable() {
			public void run() {
				Context context = viewer.getActivity();
				// The same offline test as the next-chapter path, applied to prevChapter.
				boolean canOfflineRead = (prevChapter != null) && KOCFileUtil.canOfflineRead(context, userId, res.name, res.id, prevChapter.index);
				if (canOfflineRead) {
					if (res.cprs == 1) {
						canOfflineRead = BookCacheUtil.isOffChapter(context, prevChapter);
					}
				}
				// With no previous chapter at the first inner file, a begin-of-file toast shows.
				// Otherwise an offline user is asked to turn on the network.
				if (prevChapter == null) {
					HideDialog();
					if (kotFile.isFirstInnerFile()) {
						ToastHelper.show(context, R.string.tips_begin_of_file, 3000);
					} else {
						if (!AndroidHardware.networkIsAvailable(context)) {
							ApplicationInfo.youNeedToOpenNet(context);
						} else {
							if (ApplicationInfo.logined(context)) {
								return;
							}
						}
					}
				} else {
					if ((prevChapter.isFree() && res.cprs != 3) || prevChapter.hasKey()) {
						HideDialog();
						if (canOfflineRead) {
							txtDoc.openPrevInnerFile(true, cmdId);
						} else {
							chargingJudgment(txtDoc, res, prevChapter, false, true, cmdId);
						}
					} else {
						if (res.cprs == 3 && !prevChapter.hasKey()) {
							readerThreeParty(txtDoc, res, prevChapter, false);
						} else {
							HideDialog();
							String name = ApplicationInfo.nbsApi.getUserName();
							BookNetMark bkMark = StorageService.instance().getBookNetMark(name, Long.parseLong(res.id));
							// For a cprs 2 bookmark, a paid previous chapter always opens the end
							// page. The next-chapter path can instead download chapters whose
							// index is below downCount.
							if (bkMark != null && bkMark.cprs == 2L) {
								Intent intent = new Intent(context, EndPageActivity.class);
								intent.putExtra("id", res.id);
								intent.putExtra("coverUrl", res.coverUrl);
								intent.putExtra("name", res.name);
								intent.putExtra("filepath", kotFile.getCompositeFilePath());
								context.startActivity(intent);
							} else {
								chargingJudgment(txtDoc, res, prevChapter, false, false, cmdId);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Reader flag 1 selects the Wo manager, and any other value selects the He manager. The
	 * current progress dialog is passed along. On an exception the trace is printed and the
	 * dialog is hidden.
	 */
	private void readerThreeParty(TextDocument txtDoc, OnlineResource res, OnlineResourceItem chapter, boolean isNext) {
		try {
			if (ThridPartyStaticManger.getReaderFlag() == 1) {
				ChareCenterWoReaderManger.getInstance().getWoContent(txtDoc, res, chapter, isNext, viewer, progressDlg);
			} else {
				ChareCenterHeReaderManger.getInstance().getHeReaderBookContent(txtDoc, res, chapter, isNext, viewer, progressDlg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			HideDialog();
		}
	}

	/**
	 * A second call finds the field null and does nothing.
	 */
	public void HideDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * exitFlag is set before the handler is dropped, so pending charge callbacks see it.
	 * removeCallbacksAndMessages(null) discards every queued runnable, including a dialog step not
	 * yet run. The navigation methods post to the handler and must not be called after this.
	 */
	public void release() {
		MLog.d("RESOURCE", "******AndroidKJFileViewerEventListener release");
		exitFlag = true;
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * True only when a viewer, its reading helper and an open speaking session all exist.
	 */
	public boolean isInReading() {
		return viewer != null && viewer.mReadingHelper != null && viewer.mReadingHelper.getIsOpenSpeaking();
	}

	/**
	 * Sends a key-charge request for the chapter and lets the callback decide what follows. A
	 * ReadingStopReason result only affects speech. Any other result, null included, posts an open
	 * of the next or previous inner file, depending on isNext.
	 */
	private void chargingJudgment(final TextDocument txtDoc, final OnlineResource res, final OnlineResourceItem nextChapter, final boolean isNext, final boolean hasCache, final int cmdId) {
		TimeLogUtil.reset();
		ChapterKeyCharge chapterKeyCharge = new ChapterKeyCharge(viewer.getActivity());
		NBSApiCallback callback = new NBSApiCallback() {

			@Override
			public void onFinished(Object obj) {
				if (exitFlag) {
					return;
				}
				// A null result sets the viewer back to full screen before the chapter is
				// reopened.
				if (obj == null && viewer != null && viewer instanceof AndroidKJViewer) {
					viewer.setFullScreen(true);
				}
				// For a KeyInfo result, setCacheInfo runs first and its flag and date are copied
				// onto the chapter before the key is set.
				if (obj != null && obj instanceof KeyInfo) {
					KeyInfo keyInfo = (KeyInfo) obj;
					String vok = keyInfo.getVok();
					setCacheInfo(keyInfo);
					nextChapter.flag = cacheflag;
					nextChapter.dateTime = dateTime;
					// A vok without money is used as the key as it stands. The chapter's iscp mark
					// is updated on a background thread when both the user name and the book id
					// are non-empty.
					if (vok.indexOf("money") < 0) {
						nextChapter.setKey(vok);
						new Thread() {
							public void run() {
								String name = ApplicationInfo.nbsApi.getUserName();
								if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(res.id)) {
									StorageService.instance().updateChapterIscp(res.id, name, nextChapter.index, false);
								}
							};
						}.start();
					} else {
						// Otherwise the first five characters are dropped, so moneyK1 becomes K1.
						// If cloud history has no entry for the book, it is added on a background
						// thread.
						String vk = vok.substring(5);
						nextChapter.setKey(vk);
						String path = (String) viewer.doc.getFullPath();
						final BookUrl bookUrl = new BookUrl(path);
						bookUrl.lastReadBmc = (viewer.doc.getBookmark());
						bookUrl.initTime();
						if (ApplicationInfo.cloudHistory.find(bookUrl) == null) {
							final OnlineResource onlineResource = ((KJTextFileKot) ((TextDocument) viewer.doc).getITextFile()).getOnlineResource();
							new Thread() {
								public void run() {
									if (viewer != null) {
										SyncUtil.addCloudBook(bookUrl, onlineResource, viewer.getActivity(), false);
									}
								}
							}.start();
						}
					}
				}
				if (obj instanceof ReadingStopReason) {
					if (isInReading()) {
						ReadingStopReason stopReason = (ReadingStopReason) obj;
						// Stop reason 1 speaks the charge notice and reason 3 opens the
						// network-settings dialog. Other ids do nothing, and so does any reason
						// arriving when speech is not running.
						if (stopReason.getId() == 1) {
							String description = viewer.getActivity().getResources().getString(R.string.reading_stop_next_charge);
							viewer.mReadingHelper.startSpeaking(description, stopReason);
						} else if (stopReason.getId() == 3) {
							if (viewer != null && viewer instanceof AndroidKJViewer) {
								AndroidKJFileViewFrame frame = viewer.getFrame();
								if (frame != null) {
									frame.getReadSetBar().showSetNetDlg(true, true);
									frame.setSelectSpeakViewOnTouchListener(false);
								}
							}
						}
					}
				} else {
					// A reading-to-pay event is counted only while speech is running.
					if (isInReading()) {
						UmengEventService.ReadingToPay();
					}
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								TimeLogUtil.Log("chargingJudgment");
								if (isNext) {
									txtDoc.openNextInnerFile();
								} else {
									txtDoc.openPrevInnerFile(true, cmdId);
								}
							}
						});
					}
				}
			}
		};
		// The max count is the book's item count. setBuyChapterState(3) is applied only in the
		// next direction, and the cache title only when hasCache is true.
		SubscribeChapterInfo subscribeInfo = new SubscribeChapterInfo(nextChapter.index, res.id, res.name, nextChapter.id, nextChapter.title);
		subscribeInfo.setMaxCount(res.getItemCount());
		if (isNext) {
			subscribeInfo.setBuyChapterState(3);
		}
		if (hasCache) {
			subscribeInfo.setShowCacheTitle(nextChapter.flag);
		}
		chapterKeyCharge.setSubscribeInfo(subscribeInfo);
		// Registers this listener, so dismissing the charge dialog reaches onDlgDismiss.
		chapterKeyCharge.setDlgDismissListener(this);
		chapterKeyCharge.downloadCacheKey(callback, false);
	}

	/**
	 * Written by setCacheInfo and copied onto the chapter by the charge callback. Each KeyInfo
	 * overwrites the previous values.
	 */
	public int cacheflag;
	public String dateTime;

	/**
	 * Flag 2 is chosen when ivippay is not 1, the user has vip days left and ifl is not 1; the
	 * date is the user's memberUnuselessTime. If ifl is 1, the flag is 3 with ifld or the default
	 * date; otherwise 1 with the default. For example, ivippay 0, vipday 5 and ifl 0 give 2. An
	 * exception falls back to 1, and a null keyInfo leaves both fields unchanged.
	 */
	public void setCacheInfo(KeyInfo keyInfo) {
		if (keyInfo != null) {
			try {
				boolean iVipPay = (keyInfo.getIvippay() == 1 ? true : false);
				if (!iVipPay && AppManager.getInstance().getUserInfo() != null && AppManager.getInstance().getUserInfo().vipday > 0 && keyInfo.getIfl() != 1) {
					cacheflag = 2;
					dateTime = AppManager.getInstance().getUserInfo().memberUnuselessTime;
				} else {
					if (keyInfo.getIfl() == 1) {
						cacheflag = 3;
						dateTime = keyInfo.getIfld() == null ? "3000-01-01" : keyInfo.getIfld();
					} else {
						cacheflag = 1;
						dateTime = "3000-01-01";
					}
				}
			} catch (Exception e) {
				cacheflag = 1;
				dateTime = "3000-01-01";
			}
		}
	}

	@Override
	public void onBeginOfFile(KJViewerEventArgs args) {
		// Doc type 2 first tries the previous HTML chapter. Any type other than 1 or 2 only shows
		// the begin-of-file toast.
		switch (viewer.getDocType()) {
		case 2:
			HtmlDocument doc = (HtmlDocument) viewer.doc;
			if (doc != null && doc.onCmd_PrevChapter()) {
				return;
			}
			// no previous html chapter: continue with the inner-file checks below
		case 1:
			if (viewer.isFormat("EPUB2") || viewer.isFormat("ZIP") || viewer.isFormat("RAR")) {
				if (((TextDocument) viewer.doc).openPrevInnerFile(true, 105)) {
					return;
				}
			} else if (viewer.isFormat("KOT")) {
				// As on the end-of-file path, a just-click stops navigation but still returns.
				if (JSCatch.isJustClick()) {
				} else {
					openPrevChapter(105);
				}
				return;
			}
			break;
		default:
			ToastHelper.show(viewer.getActivity(), R.string.tips_begin_of_file);
			return;
		}

		// Reached when an archive-like format has no previous inner file, or when a doc type 1
		// file is in some other format.
		ToastHelper.show(viewer.getActivity(), R.string.tips_begin_of_file);
	}

	@Override
	public void onOpenFileFailed(KJViewerOpenFileFailedEventArgs args) {
		// Refreshes the info area and theme as onChangeFile does, then passes true to
		// changeOpenFileStatus.
		viewer.updateInfoArea(true, true);
		onChangeTheme(null);
		opFileFailed();
	}

	private void opFileFailed() {
		viewer.changeOpenFileStatus(true);
	}

	@Override
	public void onNavigationFailed(KJViewerEventArgs args) {
		// Shakes the active view and shows a navigation-failed toast.
		Animation shakeAnimation = AnimationUtils.loadAnimation(viewer.getActivity(), R.anim.shake);
		viewer.getActiveView().startAnimation(shakeAnimation);
		ToastHelper.show(viewer.getActivity(), R.string.tips_navigation_failed);
	}

	@Override
	public void onChangeTheme(KJViewerEventArgs args) {
		viewer.changeViewBkg(viewer.getActiveView(), true);
	}

	/**
	 * Returns false at either end of the inner-file list or when there is no current item.
	 * Otherwise it asks KOCFileUtil about the current index and its neighbour: index 4 gives 5 for
	 * next and 3 for previous.
	 */
	private boolean isLastOutnetChapter(Context context, KJTextFileKot kotFile, OnlineResource res, boolean isNext) {
		if (kotFile.isLastInnerFile() || kotFile.isFirstInnerFile()) {
			return false;
		}
		OnlineResourceItem item = (OnlineResourceItem) kotFile.getCurOpenInnerFile();
		if (ValueUtil.isEmpty(item)) {
			return false;
		}
		String userId = ApplicationInfo.nbsApi.getUserName();
		int curIdx;
		if (isNext) {
			curIdx = item.index + 1;
		} else {
			curIdx = item.index - 1;
		}
		return KOCFileUtil.isLastOfflineRead(context, userId, res.name, res.id, item.index, curIdx);
	}

	/**
	 * Always passes command 106, whichever direction isNext gives.
	 */
	private void OnlineReadTip(Context context, OnlineResource res, TextDocument textDoc, OnlineResourceItem chapter, boolean isNext, boolean isBatchCharge) {
		batchChapterDown(context, res, textDoc, chapter, isNext, isBatchCharge, 106);
	}

	/**
	 * The callback resets tempOnlineState. When the result string contains money, the book is
	 * added to cloud history on a background thread. The open in the given direction is then
	 * posted, unless exitFlag is set or the handler is gone.
	 */
	private NBSApiCallback createBatchChapterDownCallBk(final TextDocument txtDoc, final boolean isend, final int cmdId) {
		return new NBSApiCallback() {
			@Override
			public void onFinished(Object obj) {
				if(exitFlag){
					return;
				}
				ApplicationInfo.tempOnlineState = false;
				if (obj != null && obj instanceof String && ((String) obj).indexOf("money") > -1) {
					String path = (String) viewer.doc.getFullPath();
					final BookUrl bookUrl = new BookUrl(path);
					bookUrl.lastReadBmc = (viewer.doc.getBookmark());
					bookUrl.initTime();
					if (ApplicationInfo.cloudHistory.find(bookUrl) == null) {
						final OnlineResource res = ((KJTextFileKot) ((TextDocument) viewer.doc).getITextFile()).getOnlineResource();
						new Thread() {
							public void run() {
								if (viewer != null) {
									SyncUtil.addCloudBook(bookUrl, res, viewer.getActivity(), false);
								}
							}
						}.start();
					}
				}
				if (null != handler) {
					handler.post(new Runnable() {
						public void run() {
							TimeLogUtil.Log("chargingJudgment");
							if (isend) {
								txtDoc.openNextInnerFile();
							} else {
								txtDoc.openPrevInnerFile(true, cmdId);
							}
						}
					});
				}
			}
		};
	}

	private void batchChapterDown(final Context context, final OnlineResource res, final TextDocument textDoc, final OnlineResourceItem chapter, final boolean isNext, final boolean isBatchCharge, final int cmdId) {
		// An offline user is asked to turn on the network. Nothing happens when
		// ApplicationInfo.logined returns false.
		if (!AndroidHardware.networkIsAvailable(context)) {
			ApplicationInfo.youNeedToOpenNet(context);
		} else {
			if (ApplicationInfo.logined(context)) {
				KJTextFileKot kotFile = (KJTextFileKot) textDoc.getITextFile();
				int currentFileIndex = kotFile.getCurOpenInnerFileIndex();
				// Stops with a toast when the current index is already the last item, for example
				// index 29 of 30.
				if (currentFileIndex >= res.getItemCount() - 1) {
					ToastHelper.show(context, R.string.tips_end_of_chapter, 3000);
					return;
				}
				res.getItem(currentFileIndex);
				final String bid = res.id;
				final String bn = res.name;
				final String svid = chapter.id;
				final String svn = chapter.title;
				final int soid = chapter.index;
				final int count = res.getItemCount();
				final NBSApiCallback callback = createBatchChapterDownCallBk(textDoc, isNext, cmdId);
				// The batch path shows a wait dialog and reads the remembered download count. A
				// count of zero or less becomes 30, and that number sets both the default and the
				// subscription max count.
				if (isBatchCharge) {
					final TempOnlineCharge tempOnlineCharge = new TempOnlineCharge(context);
					NBSApiCallback nbsApiCallback = new NBSApiCallback() {

						@Override
						public void onFinished(Object obj) {
							if(exitFlag){
								return;
							}
							ChargeRemember cr = (ChargeRemember) obj;
							if (cr.num <= 0) {
								cr.num = 30;
							}
							tempOnlineCharge.setDefaultNum((int) cr.num);
							SubscribeChapterInfo subscribeInfo = new SubscribeChapterInfo(soid, bid, bn, svid, svn);
							subscribeInfo.setMaxCount((int) cr.num);
							tempOnlineCharge.setSubscribeInfo(subscribeInfo);
							tempOnlineCharge.onTempOnlineCharge(callback);
						}
					};
					WaitDialog dialog = new WaitDialog(context, true);
					dialog.show();
					tempOnlineCharge.readDefaultDownloadNumber(bid, nbsApiCallback, dialog);
					return;
				} else {
					// Without batch charge, the batch download menu opens with the whole book's
					// item count as the maximum.
					SubscribeChapterInfo subscribeInfo = new SubscribeChapterInfo(soid, bid, bn, svid, svn);
					subscribeInfo.setMaxCount(count);
					BatchDownMenuCharge menuCharge = new BatchDownMenuCharge(context);
					menuCharge.setSubscribeInfo(subscribeInfo);
					menuCharge.onClickBatchDownMenu(callback);
				}
			}
		}
	}

	@Override
	public void onDlgDismiss(boolean isCanceledOnTouchOutside) {
		// Exceptions are caught and dropped here, so they never reach the dialog code that calls
		// this listener.
		try {
			// An outside touch while speaking stops speech. Outside normal mode, scrolling stops.
			// An outside touch also clears scrollToNextChapter, which lets the auto-scroll tip
			// show again.
			if (isCanceledOnTouchOutside && isInReading()) {
				viewer.stopSpeaking(false);
			}
			if (!viewer.isNormalMode()) {
				viewer.doc.stopScroll();
			}
			if (isCanceledOnTouchOutside) {
				TextDocument.scrollToNextChapter = false;
			}
		} catch (Exception e) {
		}
	}

	private void endOfDlg(final Context context) {
	}
}
