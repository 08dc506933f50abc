/*
 * Singleton that loads a book's chapter catalogue and chapter text from a remote reading service
 * through RuqestUtlisWoReader and keeps them for the reader. Catalogue lookups go through
 * getBookVolums, which tries the in-memory set in ThridPartyStaticManger and then StorageService.
 * Only when both miss does GetBookInfo run, and getVols turns its result into an NBSBookVolumeSet
 * saved in memory and in storage. Content responses are checked by code and inner code: two pairs
 * open the WoWebWap activity instead of showing text, unless the static back flag is already set,
 * in which case the flag is cleared and a failure is reported. Any other response is cleaned by
 * ThridPartyHelper.RegexContent and cached as an OnlineResourceItem.
 */
package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.torsaza.framework.os.android.model.data.BookContent;
import com.torsaza.framework.os.android.model.data.BookDetailModel;
import com.torsaza.framework.os.android.model.data.ChapterLstModel;
import com.torsaza.framework.os.android.model.data.CharpterInfoModel;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.data.WoReaderDBModel;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.ThridPartyHelper;
import com.torsaza.framework.os.android.net.util.WoReaderBorderCast;
import com.torsaza.framework.os.android.ui.activity.WoWebWap;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.vicereading.ReadingStopReason;

import java.util.List;

/**
 * 
 *沃阅读管理类 
 */
public class ChareCenterWoReaderManger extends AbstractChareCenterReaderManger{
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * create only one instance.
	 */
	private static ChareCenterWoReaderManger _instance=null;	
	
	/**
	 * First volume of the catalogue most recently built by getVols. Each build overwrites it, so
	 * it belongs to whichever book was processed last.
	 */
	private NBSBookVolume _firstvolume=null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private ChareCenterWoReaderManger(){}
	
	public static synchronized ChareCenterWoReaderManger getInstance(){
		if(_instance==null){
			_instance=new ChareCenterWoReaderManger();
		}
		return _instance;
	}
	
	/**
	 * 获取书籍详细信息
	 */
	public void getWoBookDetail(final NBSBookInfo bookInfo,final boolean isAddShelft,final NBSApiCallback executeCallBack){
		// A catalogue already held in memory or storage answers at once with 0 and no request. The
		// detail fetch, the max-chapter update and the first-chapter download are all skipped.
		if(getBookVolums(bookInfo.woid)){
			if(executeCallBack!=null){
				executeCallBack.onFinished(0);
			}
		}else{
			RuqestUtlisWoReader.GetBookInfo(bookInfo.woid, bookInfo.cwoid, new IRequestCallBack(){
				@SuppressLint("NewApi")
				public void getResult(Object result) {
					doBookDetailedInfo(bookInfo,isAddShelft,executeCallBack,result);
				}
			});
		}
	}
	
	/**
	 * Handles the GetBookInfo result. A null result reports null. With isAddShelf true the
	 * callback is never invoked here: only the first-chapter download starts, and it gets a null
	 * callback.
	 */
	private void doBookDetailedInfo(final NBSBookInfo bookInfo,final boolean isAddShelf,final NBSApiCallback callback,Object backRt){
		BookDetailModel detailM=(BookDetailModel)backRt;
		if(detailM!=null){
			// Stores a WoReaderDBModel built from the first chapter before the catalogue is built.
			createBookInfo(detailM);
			int chapternum=detailM.getChapternum();//总章数
			List<ChapterLstModel> modeList=detailM.getChapterLst();
			// volumeCount takes the total chapter count from the detail, not the number of
			// chapters in the list.
			bookInfo.volumeCount=chapternum;
			if(modeList!=null&&modeList.size()>0){
				// getVols also sets _firstvolume, which the shelf branch below reads. With an
				// empty list the field keeps whatever value an earlier call left.
				getVols(modeList,bookInfo.woid,chapternum,bookInfo.id,detailM.getBeginchapter());
			}
			if(isAddShelf){
				String userName=ApplicationInfo.nbsApi.getUserName();
				// Long.parseLong throws NumberFormatException when the book id is not numeric.
				StorageService.instance().setBookMaxNum(userName,Long.parseLong(bookInfo.id), chapternum);
				// The download runs on a new thread and uses the _firstvolume set by getVols
				// above, as read before the thread starts.
				final NBSBookVolume firstVol=_firstvolume;
				new Thread(new Runnable()    
				{    
			        public void run()    
			        {     
						//下载第一章
						if(firstVol!=null){
			        		downWoReaderFirstBook(0,bookInfo,firstVol,null);
			        	}
			        }    
			    }).start(); 
			}else{				
				if(callback!=null){
					callback.onFinished(0);
				}
			}
		}else{
			if(callback!=null){
				callback.onFinished(null);
			}
		}
	}
	
