/*
 * Builds a book search screen with three sources of queries: live suggestions, a hot-search tag
 * panel, and a recent-search history. Typing requests suggestions from ApplicationInfo.nbsApi and
 * swaps the main layout for a suggestion list. Hot words come from GetHotSearch and are laid out
 * as tags in rows that wrap. History is stored in the "Search" preferences under "searchKey" as a
 * Base64 string of a Java-serialized list. Submitting a query puts it at the front of lssum,
 * removes duplicates, saves it and reloads the history. Every search path opens
 * WebBookListActivity only when the network is available and the user is logged in.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.WordModel;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.UtilsStyle;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPageActivity extends BaseActivity {
	private EditText autotext;
	private TextView tv_clear;
	private ImageView img_search;
	private LinearLayout ll_common_panl;
	private ListView lv_search_histroy;
	LayoutInflater inflater;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * In-memory history, newest first. GetHotHistory replaces it with the stored list or that
	 * list's first five entries, so a new query joins at most five older ones before saving. The
	 * store can therefore hold six entries while only five are shown.
	 */
	List<String> lssum = new ArrayList<String>();

	private static final String PREFERENCE_NAME = "Search";
	private GridView gridView;

	/**
	 * Latest suggestion list. It stays null until the first suggestion result arrives, and
	 * suggestion clicks index into it.
	 */
	List<String> mSearchList;

	private ListView mSearchListView;

	private RelativeLayout mSearchLayout;

	private LinearLayout mMainLayout;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		setTitle(R.string.tip_title);
		UtilsStyle.setStatusBarColor(this, R.color.backgroup);
		findViewById(R.id.titlebar).setVisibility(View.GONE);
		mDivider.setVisibility(View.GONE);
		// Called only after the title bar and divider are hidden, because setView replaces the
		// content view and starts the data loads.
		setView();
	}

	private void setView() {
		inflater = LayoutInflater.from(this);
		// Inflated with no parent; it becomes the activity content only at the end of setView,
		// once every listener is wired.
		View view = inflater.inflate(R.layout.serach_page_layout, null);
		autotext = (EditText) view.findViewById(R.id.autotext);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		img_search = (ImageView) view.findViewById(R.id.img_search);
		ll_common_panl = (LinearLayout) view.findViewById(R.id.ll_common_panl);
		lv_search_histroy = (ListView) view.findViewById(R.id.lv_search_histroy);
		autotext.addTextChangedListener(watcher);
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// editor.clear() removes every key in the "Search" preferences, not only
				// "searchKey". GetHotHistory then reads null and installs an empty adapter.
				SharedPreferences sp = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				GetHotHistory();
				tv_clear.setText("暂无记录");
			}
		});

		mSearchListView = view.findViewById(R.id.search_list);
		mSearchLayout = view.findViewById(R.id.search_layout);
		mMainLayout = view.findViewById(R.id.layout);

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps made before any suggestion result has arrived.
				if (mSearchList == null) return;

				if (!AndroidHardware.networkIsAvailable(SearchPageActivity.this)) {
					ApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
				} else if (!ApplicationInfo.logined(SearchPageActivity.this)) {
				} else {
					// The position is checked against mSearchList, not the adapter, before it is
					// read.
					if (position < mSearchList.size()) {
						String key = mSearchList.get(position);
						String url = ApplicationInfo.nbsApi.getBookSeachURL(SearchPageActivity.this, key);
						WebBookListActivity.open(SearchPageActivity.this, url, null, null, R.string.recent_page_book_store);
						// Clears the suggestions and shows the main layout again, so the screen
						// shows history when the user comes back.
						hideSearchList();
					}
				}
			}
		});


		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable et = autotext.getText();
				if (et == null || et.length() == 0) {
					Toast.makeText(SearchPageActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				} else {
					// The query is saved before the network and login checks, so it enters history
					// even when no result page opens.
					lssum.add(0, et + "");
					// For example, [b, a, b] becomes [b, a], so a repeated query ends up at the
					// front only once.
					List Removelssum = removeDuplicateWithOrder(lssum);
					putStringList(SearchPageActivity.this, "searchKey", Removelssum);
					GetHotHistory();
					if (!AndroidHardware.networkIsAvailable(SearchPageActivity.this)) {
						ApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
					} else if (!ApplicationInfo.logined(SearchPageActivity.this)) {
					} else {
						String url = ApplicationInfo.nbsApi.getBookSeachURL(SearchPageActivity.this, et + "");
						WebBookListActivity.open(SearchPageActivity.this, url, null, null, R.string.recent_page_book_store);
					}
				}
			}
		});

		lv_search_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.text_show);
				// Reads the tag that HistoryAdapter.getView set to the entry's full text.
				String str = tv.getTag() + "";
				if (!AndroidHardware.networkIsAvailable(SearchPageActivity.this)) {
					ApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
				} else if (!ApplicationInfo.logined(SearchPageActivity.this)) {
				} else {
					String url = ApplicationInfo.nbsApi.getBookSeachURL(SearchPageActivity.this, str);
					WebBookListActivity.open(SearchPageActivity.this, url, null, null, R.string.recent_page_book_store);
				}
			}
		});
		autotext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the same save-and-search steps as the search
					// icon.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					Editable et = autotext.getText();
					if (et == null || et.length() == 0) {
						Toast.makeText(SearchPageActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
					} else {
						lssum.add(0, et + "");
						List Removelssum = removeDuplicateWithOrder(lssum);
						putStringList(SearchPageActivity.this, "searchKey", Removelssum);
						GetHotHistory();
						if (!AndroidHardware.networkIsAvailable(SearchPageActivity.this)) {
							ApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
						} else if (!ApplicationInfo.logined(SearchPageActivity.this)) {
						} else {
							String url = ApplicationInfo.nbsApi.getBookSeachURL(SearchPageActivity.this, et + "");
							WebBookListActivity.open(SearchPageActivity.this, url, null, null, R.string.recent_page_book_store);
						}
					}
					return true;
				}
				return false;
			}
		});

		ImageButton tvBack = (ImageButton) view.findViewById(R.id.ibtn_back);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The view must be the content before GetData, whose callback adds rows to ll_common_panl.
		setContentView(view);
		GetData();
		GetHotHistory();
	}

	/**
	 * Rebuilds the history list from the store. A missing, empty or unreadable entry counts as no
	 * history and resets lssum to a new empty list. The arrayAdapter built here is not attached;
	 * the list shows HistoryAdapter.
	 */
	public void GetHotHistory() {
		List<String> history = getStringList(SearchPageActivity.this, "searchKey");
		if (history != null) {
			// For example, seven stored entries show only the first five, which are the newest.
			if (history.size() >= 5) {
				lssum = history.subList(0, 5);
			} else {
				lssum = history;
			}
			arrayAdapter = new ArrayAdapter<String>(SearchPageActivity.this, R.layout.auto_search_item_layout, lssum);
			HistoryAdapter apter = (new HistoryAdapter(lssum, this));
			lv_search_histroy.setAdapter(apter);
			// Sets the clear button's label for the case where entries exist; the else branch sets
			// the empty-state label.
			tv_clear.setText("清空历史记录");
		} else {
			lssum = new ArrayList<String>();
			HistoryAdapter apter = (new HistoryAdapter(new ArrayList<String>(), this));
			lv_search_histroy.setAdapter(apter);
			tv_clear.setText("暂无记录");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads history each time the activity becomes visible, such as when returning from the
		// result page.
		GetHotHistory();
	}

	//去除list中重复内容
	public static List removeDuplicateWithOrder(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Guards against text events that arrive before setView has assigned the field.
			if (autotext == null) return;
			// Trimmed, so input made only of spaces takes the hide branch instead of requesting
			// suggestions.
			String key = autotext.getText().toString().trim();
			if (key.length() > 0) {
				NBSApiCallback o = new NBSApiCallback() {
					@Override
					public void onFinished(final Object result) {
						try {
							// runOnUiThread posts the adapter and visibility changes to the main
							// thread, or runs them at once if the callback is already on it.
							SearchPageActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Unchecked cast: the callback result is taken as a list of
									// strings.
									List<String> list = (List<String>) result;

									mSearchList = list;

									ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SearchPageActivity.this, R.layout.search_list_item, list);

									mSearchListView.setAdapter(arrayAdapter);

									mSearchLayout.setVisibility(View.VISIBLE);

									mMainLayout.setVisibility(View.GONE);

								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};

				// Each non-empty edit starts a separate suggestion request.
				ApplicationInfo.nbsApi.getSearchList(SearchPageActivity.this, key, o);
			} else {
				// Already hides the suggestion layout and shows the main one; the next two lines
				// set the same visibility again.
				hideSearchList();
				mSearchLayout.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private void hideSearchList() {
		mSearchListView.setAdapter(null);
		mSearchLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps a reference to the given list rather than a copy, so it shows whatever lssum holds
	 * when it is built.
	 */
	class HistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public List<String> source;
		private Context context;

		public HistoryAdapter(List<String> source, Context context) {
			this.source = source;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return source.size();
		}

		@Override
		public Object getItem(int position) {
			return source.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView.
			convertView = inflater.inflate(R.layout.auto_search_item_layout, null);
			TextView tv = (TextView) convertView.findViewById(R.id.text_show);
			tv.setText(source.get(position));
			// The tag carries the entry text for the history click handler.
			tv.setTag(source.get(position));
			return convertView;

		}
	}

	/**
	 * Loads hot-search words. It returns at once when nbsApi is empty. The callback turns each
	 * JSON object into a WordModel and skips, with a logged error, any entry that is missing a key
	 * or has a non-integer oid. It then passes every entry it could parse to GetLinePanl.
	 */
	private void GetData() {
		if (ValueUtil.isEmpty(ApplicationInfo.nbsApi)) {
			return;
		}
		NBSApiCallback calback = new NBSApiCallback() {
			@Override
			public void onFinished(final Object result) {
				if (result != null) {
					JSONArray jsonResult = (JSONArray) result;
					List<WordModel> lsWords = new ArrayList<WordModel>();
					for (int i = 0; i < jsonResult.length(); i++) {
						try {
							WordModel model = new WordModel();
							JSONObject json = (JSONObject) jsonResult.get(i);
							Object oKw = json.get("kw");
							model.setKw(oKw + "");
							Object oCCu = json.get("ccu");
							model.setCcu(oCCu + "");
							Object oOId = json.get("oid");
							// The oid is parsed from its string form: 12 gives "12" gives 12,
							// while 12.5 gives "12.5", which throws, so that word is skipped.
							model.setOid(Integer.parseInt(oOId + ""));
							Object oPt = json.get("pt");
							model.setPt(oPt + "");
							lsWords.add(model);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}
					GetLinePanl(lsWords);
				}
			}
		};
		ApplicationInfo.nbsApi.GetHotSearch(this, calback, null);
	}

	/**
	 * Lays tags out left to right in horizontal rows. e holds the running width of the current
	 * row, and a tag that pushes e to wid or beyond starts a new row, with e reset to that tag's
	 * width. For example, at density 1 on a 360px screen, wid is 340 and 100px words take 110,
	 * then 230, then 350; the third word starts row two with e at 120.
	 */
	public void GetLinePanl(List<WordModel> getWords) {
		// Available width is the full display width minus 20dp.
		float wid = getWith() - dip2px(this, 20);
		LinearLayout line = null;
		float e = 0;
		for (int i = 0; i < getWords.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.search_gv_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_item);
			tv.setText(getWords.get(i).getKw());
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Measures the raw text width with the TextView's own paint before any layout pass,
			// giving pixels in the tag's font.
			float tagwid = getWordWith(getWords.get(i).getKw(), tv);
			if (e == 0 || i == 0) {
				// The first word adds 10dp of padding and each later word adds 20dp.
				tagwid += dip2px(this, 10);
			} else {
				tagwid += dip2px(this, 20);
			}
			e += tagwid;
			// start a new row when the current one would overflow the screen width
			if (e >= wid || e == 0 || i == 0) {
				line = new LinearLayout(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setLayoutParams(param);
				ll_common_panl.addView(line);
				// A tag that starts a row gets only a top margin; later tags in a row also get a
				// 10dp left margin.
				param1.setMargins(0, dip2px(this, 10), 0, 0);
				e = tagwid;
			} else {
				param1.setMargins(dip2px(this, 10), dip2px(this, 10), 0, 0);
			}
			v.setLayoutParams(param1);
			// line is never null here, because i == 0 always takes the new-row branch.
			line.addView(v);
			// The tag carries the keyword that the click listener passes to getBookSeachURL.
			v.setTag(getWords.get(i).getKw());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AndroidHardware.networkIsAvailable(SearchPageActivity.this)) {
						ApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
					} else if (!ApplicationInfo.logined(SearchPageActivity.this)) {
					} else {
						String url = ApplicationInfo.nbsApi.getBookSeachURL(SearchPageActivity.this, v.getTag() + "");
						WebBookListActivity.open(SearchPageActivity.this, url, null, null, R.string.recent_page_book_store);
					}
				}
			});
		}
	}

	/***
	 * 保存List
	 */
	public static boolean putStringList(Context context, String key, List<String> datalist) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		try {
			editor.putString(key, SceneList2String(datalist));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	/***
	 * 获取List
	 */
	@SuppressLint("NewApi")
	public static List<String> getStringList(Context context, String key) {
		List<String> datalist = null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		if (pref != null) {
			String result = pref.getString(key, "");
			if (StringUtil.isEmpty(result)) {
				return null;
			}
			try {
				datalist = String2SceneList(result);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalist;
		}
		return datalist;
	}


	/**
	 * Java-serializes the list to bytes, then encodes them with Base64.DEFAULT, which inserts line
	 * breaks; String2SceneList decodes them back.
	 */
	public static String SceneList2String(List<String> SceneList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(SceneList);
		String SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return SceneListString;
	}

	/**
	 * Reverses SceneList2String. The object read back is cast unchecked to a list of strings, and
	 * a stream that is not one throws.
	 */
	public static List<String> String2SceneList(String SceneListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
		byte[] mobileBytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mobileBytes);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		List<String> SceneList = (List<String>) objectInputStream.readObject();
		objectInputStream.close();
		return SceneList;
	}

	/**
	 * Converts pixels to dp and rounds to nearest: 30px at density 2 gives 15.
	 */
	public int Px2Dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Converts dp to pixels and rounds to nearest: 10dp at density 2.75 gives 27.5, then 28.
	 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public float getWordWith(String s, TextView tv) {
		float sum = tv.getPaint()
				.measureText(s);
		return sum;
	}

	public float getWith() {
		// Width of the default display in pixels.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		return width;
	}

}
