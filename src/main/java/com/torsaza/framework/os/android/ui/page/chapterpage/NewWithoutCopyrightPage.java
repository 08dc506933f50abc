package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;

public class NewWithoutCopyrightPage extends NewChapterPage  implements AdapterView.OnItemClickListener {

	private ProgressDialog progressDlg;
	
	public NewWithoutCopyrightPage(Context context) {
		super(context);
		mBookType = 2;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(JSCatch.isJustClick()){
			return;
		}
		// With a header, list position 1 is volList index 0; a click on the header stays 0.
		if(listView.getRefreshableView().getHeaderViewsCount()>0&&position>0){
			position--;
		}
		NBSBookVolume sel = volList.get(position);
		
		TextDocument txtDoc = (TextDocument)ApplicationInfo.doc;
		if(txtDoc == null)
			return;
		
		KJTextFileKot txtFile = (KJTextFileKot)txtDoc.getITextFile();
		OnlineResource resource = txtFile.getOnlineResource();
		boolean canOfflineRead = KOCFileUtil.canOfflineRead(mContext,userId, resource.name,resource.id,sel.index);

		selFile = new InnerFileInfo(sel.name,Integer.toString(sel.index),(short)0,true);
		
		// Ignores the result: success or failure of the request both close the page.
		NBSApiCallback inCallback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				if( progressDlg != null ){
					if( progressDlg.isShowing() )
						progressDlg.dismiss();
					progressDlg = null;
				}			
				chapterListener.onFinish();
			}
		};
		
		if (canOfflineRead) {
			inCallback.onFinished(null);
		} else {
			if(!AndroidHardware.networkIsAvailable(mContext)) {
				ApplicationInfo.youNeedToOpenNet(mContext);
				return ;
			}
			// resource.id has to parse as a long, or Long.parseLong throws before any request.
			BookNetMark mark = StorageService.instance().getBookNetMark(userId, Long.parseLong(resource.id));
			// For example, a downCount of 10 allows indexes 0 to 9; index 10 returns without a
			// message or a request.
			if(mark == null || sel.index >= mark.downCount){
				return;
			}
			CharSequence msg = mContext.getText(R.string.please_wait);
			progressDlg = ProgressDialog.show( mContext, null, msg);
			// clear dim and blur behind the dialog
			progressDlg.getWindow().clearFlags(6);
			progressDlg.setCancelable(true);
			
			NBSBookInfo bookInfo = mark.creatNBSBookInfo();
			ChargeCenter chargeCenter = new ChargeCenter(mContext);
			// Asks for a batch of exactly one chapter, starting at the clicked index.
			chargeCenter.batchWithoutCopyrightChapter(bookInfo,1,sel.index,true,inCallback);
		}		
	}	
}