	/**
	 * 获取缓存数据
	 */
	public void getWoBufferedContent(final NBSBookVolume vol,final NBSApiCallback inCallback,final int position,final Context mContext,
            final String cwoid,final InnerFileInfo selFile){
		// Asynchronous content fetch. The chapter sequence number is sent as a string, and the
		// whole response is handled in the callback.
		RuqestUtlisWoReader.GetBookContent(vol.cntindex, vol.chapterallindex, vol.volumeallindex, vol.chapterseno+"", cwoid, new IRequestCallBack(){
			public void getResult(Object result) {
				BookContent bookContent=(BookContent)result;
				if(bookContent!=null){
					String code=bookContent.getCode();
					String innercode=bookContent.getInnercode();
					// Code 9999 with inner code 1004 opens WoWebWap with flag 1; inner code 1008
					// opens it with flag 0. Both code strings must be non-null for equals to work.
					if(code.equals("9999")&&innercode.equals("1004")){
						if(!ThridPartyStaticManger.is_WoWebWapBack()){							
							// iscache true registers no WoReaderBorderCast. forres false calls
							// startActivityForResult on mContext, so mContext must be an Activity;
							// the request code is 7 here.
							goWapPage(mContext,null,vol,1,false,true);				
							// The caller receives "gowap" instead of content.
							inCallback.onFinished("gowap");
						}else{
							// The back flag is already set, so the page is not reopened. The flag
							// is cleared and a toast is shown, and inCallback is not called on
							// this branch.
							ThridPartyStaticManger.set_WoWebWapBack(false);
							Toast.makeText(mContext, "手机绑定失败", Toast.LENGTH_SHORT).show();
						}
					}else if(code.equals("9999")&&innercode.equals("1008")){
						if(!ThridPartyStaticManger.is_WoWebWapBack()){							
							goWapPage(mContext,null,vol,0,false,true);				
							inCallback.onFinished("gowap");
						}else{
							ThridPartyStaticManger.set_WoWebWapBack(false);
							Toast.makeText(mContext, "支付未成功", Toast.LENGTH_SHORT).show();	
						}
					}else{
						ThridPartyStaticManger.set_WoWebWapBack(false);
						// Any other code pair counts as success and clears the back flag first.
						saveChargeRequestContent(vol,inCallback,position,selFile,bookContent);
					}
				}else{
					ThridPartyStaticManger.set_WoWebWapBack(false);
					Toast.makeText(mContext, "获取内容失败", Toast.LENGTH_SHORT).show();
					inCallback.onFinished("error");
				}
			}
		});
	}
	
	/**
	 * 保存沃阅读收费接口返回的内容
	 */
	private void saveChargeRequestContent(NBSBookVolume vol,NBSApiCallback inCallback,int position,InnerFileInfo selFile,BookContent bookC){
		// Builds the chapter's cache item from the selected inner file and the current document's
		// online resource. ApplicationInfo.doc must be a TextDocument whose text file is a
		// KJTextFileKot, or the casts throw ClassCastException.
		String content=ThridPartyHelper.RegexContent(bookC.getMessage());
		String userName=ApplicationInfo.nbsApi.getUserName();
		KJTextFileKot txtFile=(KJTextFileKot)((TextDocument)(ApplicationInfo.doc)).getITextFile();
		OnlineResource res=txtFile.getOnlineResource();
		OnlineResourceItem item=new OnlineResourceItem();
		item.id=vol.volumeallindex;
		item.innerFilePath=selFile.innerFilePath;
		item.title=selFile.title;
		item.nodeLevel=selFile.nodeLevel;
		item.index=position;
		item.setCache(content.getBytes());
		// For example, volumeallindex "42" gives key "key42".
		item.key="key"+vol.volumeallindex;	
		
		// The single-file check is one-based: position 0 checks file 1. The item is saved only
		// when that file is absent, but the callback is notified either way.
		boolean isFileSigExist=KOCFileUtil.isSingleKocExist(ApplicationInfo.appContext, userName, res.name, item.index+1);
		if(!isFileSigExist){
			ThridPartyStaticManger.firstItemSave(item,res.name,res.id);
		}
		inCallback.onFinished(null);
	}
	
