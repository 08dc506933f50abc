/*
 * Shows a code-redemption box and a list of event entries fetched from the server. initContentView
 * inflates the layout, binds the views and requests the event list. When a non-empty list arrives,
 * the placeholder is hidden and the list is shown through MyAdapter, which reads the shared mInfos
 * field. Submitting sends the typed code and toasts the server's message or a failure text.
 * Tapping an entry opens the welfare URL built from its go-URL in the book store activity.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.util.ArrayList;

public class WelfareCenterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText codeEdit;
	private Button submitBtn;
	MyAdapter adapter;
	private ArrayList<AdvertInfo> mInfos;
	private ListView listView;
	private Context mContext;

	private LinearLayout defaultLayout;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		mContext = this;
		setTitle("福利中心");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.activity_welfare_center, null);
		setContentView(view);
		initUI(view);
		getEventInfo();
	}

	private void initUI(View v) {
		codeEdit = (EditText) v.findViewById(R.id.welfare_edit);
		submitBtn = (Button) v.findViewById(R.id.welfare_submit);

		defaultLayout = (LinearLayout) v.findViewById(R.id.default_layout);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		submitBtn.setOnClickListener(this);
	}

	private void subMitlottery() {
		// The network is checked before the code is read, and an empty code returns without any
		// message.
		if (!getNetworkIsAvailable()) {
			ToastHelper.show(mContext, "网络未连接");
			return;
		}
		String code = codeEdit.getText().toString();
		if (StringUtil.isEmpty(code)) {
			return;
		}

		NBSApiCallback callback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				super.onFinished(result);
				// Only String results are shown; results of any other type are silently ignored.
				if (result instanceof String) {
					String value = (String) result;
					ToastHelper.show(mContext, value);
				}
			}

			@Override
			public void onFailed(NBSError e) {
				super.onFailed(e);
				// The failure toast adds errMsg after the fixed prefix when the error and its
				// message are present.
				if (e != null && e.errMsg != null) {
					ToastHelper.show(mContext, "兑换失败" + e.errMsg);
				} else {
					ToastHelper.show(mContext, "兑换失败");
				}
			}
		};
		ApplicationInfo.nbsApi.subMitlottery(mContext, code, callback, null);
	}

	private void getEventInfo() {
		NBSApiCallback callback = new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				super.onFinished(result);
				// This local variable shadows the field. The field is replaced only when the list
				// is non-empty, so a null or empty result keeps the default layout visible.
				ArrayList<AdvertInfo> mInfos = (ArrayList<AdvertInfo>) result;
				if (ValueUtil.isListNotEmpty(mInfos)) {
					defaultLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					WelfareCenterActivity.this.mInfos = mInfos;
					setAdapter();
				}
			}

			@Override
			public void onFailed(NBSError e) {
				super.onFailed(e);
			}
		};

		ApplicationInfo.nbsApi.getEventInfo(mContext, callback);
	}

	private void setAdapter() {
		// The first call creates and attaches the adapter. Later calls only notify it, because it
		// reads mInfos directly.
		if (adapter == null) {
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.welfare_submit) {
			subMitlottery();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after mInfos has been set, so position indexes the same list the adapter
		// draws from. Entries without a go-URL do nothing.
		AdvertInfo detail = mInfos.get(position);
		if (detail == null || detail.getVcGoUrl() == null) {
			return;
		}
		OnlineBookStoreActivity.open(this,
				ApplicationInfo.nbsApi.getWelfareUrl(mContext, detail.getVcGoUrl()), null, null,
				R.string.recent_page_book_store);
	}

	private boolean getNetworkIsAvailable() {
		return AndroidHardware.networkIsAvailable(mContext);
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// getCount reads the field on every call, so a replaced list shows after
			// notifyDataSetChanged.
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem always returns null; click handling reads mInfos directly instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given, and its holder is kept in the
			// tag so later calls skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_welfare_item, null);
				holder = new ViewHolder();
				holder.detail = (TextView) convertView.findViewById(R.id.welfare_txt);
				holder.img = (WebImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AdvertInfo info = mInfos.get(position);
			// Binding errors are printed and the row is still returned, so one bad entry does not
			// stop the list from drawing.
			try {
				holder.img.setImageUrl(info.vcImgUrl, 320);
				holder.detail.setText(info.vcFstTitle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView detail;
		WebImageView img;
	}

}
