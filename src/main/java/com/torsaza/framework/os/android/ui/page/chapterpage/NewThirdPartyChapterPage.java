/*
 * Shows and opens the chapter list of a book from one of two third-party reader sources, picked by
 * ThridPartyStaticManger.getReaderFlag(): a value of 1 takes the Wo branch keyed by woid, any
 * other value the He branch keyed by heid. loadDatas fills volList from storage or the static
 * cache and asks the network only when that list is empty; a pull-up asks again while the count
 * differs from mCount. A click opens an offline-readable chapter at once, or fetches it when the
 * resource's cprs is 3, where the He branch may first need verification, an SMS login or a
 * purchase dialog. The clicked adapterView, view and selectPosition are kept so those later steps
 * can replay the click, and ThridPartyStaticManager.isGoback, set when a login starts, makes
 * setResult return 0.
 */
package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.data.HeWholeBuyContent;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterHeReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterWoReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.IHttpCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisHeReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.VerifySuccessBroadcast;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.view.HeReadChapterBuyDlg;
import com.torsaza.framework.os.android.ui.view.HeReadValidatedCodeDlg;

public class NewThirdPartyChapterPage extends NewChapterPage  implements AdapterView.OnItemClickListener {
	public     String  woid;
	public     String  cwoid;
	public     String  cwochid;
	public     String  mBookId;
	public     int     cprs;
	public String heid;
	public String cheid;
	
	private ProgressDialog progressDlg;
	
	/**
	 * Shared singleton; the He branch reads chapter lists, saves chapter content and starts SMS
	 * login through it.
	 */
	private ChareCenterHeReaderManger _heReaderManger = ChareCenterHeReaderManger.getInstance();
	/**
	 * Field initializers run after the NewChapterPage constructor returns, so this sees mContext
	 * as that constructor left it.
	 */
	WaitDialog waitDialog = new WaitDialog(mContext,true);
	public NewThirdPartyChapterPage(Context context) {
		super(context);
	}

	/**
	 * Needs to run before loadDatas, because refeshChapterFromDB and the requests read woid,
	 * cwoid, cwochid and heid; the click path reads cprs from the document's online resource, not
	 * from this field.
	 */
	public void setInputWOParam(int cprs, String woid, String cwoid, String cwochid, String heid){
		this.cprs = cprs;
		this.woid = woid;
		this.cwoid =cwoid;
		this.cwochid = cwochid;
		this.heid = heid;
	}	
	
	@Override
	public void setInputParam(String param, int p, int p2, String fullPath) {
		// Kept before the super call so the He branch of refeshChapter can send it as the book id.
		mBookId = param;
		super.setInputParam(param, p, p2, fullPath);
		setChapterSelectVisible(false);
	}