	/**
	 * Keeps the first chapter's indexes, with cntindex and beginchapter, as the current
	 * WoReaderDBModel. The detail needs at least one list entry holding at least one chapter.
	 */
	private void createBookInfo(BookDetailModel backRt){
		List<ChapterLstModel> modeList=backRt.getChapterLst();
		// Parsing to long and back normalises the index: "007" becomes "7".
		long chapterallIndex=Long.parseLong(modeList.get(0).getCharpterinfo().get(0).getChapterallindex());
		String cntindex=backRt.getCntindex();
		String chapterallindex=chapterallIndex+"";
		String volumeallindex=modeList.get(0).getCharpterinfo().get(0).getVolumeallindex()+"";	
		long chapterseno=modeList.get(0).getCharpterinfo().get(0).getChapterseno();
		int beginchapter=backRt.getBeginchapter();		
		WoReaderDBModel dbModel=new WoReaderDBModel(cntindex,chapterallindex,volumeallindex,Long.valueOf(chapterseno),beginchapter);
		ThridPartyStaticManger.setWoReaderDBModel(dbModel);
	}	
	
	/**
	 * 获取缓存数据
	 */
	@SuppressLint("NewApi")
	public byte[] getWoBufferContent(int position,String woId,String cwoid,INBSApiCallback inCallback){
		Activity cont=ApplicationInfo.torsazaApp;
		ThridPartyBookVolumeSet woBooklist=ThridPartyStaticManger.GetWoBookVolums(woId);
		NBSBookVolumeSet bookList=woBooklist!=null?woBooklist.getBookVolumList():null;
		
		if(bookList!=null){
			// position must be a valid index into the cached volume set.
			NBSBookVolume vol=bookList.get(position);
			BookContent bookContent=RuqestUtlisWoReader.GetSynBookContent(vol.cntindex, vol.chapterallindex, vol.volumeallindex, vol.chapterseno+"", cwoid);
			if(bookContent!=null){
				String code=bookContent.getCode();
				String innercode=bookContent.getInnercode();
				if(code.equals("9999")&&innercode.equals("1004")){
					if(!ThridPartyStaticManger.is_WoWebWapBack()){						
						// Sets the fail flag before opening the page. forres true uses plain
						// startActivity, and iscache false registers a WoReaderBorderCast with
						// inCallback. Execution then falls through to the final null.
						ThridPartyStaticManger.setWoFailFlag(true);
						goWapPage(cont,inCallback,vol,1,true,false);
					}else{
						ThridPartyStaticManger.set_WoWebWapBack(false);
						ThridPartyStaticManger.setWoFailFlag(true);
						return null;
					}
				}else if(code.equals("9999")&&innercode.equals("1008")){
					if(!ThridPartyStaticManger.is_WoWebWapBack()){						
						ThridPartyStaticManger.setWoFailFlag(true);
						goWapPage(cont,inCallback,vol,0,true,false);
					}else{
						ThridPartyStaticManger.set_WoWebWapBack(false);
						ThridPartyStaticManger.setWoFailFlag(true);
						return null;
					}
				}else{
					ThridPartyStaticManger.set_WoWebWapBack(false);
					// Bytes use the platform default charset.
					return ThridPartyHelper.RegexContent(bookContent.getMessage()).getBytes();
				}
			}
		}
		return null;
	}

