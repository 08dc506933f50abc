/*
 * Builds a book search panel by inflating one of two layouts chosen by screen width, then wiring
 * the search field, two check boxes and the back view to helper listener classes. The focus
 * runnable is posted 200 ms after construction. startSkySearch asks the store API for recommended
 * books through a callback that holds this page, and bindBookItem fills one tile with a book's
 * cover, title and click listener. openSearch builds either a search URL or the home URL and opens
 * the store activity. The context field is set in initView, which both constructors call, so every
 * other method can rely on it.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.book.BookInfo;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.os.android.util.StringUtil;

import java.net.URLEncoder;

/**
 * 查找控件
 */
public class SearchBookPage extends LinearLayout{
	/**
	 * Found in initView; setOnBackListener is the only place it gets a listener.
	 */
	private View backView;
	EditText searchInput;
	CheckBox firstCheckBox;
	CheckBox secondCheckBox;
	/**
	 * Intrinsic pixel width of a drawable resource, measured once in initView.
	 */
	int iconWidth;
	Context context;
	/** 为 false 时不向书城传入地址 */
	boolean needEncode = false;
	private Handler handler = new Handler();
	
	public SearchBookPage(Context context) {
		this(context, null);
	}
	
	public SearchBookPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	final void startSkySearch() {
		// The callback holds this page, so it has a way back to the page when the recommendation
		// request completes.
		SkySearchCallback callback = new SkySearchCallback(this);
		ApplicationInfo.nbsApi.recommendBook(context, 0, callback, null);
	}
	
	final void bindBookItem(int viewId, BookInfo book){
		// viewId must name a container in the inflated layout that holds both the image child and
		// the text child looked up below.
		View linear = findViewById(viewId);
		
		linear.setOnClickListener(new BookClickListener(this, book));
		WebImageView imageView = (WebImageView)linear.findViewById(2131492928);
		// The cover is requested only when imageUrl is non-empty; otherwise the tile keeps the
		// image it already shows.
		if (!StringUtil.isEmpty(book.imageUrl))
			imageView.setImageUrl(book.imageUrl, 320);
		TextView textView = (TextView)linear.findViewById(2131493024);
		textView.setText(book.title);
	}
	
	/**
	 * Only when needEncode is set is the input turned into a store URL; otherwise the store opens
	 * at its home page.
	 */
	final void openSearch(String url) {
		if (needEncode)
			url = ApplicationInfo.nbsApi.getBookSeachURL(getContext(), URLEncoder.encode(url));
		else
			url = ApplicationInfo.nbsApi.getHomeUrl(getContext());
		
		// The page's context is cast to Activity, so the page must be built with an Activity
		// context or this call fails with ClassCastException.
		OnlineBookStoreActivity.open((Activity)getContext(),
		    url, null, null, 2131296312);
	}
			
	protected void initView(Context context, AttributeSet attrs){
		this.context = context;
		
		int layout = 2130903219;
		// The threshold is 640 pixels: a 600-pixel-wide screen keeps the first layout, and a
		// 720-pixel one gets the second.
		if (context.getResources().getDisplayMetrics().widthPixels >= 640)
			layout = 2130903220;
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// The layout is attached to this view, so findViewById on the page can reach its children
		// from here on.
		layoutInflater.inflate(layout, this, true);
		
		setOrientation(LinearLayout.VERTICAL);
		
		backView = findViewById(2131493567);
		searchInput = (EditText)findViewById(2131493568);
		iconWidth = getResources().getDrawable(2130837699).getIntrinsicWidth();
		searchInput.setOnTouchListener(new SearchTouchListener(this));
		
		firstCheckBox = (CheckBox)findViewById(2131493569);
		secondCheckBox = (CheckBox)findViewById(2131493570);
		this.firstCheckBox.setOnClickListener(new FirstCheckListener(this));
		this.secondCheckBox.setOnClickListener(new SecondCheckListener(this));
		
		// The handler was created on the constructing thread, so the runnable runs on that
		// thread's looper after 200 ms.
		handler.postDelayed(new DelayedFocusRunnable(this), 200);
	}

	@Override
	protected final void onDetachedFromWindow() {
	    // Marked final, so subclasses cannot change detach handling; it only delegates to the
	    // superclass.
	    super.onDetachedFromWindow();
    }
	
	public void setOnBackListener(View.OnClickListener listener){
		// Callers need a constructed page, because backView is only found in initView; a new
		// listener replaces the previous one.
		backView.setOnClickListener(listener);
	}
	
}
