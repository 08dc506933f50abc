/*
 * Builds the cloud shelf's offline screen: a logo, a title and a subtitle, plus a retry button, a
 * config button, an icon and a message. The host wires the two buttons through
 * setOnRetryClickListener and setOnConfigClickListener. On every layout pass, the icon, the
 * message and both buttons are pushed 15000 px down. An EntranceRunnable built on this page is
 * then posted with a 30 ms delay. playEntrance slides those four views back up in a staggered
 * animation.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 云书架离线时显示的界面。 支持重试和设置
 */
public class OfflineCloundShelfPage extends LinearLayout implements PageCallback {

	private Context mContext;
	private ImageView logoImage;
	private TextView titleText;
	private TextView subtitleText;
	private Button retryButton;
	private Button configButton;
	private ImageView iconImage;
	private TextView messageText;

	public OfflineCloundShelfPage(Context context) {
		super(context);
		initView(context);
	}

	public OfflineCloundShelfPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OfflineCloundShelfPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view, so the findViewById calls below resolve its
		// children.
		inflater.inflate(R.layout.page_cloud_offline, this, true);
		setOrientation(VERTICAL);

		logoImage = (ImageView) findViewById(R.id.img_cover);
		logoImage.setImageResource(R.drawable.ic_launcher);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.app_name);
		subtitleText = (TextView) findViewById(R.id.subtitle_text);
		subtitleText.setText(R.string.cloud_offline_guide_title);
		retryButton = (Button) findViewById(R.id.retry_connect_button);
		configButton = (Button) findViewById(R.id.config_ip_button);
		iconImage = (ImageView) findViewById(R.id.image_icon);
		messageText = (TextView) findViewById(R.id.offline_msg);
	}

	/**
	 * Each view gets its own translationY animator from this page's bottom edge to 0, lasting 300
	 * ms. The start delay is 100 ms times the view's position. With four views they start at 0,
	 * 100, 200 and 300 ms, so the whole set ends at 600 ms. All of them run in one AnimatorSet,
	 * with an EntranceAnimatorListener given the same views.
	 */
	private void animateIn(View... views) {
		List<Animator> alphaAnimators = new ArrayList<Animator>();

		for (int i = 0; i < views.length; i++) {
			View v = views[i];
			// getBottom() is read when the animation is built, so the start offset follows the
			// page's current position in its parent.
			ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", new float[] { getBottom(), 0.0F });
			anim.setStartDelay(100 * i);
			anim.setDuration(300L);
			alphaAnimators.add(anim);
		}
		AnimatorSet set = new AnimatorSet();
		set.addListener(new EntranceAnimatorListener(this, views));
		set.playTogether(alphaAnimators);
		set.start();
	}

	/**
	 * 15000 px is far beyond any screen height, which hides these views until the entrance
	 * animation brings them back to 0.
	 */
	public void moveOffscreen() {
		ViewHelper.setTranslationY(iconImage, 15000.0F);
		ViewHelper.setTranslationY(messageText, 15000.0F);
		ViewHelper.setTranslationY(retryButton, 15000.0F);
		ViewHelper.setTranslationY(configButton, 15000.0F);
	}

	public void playEntrance() {
		// Skips the animation if any bound view is null, for example when the inflated layout
		// lacks one of the ids.
		if (logoImage == null || titleText == null || subtitleText == null || retryButton == null || configButton == null
				|| iconImage == null || messageText == null) {
			return;
		}
		// The argument order sets the stagger: the config button moves first and the message text
		// last.
		animateIn(configButton, retryButton, iconImage, messageText);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every layout pass, not only the first, so each relayout hides the four views
		// again before the delayed entrance is posted.
		moveOffscreen();
		postDelayed(new EntranceRunnable(this), 30L);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onPause() {

	}

	/**
	 * configButton is bound in every constructor, so this can be called right after construction.
	 */
	public void setOnConfigClickListener(OnClickListener config) {
		configButton.setOnClickListener(config);
	}

	public void setOnRetryClickListener(OnClickListener config) {
		retryButton.setOnClickListener(config);
	}

	@Override
	public void onPageSelected() {
	}

}