	/**
	 * 下载第一章
	 */
	public void downWoReaderFirstBook(int position,final NBSBookInfo bookInfo,NBSBookVolume _firstvolume,final NBSApiCallback downFinishCallBack){
		// Works on the parameter, which shadows the field of the same name.
		if(_firstvolume!=null){
			String chapterallIndex=_firstvolume.chapterallindex;
			String volumeallIndex=_firstvolume.volumeallindex;
			String chapterseno=_firstvolume.chapterseno+"";
			// The item comes from the inherited getReaderResItem for this position.
			final OnlineResourceItem item=getReaderResItem(position,_firstvolume);
			IRequestCallBack requestCallBack=new IRequestCallBack(){
				public void getResult(Object result) {
					BookContent bookContent=(BookContent)result;
					if(bookContent!=null){
						String content=ThridPartyHelper.RegexContent(bookContent.getMessage());
				    	byte[] contents=content.getBytes();
				    	item.setCache(contents);//直接载入缓存
						// Keyed by the item's own id, e.g. "key" plus id.
						item.key="key"+item.id;		
						ThridPartyStaticManger.firstItemSave(item,bookInfo.name,bookInfo.id);
						if(downFinishCallBack!=null)
							downFinishCallBack.onFinished(bookContent);
						
					}else{
						if(downFinishCallBack!=null)
							downFinishCallBack.onFinished(null);
					}
				}
			};
			// bookInfo.woid goes where other requests pass a volume's cntindex. getVols sets each
			// volume's cntindex from the woid it receives, and doBookDetailedInfo passes
			// bookInfo.woid, so the values match there.
			RuqestUtlisWoReader.GetBookContent(bookInfo.woid,chapterallIndex,volumeallIndex,chapterseno,bookInfo.cwoid,requestCallBack);
		}
	}
	
	/**
	 * 获取书架书籍的目录
	 */
	public void shelfReaderBookList(final BookNetMark bookmark,NBSApiCallback callback){
		// A cached catalogue answers with the bookmark itself; otherwise the details are fetched.
		if(getBookVolums(bookmark.woid)){
			if(callback!=null){
				callback.onFinished(bookmark);
			}
		}else{
			GetWoReaderDetailed(bookmark,callback);
		}
	}
	
	/**
	 * 获取沃阅读详细数据
	 */
	public void GetWoReaderDetailed(final BookNetMark bookmark,final NBSApiCallback executeCallBack){
		RuqestUtlisWoReader.GetBookInfo(bookmark.woid, bookmark.cwoid, new IRequestCallBack(){
			@SuppressLint("NewApi")
			public void getResult(Object result) {
				BookDetailModel detailM=(BookDetailModel)result;
				if(detailM!=null){
					int chapternum=detailM.getChapternum();
					String userName=ApplicationInfo.nbsApi.getUserName();
					StorageService.instance().setBookMaxNum(userName,bookmark.book_identity, chapternum);
					List<ChapterLstModel> modeList=detailM.getChapterLst();
					// With an empty chapter list the callback gets null, although the
					// maximum chapter count is already stored.
					if(modeList!=null&&modeList.size()>0){
						getVols(modeList,bookmark.woid,chapternum,bookmark.book_identity+"",detailM.getBeginchapter());
						bookmark.vct=chapternum+"";
						if(executeCallBack!=null){
							executeCallBack.onFinished(bookmark);
						}
					}else if(executeCallBack!=null){
						executeCallBack.onFinished(null);
					}
				}else{
					if(executeCallBack!=null){
						executeCallBack.onFinished(null);
					}
				}
			}
		});
	}
	
