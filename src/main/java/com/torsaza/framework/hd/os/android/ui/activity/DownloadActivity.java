package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.core.model.BookFileItem;
import com.torsaza.framework.hd.os.android.net.download.DownloadManager;
import com.torsaza.framework.hd.os.android.ui.page.DownloadPage;
import com.torsaza.framework.hd.os.android.ui.page.TPPluginPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

/**
 * 下载中心页面
 */
public class DownloadActivity extends BaseActivity {

	private DownloadPage downloadPage;
	private TPPluginPage pluginPage;

	/**
	 * Only resume and pause are handled; bookFileItem is not used, and other ids are ignored.
	 */
	private void onMenuItem(int itemId, BookFileItem bookFileItem) {

		switch (itemId) {

		case R.id.resume: // 全部开始
			resumeDownloads();
			break;
		case R.id.pause: // 全部暂停
			pauseDownloads();
			break;
		default:
			break;
		}
	}

	private void pauseDownloads() {
		DownloadManager.getInstance().pauseAll();
	}

	private void resumeDownloads() {
		DownloadManager.getInstance().resumeAll();
	}

	@Override
	public void resetBody() {
		// The dropdown width is scaled by 2.6 to fit the menu labels.
		ActionBarPopMenuImage popMenu = setActionBarImage(0, R.drawable.ic_ab_dots);
		popMenu.setDropdownListScaleWidth(2.6f);
		// The same array goes to the menu and its listener, so both see the same ids in the same
		// order.
		int menuIds[] = new int[] { R.id.resume, R.id.pause };
		popMenu.setItems(menuIds, new MenuItemListener(this, menuIds));
	}

	@Override
	protected void initViews(Bundle bundle) {
		super.initViews(bundle);
		downloadPage = new DownloadPage(this);
		pluginPage = new TPPluginPage(this);
		pluginPage.setVisibility(View.GONE);
		setContentView(downloadPage);
		setContentView(pluginPage);
		setTitle(R.string.main_download);
	}

}
