/*
 * Shows the download center: it builds a download page and a hidden plugin page, sets the title,
 * and adds a pop-up menu whose two items resume or pause every download through the shared
 * DownloadService.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.data.file.BookFileItem;
import com.torsaza.framework.os.android.net.download.DownloadService;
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
	 * Only the resume-all and pause-all ids act; any other id does nothing.
	 */
	void onMenuItem(int itemId, BookFileItem bookFileItem) {

		switch (itemId) {

		case R.string.tm_resumeAll: // 全部开始
			resumeDownloads();
			break;
		case R.string.tm_pauseAll: // 全部暂停
			pauseDownloads();
			break;
		default:
			break;
		}
	}

	private void pauseDownloads() {
		DownloadService.instance().pauseAll();
	}

	private void resumeDownloads() {
		DownloadService.instance().resumeAll();
	}

	@Override
	public void resetBody() {
		// The menu sits in action bar slot 0, and the same id array is handed to both setItems and
		// MenuItemListener, so the two must stay in step.
		ActionBarPopMenuImage popMenu = setActionBarImage(0, R.drawable.ic_ab_dots);
		popMenu.setDropdownListScaleWidth(2.6f);
		int menuIds[] = new int[] { R.string.tm_resumeAll, R.string.tm_pauseAll };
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