	/**
	 * 是否已经缓存了目录
	 */
	@SuppressLint("NewApi")
	public boolean getBookVolums(String woId){
		ThridPartyBookVolumeSet woBooklist=ThridPartyStaticManger.GetWoBookVolums(woId);
		if(woBooklist==null){	
			ThridPartyBookVolumeSet woBooklist2=StorageService.instance().GetBooklistJson(woId);
			if(woBooklist2!=null){
				int _num=woBooklist2.getNum();
				ThridPartyBookVolumeSet thridparty=new ThridPartyBookVolumeSet();				
				thridparty.SetBookVolumLists(woBooklist2.getBookVolumList());
				thridparty.setNum(_num);
				ThridPartyStaticManger.SetWoBookVolums(thridparty);
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * 获取目录
	 */
	private void getVols(List<ChapterLstModel> modeList,String cntindex,int chapternum,String book_identity,int beginchapter){
		// Reads only the first ChapterLstModel entry, so chapters under later entries never reach
		// the catalogue.
		NBSBookVolumeSet _bookList=new NBSBookVolumeSet();
		ChapterLstModel innerModel=modeList.get(0);
		if(innerModel!=null){
			List<CharpterInfoModel> volmodeLst=innerModel.getCharpterinfo();
			for(int i=0;i<volmodeLst.size();i++){
				CharpterInfoModel volModel=volmodeLst.get(i);
				NBSBookVolume _vol=new NBSBookVolume();
				_vol.name=volModel.getChaptertitle();//章节标题
				_vol.id=volModel.getChapterid();//章节ID
				int serNum=volModel.getChapterseno();//章节序列号
				_vol.index=i;
				_vol.chapterallindex=volModel.getChapterallindex();
				_vol.volumeallindex=volModel.getVolumeallindex();
				_vol.cntindex=cntindex;
				_vol.chapterseno=serNum;
				// A chapter whose sequence number is at or below beginchapter gets type 1, any
				// later one type 2. With beginchapter 10, chapter 10 gets 1 and chapter 11 gets 2.
				_vol.purchaseType=(serNum<=beginchapter)?1:2;
				_vol.iscp=0;
				_bookList.add(_vol);
			}
			// Needs at least one chapter, since get(0) reads the built set.
			_firstvolume=_bookList.get(0);
			String bookListStr=_gson.toJson(_bookList);
			
			ThridPartyBookVolumeSet thridparty=new ThridPartyBookVolumeSet();				
			thridparty.SetBookVolumLists(_bookList);
			thridparty.setNum(chapternum);
			ThridPartyStaticManger.SetWoBookVolums(thridparty);
			
			// Saved as JSON through the inherited _gson, together with the total chapter count.
			StorageService.instance().InsertWoReaderColumBookList(cntindex,bookListStr, book_identity, true, chapternum);
		}
		
	}
	
	/**
	 * 获取沃阅读内容 
	 */
	public void getWoContent(final TextDocument txtDoc,final OnlineResource res,final OnlineResourceItem Chapter,final boolean next,final AndroidKJViewer viewer,final ProgressDialog progressDlg){
		// Finds the chapter's volume by Chapter.index in the in-memory catalogue, which must
		// already be loaded for res.woid.
		ThridPartyBookVolumeSet woBooklist=ThridPartyStaticManger.GetWoBookVolums(res.woid);
		NBSBookVolumeSet srcVstUrls=woBooklist.getBookVolumList();
		final NBSBookVolume volume=srcVstUrls.get(Chapter.index);
		if(volume!=null){
			// Handed to goWapPage. When it fires it opens the next or previous inner file, unless
			// isGoback is set, in which case it only clears that flag.
			final INBSApiCallback paymentComplete=new NBSApiCallback(){
				public void onFinished(Object result){
					if(!ThridPartyStaticManger.isGoback){
						openPage(txtDoc, next);
					}else{
						ThridPartyStaticManger.isGoback=false;
					}
				} 
			};

			RuqestUtlisWoReader.GetBookContent(volume.cntindex, volume.chapterallindex, volume.volumeallindex, volume.chapterseno+"", res.cwoid, new IRequestCallBack(){
				public void getResult(Object result) {
					BookContent bookContent=(BookContent)result;
					// The dialog is dismissed before any result handling, a null result included.
					if(progressDlg!=null){
						progressDlg.dismiss();
					}
					if(bookContent!=null){						
						doBackRelust(txtDoc,res,Chapter,next,viewer,paymentComplete,bookContent,volume);
					}else{
						Toast.makeText(viewer.getActivity(), "获取内容超时", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Handles the GetWoContent result with the same code pairs as the other content paths. On
	 * either web-page pair with the back flag clear, it opens WoWebWap for result. If read-aloud
	 * is on, it also speaks the reading_stop_next_charge string with a ReadingStopReason.
	 */
	private void doBackRelust(TextDocument txtDoc,OnlineResource res,OnlineResourceItem Chapter,boolean next,AndroidKJViewer viewer,INBSApiCallback paymentComplete,BookContent bookContent,NBSBookVolume volume){
		String code=bookContent.getCode();
		String innercode=bookContent.getInnercode();
		if(code.equals("9999")&&innercode.equals("1004")){
			if(!ThridPartyStaticManger.is_WoWebWapBack()){
				goWapPage(viewer.getActivity(), paymentComplete, volume,1,false,false);
				if(viewer.mReadingHelper!=null){
					if(viewer.mReadingHelper.getIsOpenSpeaking()){
						ReadingStopReason reason=new ReadingStopReason(1);
						String words=viewer.getActivity().getResources().getString(R.string.reading_stop_next_charge);
						viewer.mReadingHelper.startSpeaking(words, reason);
					}
				}
			}else{
				ThridPartyStaticManger.set_WoWebWapBack(false);
			}
		}else if(code.equals("9999")&&innercode.equals("1008")){
			if(!ThridPartyStaticManger.is_WoWebWapBack()){
				goWapPage(viewer.getActivity(), paymentComplete, volume,0,false,false);
				if(viewer.mReadingHelper!=null){
					if(viewer.mReadingHelper.getIsOpenSpeaking()){
						ReadingStopReason reason=new ReadingStopReason(1);
						String words=viewer.getActivity().getResources().getString(R.string.reading_stop_next_charge);
						viewer.mReadingHelper.startSpeaking(words, reason);
					}
				}
			}else{
				ThridPartyStaticManger.set_WoWebWapBack(false);
			}
		}else{
			// On success the chapter is cached and the page opens at once, with no wait for
			// paymentComplete.
			ThridPartyStaticManger.set_WoWebWapBack(false);
			loadReaderContent(res,Chapter,bookContent);
			openPage(txtDoc, next);
		}
	}
	
	/**
	 * Puts the flag and the volume's four indexes on the WoWebWap intent. When iscache is false, a
	 * WoReaderBorderCast is created with cont and the callback.
	 */
	private void goWapPage(Context cont,final INBSApiCallback paymentComplete,NBSBookVolume volume,int flag,boolean forres,boolean iscache){
		Intent intent=new Intent(cont, WoWebWap.class);
		intent.putExtra("flag", flag);
		intent.putExtra("cntindex", volume.cntindex);
		intent.putExtra("chapterallindex", volume.chapterallindex);
		intent.putExtra("volumeallindex", volume.volumeallindex);
		intent.putExtra("chapterseno", volume.chapterseno+"");
		if(!iscache){
			new WoReaderBorderCast(cont, paymentComplete);
		}
		// forres false casts cont to Activity and uses request code 7 for flag 1, 6 for any other
		// flag. forres true uses plain startActivity.
		if(!forres)
			 ((Activity)cont).startActivityForResult(intent, (flag==1)?7:6);
		else
			cont.startActivity(intent);		
	}
	
	/**
	 * Cleans the text, sets it as the chapter's cache under key "key" plus the chapter id, and
	 * saves it under the resource's name and id.
	 */
	private void loadReaderContent(OnlineResource res,OnlineResourceItem Chapter,BookContent bookContent){
		String content=ThridPartyHelper.RegexContent(bookContent.getMessage());		
		byte[] contentB=content.getBytes();
		Chapter.setCache(contentB);
		Chapter.key="key"+Chapter.id;
		
		ThridPartyStaticManger.firstItemSave(Chapter,res.name,res.id);
	}
	
	/**
	 * next true opens the following inner file, false the previous one.
	 */
	private void openPage(TextDocument txtDoc,boolean next){
		if(next){
			txtDoc.openNextInnerFile();
		}else{
			txtDoc.openPrevInnerFile();
		}
	}

}