	@Override
	public void loadDatas() {
		refeshChapterFromDB();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(JSCatch.isJustClick()){
			return;
		}
		// With a header, the list counts it as position 0, so position 1 maps to volList index 0;
		// a click on the header itself stays 0 and opens the first chapter.
		if(listView.getRefreshableView().getHeaderViewsCount()>0&&position>0){
			position--;
		}

		// Saved so that the purchase and login callbacks can replay this click later.
		this.adapterView = adapterView;
		this.view = view;
		selectPosition = position;
		// Reset on every click; for a reader flag of 2, setResult hands back the chapter only
		// while this stays false.
		waitDialog.setBackToCancel(false);
		NBSBookVolume sel = volList.get(position);
		
		TextDocument txtDoc = (TextDocument)ApplicationInfo.doc;
		if(txtDoc == null)
			return;
		
		KJTextFileKot txtFile = (KJTextFileKot)txtDoc.getITextFile();
		OnlineResource resource = txtFile.getOnlineResource();
		boolean canOfflineRead = KOCFileUtil.canOfflineRead(mContext,userId, resource.name,resource.id,sel.index);

		// setResult hands this object back, and the He branch saves fetched content against it.
		selFile = new InnerFileInfo(sel.name,Integer.toString(sel.index),(short)0,true);
		
		// A String result of "gowap" or "error" keeps the page open; null or any other result
		// finishes it through chapterListener.
		NBSApiCallback inCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				HideDialog();
				int error = 0;
				if(result != null && result instanceof String){
					String res = (String)result;
					if(res.equals("gowap")||res.equals("error")){
						error = 1;
					}
				}	
				if(error == 0){					
						chapterListener.onFinish();
				}	
			}
		};

		// Cleared here and set again when an SMS login starts, so only a click that needs no login
		// lets setResult return a chapter.
		ThridPartyStaticManger.isGoback = false;
		if (canOfflineRead) {
			inCallback.onFinished(null);
		} else {
			if(!AndroidHardware.networkIsAvailable(mContext)) {
				ApplicationInfo.youNeedToOpenNet(mContext);
				return ;
			}
			// Other cprs values load nothing once the network check passes.
			if(resource.cprs == 3){
				getBufferContent(sel, inCallback,position);
			}
		}		
	}
	
	private void refeshChapterFromDB(){
		
		boolean isWoreader = ThridPartyStaticManger.getReaderFlag() == 1?true:false;
		ThridPartyBookVolumeSet woVolSet = null;
		if (isWoreader) {
			// The stored list is copied into a new set and registered with the static manager, so
			// the Wo request code works on the same volumes.
			woVolSet = StorageService.instance().GetBooklistJson(woid);
			if (woVolSet != null) {
				volList = woVolSet.getBookVolumList();
				ThridPartyBookVolumeSet woVolumSet = new ThridPartyBookVolumeSet();
				woVolumSet.SetBookVolumLists(volList);
				woVolumSet.setNum(woVolSet.getNum());
				ThridPartyStaticManger.SetWoBookVolums(woVolumSet);
			}
		}else{			
			ThridPartyBookVolumeSet heBookVolums = ThridPartyStaticManger.getHeBookVolumLists(heid);
			if (heBookVolums != null) {
				volList = heBookVolums.getBookVolumList();
			}
		}

		// volList must be non-null here even when neither source had data; an empty list falls
		// through to a network fetch.
		int size = volList.size();
		if(size > 0){
			handler.post(new Runnable() {
				@Override
				public void run() {
					setAdapter(false);
				}
			});
		}else{
			refeshChapter(isWoreader);
		}
	}
	
	/**
	 * Requests only while the loaded count differs from mCount; the callback replaces volList with
	 * the result and rebuilds the adapter, and any exception is only printed.
	 */
	public void refeshChapter(boolean isWoreader){
		try {
			int num = volList.size();
		
			NBSApiCallback inCallback = new NBSApiCallback(){
				@Override
				public void onFinished(Object result) {
					if(result != null){
						NBSBookVolumeSet ss = (NBSBookVolumeSet)result;
						volList = ss;
						notNeedRefresh();
					    handler.post(new Runnable() {
							@Override
							public void run() {
								setAdapter(true);
							}
						});

					}
				}
			};
			
			WaitDialog wait = new WaitDialog(mContext,true);
			
			if(isWoreader){
				if( num != mCount){
					// chapters are requested in pages of 200
					RuqestUtlisWoReader.GetBookChapters(woid, cwochid, cwoid, Integer.toString(num/ 200 + 1), 200, woid + "", inCallback, true,mCount,(num/ 200) * 200,wait);
						} else{
					notNeedRefresh();		
				}
			}else{
			    if( num != mCount){
					NBSBookInfo bookInfo = new NBSBookInfo();
					bookInfo.id = mBookId;
					bookInfo.heid = heid;
				    // The He branch asks again from page "1" for mCount chapters in ascending
				    // order instead of paging.
				    _heReaderManger.getHeReaderBookList(bookInfo,"asc", "1", String.valueOf(mCount), true,false, inCallback,wait);
			    }else{
			    	notNeedRefresh();
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the pull-to-refresh indicator one second later, on the list's own queue.
	 */
	private void notNeedRefresh(){
		listView.postDelayed(new Runnable() {
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
	}
	
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refeshChapter(ThridPartyStaticManger.getReaderFlag() == 1?true:false);
	}
	
	/**
	 * The Wo branch hands everything to its manager; the He branch builds a callback for the
	 * purchase dialogs, which saves returned content, or replays the click when the result is not
	 * content, or shows a toast when no click is stored.
	 */
	private void getBufferContent(final NBSBookVolume vol,final NBSApiCallback inCallback,final int position)
	{
		if (ThridPartyStaticManger.getReaderFlag() == 1) {
			showDialog();
			ChareCenterWoReaderManger.getInstance().getWoBufferedContent(vol, inCallback, position, mContext, cwoid, selFile);
		} else {
			NBSApiCallback getContentComplete = new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {	
					HideDialog();
					if (result instanceof HeBookContent) {
						HeBookContent heBookContent = (HeBookContent)result;
			     	    if(heBookContent.getContent() != null){
			     	    	_heReaderManger.saveChapterContent(heBookContent.getContent(),vol,selFile);
			     	    	inCallback.onFinished(null);
			     	    }
					} else if (adapterView != null && view != null) {
						// toListPosition puts the header offset back, since onItemClick removes it
						// again.
						onItemClick(adapterView, view, toListPosition(position), toListPosition(position));
					} else {
						Toast.makeText(mContext, "章节加载失败", Toast.LENGTH_SHORT).show();
					}
				}
					};
				getHeBufferContent(vol, inCallback,getContentComplete);
		}
	}

	/**
	 * A verify status of 102 waits for VerifySuccessBroadcast, then goes on at status 100 or shows
	 * a toast at 101; any other status fetches at once.
	 */
	private void getHeBufferContent(final NBSBookVolume vol,final NBSApiCallback inCallback,final NBSApiCallback getContentComplete)
	{
		waitDialog.show();
		if (VerifySuccessBroadcast.getVerifyStatus() == 102) {
			NBSApiCallback callback = new NBSApiCallback() {
				@Override
				public void onFinished(Object result) {
					super.onFinished(result);
					hideWaitDlg();

					if (VerifySuccessBroadcast.getVerifyStatus() == 100) {
						getHeContent(vol, inCallback, getContentComplete);
					} else if (VerifySuccessBroadcast.getVerifyStatus() == 101) {
						Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			new VerifySuccessBroadcast(mContext, callback);
		} else {
			getHeContent(vol, inCallback, getContentComplete);
		}
	}

	private void getHeContent(final NBSBookVolume vol,final NBSApiCallback inCallback,final NBSApiCallback getContentComplete) {
		
		// After the login, a null body replays the saved click so that the fetch runs again with
		// the new session; a non-null body only shows a toast.
		final INBSApiCallback loginCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object body) {
				hideWaitDlg();
				if(body != null){
					Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节",
							Toast.LENGTH_SHORT).show();
				}else{
					onItemClick(adapterView, view, toListPosition(selectPosition), toListPosition(selectPosition));
				}
			}
			@Override
			public void onFailed(NBSError error) {
				super.onFailed(error);
				hideWaitDlg();
				if(error != null && error.errMsg != null){
					Toast.makeText(mContext, error.errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// A null body or content with neither text nor a show name starts SMS login with
		// waitDialog as its progress dialog; text is saved and opened; a show name opens the
		// purchase dialog; HeWholeBuyContent opens the code dialog.
		RuqestUtlisHeReader.getBookContent(vol.bid,vol.id,ThridPartyStaticManger.getCMCode(),new IHttpCallback() {
			@Override
			public void onFinished(Object body) {
				if (body == null) {
					_heReaderManger.setLoginProDlg(waitDialog);
					_heReaderManger.sendSmsLongin(mContext,loginCallback,null);
					ThridPartyStaticManger.isGoback = true;
				}else if( body instanceof HeBookContent)
		            {
		                HeBookContent wholecontent = (HeBookContent) body;
					if(wholecontent.getContent() != null){
						hideWaitDlg();
						_heReaderManger.saveChapterContent(wholecontent.getContent(),vol,selFile);
						inCallback.onFinished(null);
					}else if(wholecontent.getShowName()!=null){
			               hideWaitDlg();
			               HeReadChapterBuyDlg buydlg = new HeReadChapterBuyDlg(mContext);
			               buydlg.show(wholecontent,getContentComplete);                           
		               }else{

						_heReaderManger.setLoginProDlg(waitDialog);
		               	  ThridPartyStaticManger.setHeReaerConfigInfo(wholecontent);
		               	  _heReaderManger.sendSmsLongin(mContext,loginCallback,null);
						ThridPartyStaticManger.isGoback = true;
		                 }
		            }else if(body instanceof HeWholeBuyContent)
		            {
		            	hideWaitDlg();
		            	HeWholeBuyContent wholeMothed = (HeWholeBuyContent) body;
		            	HeReadValidatedCodeDlg mothedDlg = new HeReadValidatedCodeDlg(mContext);
		                
		               	mothedDlg.show(wholeMothed,getContentComplete);
		            }
			}
			@Override
			public void onError(Object body) {
				hideWaitDlg();
				Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The dialog is created 10 ms later on the handler, so progressDlg stays null until that
	 * runnable runs.
	 */
	public void showDialog(){		
		handler.postDelayed(new Runnable() {
			public void run() {
				CharSequence msg = mContext.getText(R.string.please_wait);
				progressDlg = ProgressDialog.show( mContext, null, msg);
				// clear dim and blur behind the dialog
				progressDlg.getWindow().clearFlags(6);
				progressDlg.setCancelable(true);
			}
		}, 10);
	}	
	/**
	 * Dropping the reference makes a second call a no-op.
	 */
	public void HideDialog(){
		if( progressDlg == null )
			return;

		if( progressDlg.isShowing() )
			progressDlg.dismiss();
		progressDlg = null;
	}

	/**
	 * Reverses the header offset, e.g. index 0 becomes position 1 when a header is present.
	 */
	private int toListPosition(int index) {
		return listView.getRefreshableView().getHeaderViewsCount() > 0 ? index + 1 : index;
	}

	private void hideWaitDlg() {
		if (waitDialog != null) {
			waitDialog.hide();
		}
	}
	/**
	 * Returns 0 with no selection or while a login is pending; flag 1 always returns the chapter
	 * under "OP_CHOOSE", flag 2 only as noted at the click, and any other flag returns 0.
	 */
	@Override
	public int setResult(Bundle bundle) {
		boolean canResult = false;
		if(selFile == null || ThridPartyStaticManger.isGoback ){
			return 0;
		}
        if(ThridPartyStaticManger.getReaderFlag()==2 && waitDialog != null && !waitDialog.getBackToCancel()){
        	canResult = true;
        }else{
        	canResult = false;
        }
		if(ThridPartyStaticManger.getReaderFlag()==1 || canResult){
			bundle.putSerializable("OP_CHOOSE", selFile);
			return Activity.RESULT_OK;
		}else{
			return 0;
		}
	}
	public void OnFinshAll() {
		chapterListener.onFinish();
	}
	
	/**
	 * Closes both dialogs so that none outlives the page.
	 */
	public void onDestroy(){
		hideWaitDlg();
		HideDialog();
	}
	
	/**
	 * Click context saved by onItemClick for replaying it after login or purchase.
	 */
	AdapterView adapterView;
	View view;
	int selectPosition ;
}
