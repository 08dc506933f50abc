/*
 * Fetches a reading service's config, book directories and chapter text, and runs the SMS-based
 * login that chapter reads may need. Directories are turned into volume sets, cached through
 * ThridPartyStaticManger and stored through StorageService. Chapter text is cleaned with
 * ThridPartyHelper.RegexContent and saved into OnlineResourceItem caches. The text-document
 * overload of getHeReaderBookContent waits for a verify broadcast while status is 102, and
 * otherwise requests the chapter. Depending on the reply it saves the chapter and opens the
 * adjacent inner file, shows a buy or validation dialog, or starts sendSms, whose loginComplete
 * retries the request. A single lazily created instance holds the shared chapter count, dialogs
 * and feedback UI that these asynchronous callbacks hide or overwrite.
 */
package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.BookList;
import com.torsaza.framework.os.android.model.data.BookListItem;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.data.HeWholeBuyContent;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.view.HeReadChapterBuyDlg;
import com.torsaza.framework.os.android.ui.view.HeReadValidatedCodeDlg;
import com.torsaza.framework.os.android.vicereading.ReadingStopReason;

import java.util.List;

/**
 * One instance serves every flow, so the fields below are shared by all requests running on it.
 */
public class ChareCenterHeReaderManger extends AbstractChareCenterReaderManger {
	/**
	 * Last total chapter count seen; each directory fetch overwrites it, and so does every
	 * isIncludeVolum call that finds a cached set.
	 */
	private int _chapternum;
	/**
	 * Redirect value sent with the config's rm value in validateSmsLogin.
	 */
	private String _urlRedriect = "http://wap.cmread.com/r/p/myspacedata.jsp?vt=9";
	/**
	 * Set to the caller's progress bar just before a content flow calls sendSms, so the remind
	 * dialog's dismiss handler can hide it.
	 */
	private ProgressDialog proDlg = null;
	/**
	 * Set through setLoginProDlg and hidden by the same dismiss handler as proDlg.
	 */
	private WaitDialog chapterProDlg = null;
	/**
	 * Shown when getHeReaderBookList starts, then hidden and cleared when that request errors or
	 * finishes.
	 */
	private IFeedbackUI mfeedback;

	private static ChareCenterHeReaderManger _instance;

	private ChareCenterHeReaderManger() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ChareCenterHeReaderManger getInstance() {
		if (_instance == null)
			_instance = new ChareCenterHeReaderManger();
		return _instance;
	}

	/**
	 * 获取和阅读配置信息
	 */
	public void getHeReaderConfig(IHttpCallback callback) {
		// The result arrives through callback; nothing is returned here.
		RuqestUtlisHeReader.getHeReaderConfigInfo(callback);
	}

	/***
	 * 和阅读登录验证
	 */
	public void validateSmsLogin(IHttpCallback callback) {
		// The config must already be loaded, because getCmccRm is called on it without a null
		// check.
		RuqestUtlisHeReader.getLoginVlalidate(ThridPartyStaticManger.getHeReaerConfigInfo().getCmccRm(),
				_urlRedriect, callback);
	}

	@SuppressLint("NewApi")
	public void sendSmsLongin(final Context context, final INBSApiCallback loginComplete,
			final INBSApiCallback callback) {
		// An SMS login runs only when no stored cookies are found; otherwise callback finishes
		// with null at once, and loginComplete is never called.
		if (!ThridPartyStaticManger.getPreferenceCookies(context)) {
			sendSms(context, loginComplete, callback);
		} else {
			if (callback != null)
				callback.onFinished(null);
		}
	}

	/***
	 * 发送登录短信，短信标志为9时先弹出提示框
	 * 
	 * @param context
	 * @param loginComplete 登录结果回调
	 * @param callback 流程结束回调
	 */
	private void sendSms(final Context context, final INBSApiCallback loginComplete,
			final INBSApiCallback callback) {
		// Without config, a toast is shown and a network reload is started, but neither callback
		// nor loginComplete is called for this attempt.
		if (ThridPartyStaticManger.getHeReaerConfigInfo() == null) {
			Toast.makeText(context, context.getResources().getString(R.string.thrid_read_he_information_faild),
					0).show();

			ThridPartyStaticManger.getHeReaderConfigInfoByNet();
			return;
		}

		// Only flag 9 can show the remind dialog; 10, 11 and every other value just finish
		// callback with null.
		switch (ThridPartyStaticManger.getSmsFlag()) {
		case 9:
			// While a verification is still pending, no dialog or SMS is started, and callback
			// finishes with null.
			if (VerifySuccessBroadcast.getVerifyStatus() == 102) {
				if (callback != null)
					callback.onFinished(null);
				break;
			}
			// The cast needs context to be an Activity; if it is finishing, the method returns
			// without calling either callback.
			Activity activity_flag_1 = (Activity) context;
			if (activity_flag_1.isFinishing()) {
				return;
			}

			ThirdPartyRemind dialog_flag_1 = new ThirdPartyRemind(activity_flag_1);
			// Confirming the dialog sends the SMS with the config's recipient and text, hands
			// loginComplete over for the login result, then finishes callback.
			dialog_flag_1.show(new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {
					ThridPartyStaticManger.sendSms(ThridPartyStaticManger.getHeReaerConfigInfo()
							.getSmsTo(), ThridPartyStaticManger.getHeReaerConfigInfo().getCmccContent(),
							context, loginComplete);

					if (callback != null)
						callback.onFinished(null);
				}
			});

			// Unless the back-dismiss flag is set, dismissal finishes callback and hides both
			// stored dialogs; the flag is cleared after every dismissal so the next one starts
			// fresh.
			dialog_flag_1.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!ThridPartyStaticManger.is_backDismiss()) {
						if (callback != null)
							callback.onFinished(null);
						hideProgress(proDlg);
						hideWaitDlg(chapterProDlg);
					}
					ThridPartyStaticManger.set_backDismiss(false);
				}
			});

			break;
		case 10:
			if (callback != null)
				callback.onFinished(null);
			break;
		case 11:
			if (callback != null)
				callback.onFinished(null);
			break;
		default:
			if (callback != null)
				callback.onFinished(null);
			break;
		}

		// The flag is read again after the switch, and every flag other than 9 fails loginComplete
		// with null. In the content flow that onFailed speaks stop type 2.
		if ((ThridPartyStaticManger.getSmsFlag() != 9)
				&& (loginComplete != null)) {
			Toast.makeText(context, context.getResources().getString(R.string.reading_stop_only_support_yd),
					0).show();
			loginComplete.onFailed(null);
		}

	}

	/**
	 * 同步获取章节内容
	 * @param bid 书本Id
	 * @param cid 章节id
	 * @param proviedr 服务商id
	 */
	public String getSynHeReaderBookContent(String bid, String cid, String proviedr) {
		// Returns the cleaned text, "notlogin" when a reply has no content, or null when the
		// request gave nothing. The reply is cast to HeBookContent.
		HeBookContent content = (HeBookContent) RuqestUtlisHeReader.getSynBookContent(bid, cid, proviedr);
		if (content != null) {
			if (content.getContent() != null)
				return ThridPartyHelper.RegexContent(content.getContent());
			else
				return "notlogin";
		}
		return null;
	}

	public void getHeReaderBookContent(String bid, String cid, String proviedr, IHttpCallback callback) {
		RuqestUtlisHeReader.getBookContent(bid, cid, proviedr, callback);
	}

	/**
	 * 同步获取指定章节的内容
	 * @param index 章节序号
	 * @param heid 书本Id
	 */
	public String getHeBufferContent(int index, String heid) {
		// Each step is null-checked, so a missing set, list or volume at index yields null without
		// sending a request.
		ThridPartyBookVolumeSet bookSet = ThridPartyStaticManger.getHeBookVolumLists(heid);
		NBSBookVolumeSet vols = bookSet != null ? bookSet.getBookVolumList() : null;
		NBSBookVolume volume = vols != null ? vols.get(index) : null;
		return volume != null
				? getSynHeReaderBookContent(volume.bid, volume.id, ThridPartyStaticManger.getCMCode()) : null;
	}

	/***
	 * 获取章节正文，成功后打开上一章或下一章
	 * 
	 * @param txtDoc
	 * @param res
	 * @param item 当前阅读章节
	 * @param processBar 显示进度条
	 */
	public void getHeReaderBookContent(final TextDocument txtDoc, OnlineResource res,
			OnlineResourceItem item, final boolean isNext, AndroidKJViewer viewer,
			final ProgressDialog processBar) {
		// The viewer's activity is used as ctx for every toast, dialog and broadcast in this flow.
		final Context ctx = viewer.getActivity();
		int vyNum = VerifySuccessBroadcast.getVerifyStatus();
		if (vyNum == 102) {// 等待验证结果
			// When the broadcast arrives, status 100 opens the adjacent inner file without
			// fetching, and 101 hides progress, shows a toast and reports stop type 1. Any other
			// status does nothing.
			new VerifySuccessBroadcast(ctx, new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {
					super.onFinished(result);
					int status = VerifySuccessBroadcast.getVerifyStatus();
					if (status == 100) {// 登录成功
						openPageInnerFile(txtDoc, isNext, processBar);
					} else if (status == 101) {// 登录失败
						hideProgress(processBar);
						Toast.makeText(ctx,
								ctx.getResources()
										.getString(R.string.thrid_read_he_login_faild),
								Toast.LENGTH_SHORT).show();
						readingStopReason(1, viewer);
					}
				}
			});
			return;
		}

		// Without a cached directory or volume list, processBar is hidden and an error is shown.
		final ThridPartyBookVolumeSet bookSet = ThridPartyStaticManger.getHeBookVolumLists(res.heid);

		if (bookSet == null || bookSet.getBookVolumList() == null) {
			hideProgress(processBar);
			Toast.makeText(ctx, ctx.getResources().getString(R.string.thrid_read_he_getcontent_faild),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final NBSBookVolumeSet vlos = bookSet.getBookVolumList();

		// item.index picks the volume; if there is none, no request is sent and processBar is left
		// as the caller set it.
		final NBSBookVolume volums = vlos.get(item.index);
		if (volums != null) {// 获取正文
			// Handed to the buy and validation dialogs. Content that is present is saved, then the
			// adjacent file opens; non-HeBookContent results open without saving. A HeBookContent
			// with null content only hides progress.
			final INBSApiCallback getContentComplete = new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {
					hideProgress(processBar);
					if (result instanceof HeBookContent) {
						HeBookContent content = (HeBookContent) result;
						if (content.getContent() != null) {
							saveChapterContent(item, res,
									ThridPartyHelper.RegexContent(content.getContent()).getBytes());
							openPageInnerFile(txtDoc, isNext, processBar);
						}
					} else {
						openPageInnerFile(txtDoc, isNext, processBar);
					}
				}

				@Override
				public void onFailed(NBSError e) {
					super.onFailed(e);
					hideProgress(processBar);
				}
			};

			// Given to sendSms. A null result is treated as a completed login and triggers a
			// second request for the same chapter; any other result is handled as a login failure.
			final INBSApiCallback loginComplete = new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {
					if (result == null) {
						// The retry handles buy and validation replies like the first pass, but
						// never starts another SMS login; empty content without a show name only
						// shows a toast.
						getHeReaderBookContent(volums.bid, volums.id, ThridPartyStaticManger.getCMCode(),
								new IHttpCallback() {
									public void onError(Object reason) {
										hideProgress(processBar);
										Toast.makeText(ctx,
												ctx.getResources().getString(
														R.string.thrid_read_he_login_faild),
												Toast.LENGTH_SHORT).show();
										readingStopReason(1, viewer);
									}

									@Override
									public void onFinished(Object result) {
										if (result instanceof HeBookContent) {
											HeBookContent content = (HeBookContent) result;
											if (content.getContent() != null) {
												saveChapterContent(item, res,
														ThridPartyHelper.RegexContent(
																content.getContent()).getBytes());
												openPageInnerFile(txtDoc, isNext, processBar);
											} else {
												if (content.getShowName() != null) {
													hideProgress(processBar);
													// 弹出购买框,刷新章节
													new HeReadChapterBuyDlg(ctx).show(content,
															getContentComplete);
													readingStopReason(1, viewer);

												} else {
													hideProgress(processBar);
													Toast.makeText(
															ctx,
															ctx.getResources()
																	.getString(
																			R.string.thrid_read_he_getcontent_faild),
															Toast.LENGTH_SHORT).show();
												}

											}
										} else if (result instanceof HeWholeBuyContent) {// 开通包月
											hideProgress(processBar);
											// 包月过期重新验证
											HeWholeBuyContent content = (HeWholeBuyContent) result;
											new HeReadValidatedCodeDlg(ctx).show(content,
													getContentComplete);
											readingStopReason(1, viewer);
										} else {
											hideProgress(processBar);
											Toast.makeText(
													ctx,
													ctx.getResources().getString(
															R.string.thrid_read_he_getcontent_faild),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					} else {
						hideProgress(processBar);
						Toast.makeText(ctx, ctx.getResources().getString(R.string.thrid_read_he_login_faild),
								Toast.LENGTH_SHORT).show();
						readingStopReason(1, viewer);

					}
				}

				@Override
				public void onFailed(NBSError e) {
					super.onFailed(e);
					// Reached from sendSms when the SMS flag is not 9, so the spoken reason is the
					// only-supported-number message.
					readingStopReason(2, viewer);
					hideProgress(processBar);
				}

			};

			// Handles the first reply. A null reply, or content with neither text nor show name,
			// leads to SMS login; a show name leads to the buy dialog.
			IHttpCallback getContentCallBack = new IHttpCallback() {
				@Override
				public void onError(Object reason) {
					hideProgress(processBar);
					Toast.makeText(
							ctx,
							ctx.getResources().getString(
									R.string.thrid_read_he_login_faild),
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onFinished(Object result) {
					try {
						if (result == null) {
							// The cast comes before the type check, so ctx must be an Activity.
							// SMS login only proceeds from a running TorsaZaApp.
							Activity activity = (Activity) ctx;
							if (!(ctx instanceof TorsaZaApp)
									|| activity.isFinishing()) {
								return;
							}

							// Stored so that closing the remind dialog also hides this progress
							// bar; sendSms gets null as its callback, so only loginComplete
							// reports back.
							proDlg = processBar;
							sendSms(ctx, loginComplete, null);
						} else if (result instanceof HeBookContent) {
							HeBookContent content = (HeBookContent) result;
							if (content.getContent() != null) {
								saveChapterContent(item, res, ThridPartyHelper.RegexContent(
										content.getContent()).getBytes());
								openPageInnerFile(txtDoc, isNext, processBar);
							} else {
								if (content.getShowName() != null) {
									hideProgress(processBar);
									// 弹出购买框,刷新章节
									new HeReadChapterBuyDlg(ctx).show(content, getContentComplete);
									readingStopReason(1, viewer);
								} else {// 未登录，发送短信登录
									proDlg = processBar;
									// The reply is stored as the current config before sendSms
									// reads the SMS target and text from it.
									ThridPartyStaticManger.setHeReaerConfigInfo(content);
									sendSms(ctx, loginComplete, null);
								}
							}
						} else if (result instanceof HeWholeBuyContent) {// 开通包月
							hideProgress(processBar);
							// 包月过期重新验证
							HeWholeBuyContent content = (HeWholeBuyContent) result;
							new HeReadValidatedCodeDlg(ctx).show(content, getContentComplete);
							readingStopReason(1, viewer);
						}

					} catch (Exception e) {

					}
				}
			};
			// Starts the flow; every later step runs in the callbacks defined above.
			getHeReaderBookContent(volums.bid, volums.id, ThridPartyStaticManger.getCMCode(),
					getContentCallBack);
		}

	}
	
	
	/** 
	 * 朗读中时播报停止原因
	 * @param stopType 为2时提示仅支持移动号码，其他提示需要购买
	 */
	private void readingStopReason(int stopType,AndroidKJViewer viewer){
		// Starts with id 1 and the next-charge message; stopType 2 switches both to id 2 and the
		// only-supported-number message. Nothing is spoken unless reading aloud is on.
		ReadingStopReason stopReason =new ReadingStopReason(1);
		String str = viewer.getActivity().getResources()
				.getString(R.string.reading_stop_next_charge) ;
		if(stopType==2){
			stopReason.setId(2);
			str = viewer.getActivity().getResources()
					.getString(R.string.reading_stop_only_support_yd) ;
		}
		if (viewer != null && viewer.mReadingHelper != null && viewer.mReadingHelper.getIsOpenSpeaking())// 朗读
			// TTS播放
		{
			viewer.mReadingHelper.startSpeaking(str, stopReason);
		}
	}

	/***
	 * 保存章节内容
	 * @param item
	 * @param res
	 * @param content 章节内容
	 */
	public void saveChapterContent(final OnlineResourceItem item, final OnlineResource res, byte[] content) {
		// Caches the bytes on the item and derives the key from its id, so id 15 gives "key15".
		item.setCache(content);
		item.key = "key" + item.id;
		ThridPartyStaticManger.firstItemSave(item, res.name, res.id);
	}

	
	/**
	 * 保存章节到本地
	 * @param content 章节内容
	 * @param vo bookVolume对象
	 * @param innerFile innerfile对象
	 */
	public void saveChapterContent(String content, NBSBookVolume vo, InnerFileInfo innerFile) {
		// Reads the book from the global ApplicationInfo.doc, which must be a TextDocument whose
		// text file is a KJTextFileKot.
		content = ThridPartyHelper.RegexContent(content);
		String userName = ApplicationInfo.nbsApi.getUserName();
		OnlineResource res = ((KJTextFileKot) ((TextDocument) ApplicationInfo.doc).getITextFile())
				.getOnlineResource();	
		OnlineResourceItem item = new OnlineResourceItem();
		item.id = vo.id;
		item.innerFilePath = innerFile.innerFilePath;
		item.title = innerFile.title;
		item.nodeLevel = innerFile.nodeLevel;
		item.index = vo.index;
		item.setCache(content.getBytes());
		// Unlike the other overload, the key comes from volumeallindex rather than the chapter id.
		item.key = "key" + vo.volumeallindex;
		// The local-file check is one-based: index 0 checks for file 1, and the chapter is saved
		// only if that file is absent.
		if (!KOCFileUtil.isSingleKocExist(ApplicationInfo.appContext, userName, res.name, item.index + 1)) {
			ThridPartyStaticManger.firstItemSave(item, res.name, res.id);
		}
	}
	
    private void openPageInnerFile( TextDocument txtDoc,boolean isNext,ProgressDialog processBar)
    {
    	// Progress is hidden before either direction is opened.
    	hideProgress(processBar);
    	if (isNext){
			txtDoc.openNextInnerFile();
		}
		else{
  		    txtDoc.openPrevInnerFile();
		}
    }
	

	/***
	 * 获取书籍目录
	 * @param sort 升 asc 降 desc
	 */
	public void getHeReaderBookList(final NBSBookInfo bookinfo, String sort, String page, String rows,
			final boolean is_downfirstbook, final boolean is_downBook,
			final NBSApiCallback executeCallBack, IFeedbackUI feedback) {
		// Kept in a field so the asynchronous callback can hide it later.
		if (feedback != null) {
			mfeedback = feedback;
			mfeedback.show();
		}
		RuqestUtlisHeReader.getHeReaderBookList(bookinfo.heid, sort, page, rows, new IHttpCallback() {

			@Override
			public void onError(Object reason) {
				if (executeCallBack != null) {
					executeCallBack.onFinished(null);
				}
				if (mfeedback != null) {
					mfeedback.hide();
					mfeedback = null;
				}
			}

			@Override
			public void onFinished(Object result) {
				if (result instanceof BookList) {
					BookList listcentent = (BookList) result;
					// The total can exceed the chapters in this page. For example, total 120 with
					// 40 rows cached makes isIncludeVolum return false later.
					_chapternum = listcentent.getTotalSize();
					NBSBookVolumeSet volume = getVols(listcentent, bookinfo.heid);
					ThridPartyBookVolumeSet bookSet = new ThridPartyBookVolumeSet(volume, _chapternum);
					ThridPartyStaticManger.SetHeBookVolums(bookSet);
					// The volume set is serialized to JSON and stored under heid, together with
					// the count and the book id.
					String bookVolums = _gson.toJson(volume);
					StorageService.instance().InsertHeReaderColumBookList(bookinfo.heid, bookVolums,
							_chapternum, bookinfo.id, is_downfirstbook);
					// For a download, the total becomes the user's max chapter count and chapter
					// index 0 is fetched; with no first volume, the reader flag is reset to 0.
					if (is_downBook) {
						String UserName = ApplicationInfo.nbsApi.getUserName();
						StorageService.instance().setBookMaxNum(UserName, Long.parseLong(bookinfo.id),
								_chapternum);
						int index = 0;
						NBSBookVolume bookVolume = volume != null ? volume.get(index) : null;
						if (bookVolume != null)
							downHeReaderFirstBookPage(index, bookinfo, bookVolume, null);
						else
							ThridPartyStaticManger.setReaderFlag(0);
					}
					if (executeCallBack != null) {
						// The list passed on is null when the reply had no chapter list.
						executeCallBack.onFinished(bookSet.getBookVolumList());
					}
				} else {
					// The reply was not a BookList, so the download flag is reset and the callback
					// gets null.
					if (is_downBook)
						ThridPartyStaticManger.setReaderFlag(0);
					if (executeCallBack != null) {
						executeCallBack.onFinished(null);
					}
				}
				if (mfeedback != null) {
					mfeedback.hide();
					mfeedback = null;
				}

			}
		});
	}

	/**
	 * @param index 章节序号
	 * @param bookinfo 书详细信息
	 * @param volumes 章节信息
	 * @param callback 回调接口
	 */
	public void downHeReaderFirstBookPage(final int index, final NBSBookInfo bookinfo,
			final NBSBookVolume volumes, final NBSApiCallback callback) {
		// Requests the chapter text directly, with no login or purchase handling; errors finish
		// callback with null.
		getHeReaderBookContent(volumes.bid, volumes.id, ThridPartyStaticManger.getCMCode(),
				new IHttpCallback() {
					@Override
					public void onError(Object reason) {
						if (callback != null) {
							callback.onFinished(null);
						}
					}

					@Override
					public void onFinished(Object result) {
						// Only HeBookContent is handled as content. Content is saved only
						// when present, but the callback receives heContent either way.
						if (result instanceof HeBookContent) {
							HeBookContent heContent = (HeBookContent) result;
							if (heContent.getContent() != null) {
								OnlineResourceItem item = getReaderResItem(index, volumes);
								item.setCache(ThridPartyHelper.RegexContent(heContent.getContent())
										.getBytes());
								item.key = "key" + item.id;

								ThridPartyStaticManger
										.firstItemSave(item, bookinfo.name, bookinfo.id);
							}
							if (callback != null) {
								callback.onFinished(heContent);
							}
						} else {
							if (callback != null) {
								callback.onFinished(null);
							}
						}
					}
				});
	}

	/**
	 * A complete cached directory hands netMark back at once; otherwise the first 40 chapters are
	 * fetched in ascending order with is_downfirstbook set.
	 */
	public void clickShelftOpenReader(BookNetMark netMark, NBSApiCallback callback) {
		if (isIncludeVolum(netMark.heid)) {
			if (callback != null) {
				callback.onFinished(netMark);
			}
		} else {
			getShelftBookList(netMark, "asc", "1", "40", true, callback);
		}
	}

	private void getShelftBookList(final BookNetMark netMark, String sort, String page, String rows,
			final boolean is_downfirstbook, final INBSApiCallback executeCallBack) {
		RuqestUtlisHeReader.getHeReaderBookList(netMark.heid, sort, page, rows, new IHttpCallback() {

			// On failure, the callback finishes with null.
			@Override
			public void onError(Object reason) {
				if (executeCallBack != null) {
					executeCallBack.onFinished(null);
				}
			}

			@Override
			public void onFinished(Object result) {
				// Any non-null reply is cast to BookList here, without the instanceof check that
				// getHeReaderBookList makes.
				if (result != null) {
					BookList listcentent = (BookList) result;
					_chapternum = listcentent.getTotalSize();
					NBSBookVolumeSet volume = getVols(listcentent, netMark.heid);
					// Filled through setters here, while getHeReaderBookList uses the constructor
					// with the same two values.
					ThridPartyBookVolumeSet bookSet = new ThridPartyBookVolumeSet();
					bookSet.SetBookVolumLists(volume);
					bookSet.setNum(_chapternum);
					ThridPartyStaticManger.SetHeBookVolums(bookSet);
					String bookVolums = _gson.toJson(volume);
					// book_identity is turned into a string by concatenation before storage.
					StorageService.instance().InsertHeReaderColumBookList(netMark.heid, bookVolums,
							_chapternum, netMark.book_identity + "", is_downfirstbook);

					if (executeCallBack != null) {
						// vct gets the total count as text before netMark is returned to the
						// caller.
						netMark.vct = _chapternum + "";
						executeCallBack.onFinished(netMark);
					}
				} else {
					if (executeCallBack != null) {
						executeCallBack.onFinished(null);
					}
				}
			}
		});
	}

	/***
	 * 判断本地缓存的目录是否完整
	 * 
	 * @param heid
	 * @return
	 */
	public boolean isIncludeVolum(String heid) {
		// Also updates _chapternum. The cache is complete only when the count equals the list
		// size, so 120 against 40 gives false.
		ThridPartyBookVolumeSet snSet = ThridPartyStaticManger.getHeBookVolumLists(heid);
		if (snSet != null) {
			_chapternum = snSet.getNum();
			if (snSet.getBookVolumList() != null && _chapternum == snSet.getBookVolumList().size())
				return true;
		}
		return false;
	}

	/***
	 * 把书籍详情BookList转换成volume集合
	 * 
	 * @param listcentent
	 * @param bookId
	 * @return
	 */
	private NBSBookVolumeSet getVols(BookList listcentent, String bookId) {
		// A null chapter list gives null; an empty one gives an empty set.
		List<BookListItem> chapterlist = listcentent.getChapterList();
		if (chapterlist == null)
			return null;
		NBSBookVolumeSet volumelist = new NBSBookVolumeSet();
		for (int i = 0; i < chapterlist.size(); i++) {
			BookListItem bookListchapter = chapterlist.get(i);
			NBSBookVolume cter = new NBSBookVolume();
			cter.name = bookListchapter.getChapterName();
			cter.bid = bookId;
			cter.id = bookListchapter.getCid();
			// The index is the position in this reply, so each page's chapters are numbered from
			// 0.
			cter.index = i;
			// Fee type 0 maps to purchase type 1; every other fee type maps to 2.
			cter.purchaseType = bookListchapter.getFeeType() == 0 ? 1 : 2;

			cter.iscp = 0;
			volumelist.add(cter);
		}

		return volumelist;
	}

	/**
	 * Null-safe, so flows may pass a missing progress bar.
	 */
	private void hideProgress(ProgressDialog proDlg) {
		if (proDlg != null)
			proDlg.hide();
	}

	/**
	 * The stored dialog is hidden when the SMS remind dialog is dismissed without the back flag
	 * set.
	 */
	public void setLoginProDlg(WaitDialog chapterBuyDlg) {
		this.chapterProDlg = chapterBuyDlg;
	}

	private void hideWaitDlg(WaitDialog chapterProDlg2) {
		if (chapterProDlg2 != null)
			chapterProDlg2.hide();
	}

}
