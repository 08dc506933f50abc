/*
 * Builds the reading-settings bar, which holds a speech-speed slider, one online and two local
 * voice radio buttons, four sleep-timer checkboxes and a quit button, and reports each choice to
 * an OnEventListener. Choosing a local voice whose file is missing first fetches a shared common
 * file and then the voice file. Download progress is posted through MyHandler to the voice's
 * indicator image. The sleep timer ticks once a second on a java.util.Timer, and each tick goes
 * through the same handler, which updates the checked box's countdown and quits reading when the
 * time runs out. Speed and voice are saved to and restored from the "reading" preferences.
 */
package com.torsaza.framework.os.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.FileUtils;
import com.torsaza.framework.os.android.util.IntentActionUtil;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.xUtilsHelper;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ReadingSetBar extends RelativeLayout implements View.OnClickListener, VoiceSpeedSeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Timer ticks use what = 1 and download reports use what = 2, so MyHandler tells them apart by
	 * what alone; the START/SUCCESS/FAILED values travel in arg1, where 1, 2 and 3 stay distinct
	 * even though some of them share numbers with the what codes.
	 */
	public static final int MSG_UPDATE_TIME = 0x01;
	public static final int MSG_UPDATE_DOWNLOAD_START = 0x01;
	public static final int MSG_UPDATE_DOWNLOAD_STATE = 0x02;
	public static final int MSG_UPDATE_DOWNLOAD_SUCCESS = 0x02;
	public static final int MSG_UPDATE_DOWNLOAD_FAILED = 0x03;

	/**
	 * Sleep-timer states: PREPARE means no countdown is running, START means ticking, and PASUSE
	 * means the Timer was cancelled but recLen is kept so the countdown can resume.
	 */
	public static final int TIMER_PREPARE = 0x00;
	public static final int TIMER_START = 0x01;
	public static final int TIMER_PASUSE = 0x02;

	private VoiceSpeedSeekBar seekbar;
	private CheckBox timer_15Cbtn;
	private CheckBox timer_30Cbtn;
	private CheckBox timer_60Cbtn;
	private CheckBox timer_90Cbtn;
	private RadioButton voice_onlineRbtn;
	private RadioButton voice_womanRbtn;
	private RadioButton voice_boyRbtn;
	private TextView quitTv;
	private RadioGroup voiceGroup;

	private ImageView womanProgressView;
	private ImageView boyProgressView;

	private AnimationDrawable animationDrawable;
	private Context mContext;
	private boolean isShow = false;
	/**
	 * Remembers which local voice was last in use, so useLocalVoice can return to it after an
	 * online failure; it starts as the woman voice.
	 */
	private int lastLocalVoiceID = R.id.rb_voice_woman;
	private OnEventListener eventListener;
	/**
	 * Id of the timer checkbox clicked last, or 0 after quitReading; onClick compares against it
	 * to decide between toggling the same timer and switching to another.
	 */
	private int lastTimerID;
	private Timer timer;
	private MyHandler mHandler;
	private MyTimerTask timerTask;
	private int timerStatus = TIMER_PREPARE;
	/**
	 * remainTime is the chosen total in seconds and recLen is the number of ticks counted so far;
	 * the countdown shows their difference.
	 */
	private int remainTime = 0;
	private int recLen = 0;


	public ReadingSetBar(Context context) {
		super(context);
		mContext = context;
		// The handler is bound to the thread that builds the view, so Timer ticks and download
		// callbacks posted to it update widgets on that thread.
		mHandler = new MyHandler(ReadingSetBar.this);
		initUI(context);
		refreshSetBar();
	}

	public ReadingSetBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = new MyHandler(ReadingSetBar.this);
		initUI(context);
		refreshSetBar();
	}

	public void setOnEventListener(OnEventListener listener) {
		this.eventListener = listener;
	}

	@SuppressLint("ResourceAsColor")
	private void refreshSetBar() {
		if (!ReadingHelper.checkLocalVoiceIsExist("xiaoyan")) {
			womanProgressView.setVisibility(View.VISIBLE);
		}
		if (!ReadingHelper.checkLocalVoiceIsExist("xiaochun")) {
			boyProgressView.setVisibility(View.VISIBLE);
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * Nothing happens before a timer has been started or after quitReading nulls it. Pausing
	 * cancels the Timer but keeps recLen. Resuming builds a new Timer for the same checkbox id, so
	 * the countdown continues from where it stopped.
	 */
	public void setPauseState(boolean isPause) {
		if (null != timer && TIMER_PREPARE != timerStatus) {
			if (isPause) {
				if (TIMER_PASUSE != timerStatus) {
					timer.cancel();
					timerStatus = TIMER_PASUSE;
				}
			} else {
				if (TIMER_START != timerStatus) {
					startTimer(timerTask.getId());
					timerStatus = TIMER_START;
				}
			}
		}
	}

	/**
	 * Inflates dlg_read_set into this layout and wires the listeners; refreshSetBar reads the
	 * progress views found here, so this must run first.
	 */
	protected void initUI(Context context) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.dlg_read_set, this, true);
		voiceGroup = (RadioGroup) findViewById(R.id.voice_group);
		voice_onlineRbtn = (RadioButton) findViewById(R.id.rb_voice_online);
		voice_womanRbtn = (RadioButton) findViewById(R.id.rb_voice_woman);
		voice_boyRbtn = (RadioButton) findViewById(R.id.rb_voice_boy);
		timer_15Cbtn = (CheckBox) findViewById(R.id.cb_timer_15);
		timer_30Cbtn = (CheckBox) findViewById(R.id.cb_timer_30);
		timer_60Cbtn = (CheckBox) findViewById(R.id.cb_timer_60);
		timer_90Cbtn = (CheckBox) findViewById(R.id.cb_timer_90);
		womanProgressView = (ImageView) findViewById(R.id.woman_progress);
		boyProgressView = (ImageView) findViewById(R.id.boy_progress);

		seekbar = (VoiceSpeedSeekBar) findViewById(R.id.read_speed_seekbar);
		seekbar.setChangeListener(this);
		quitTv = (TextView) findViewById(R.id.quit_reading);

		quitTv.setOnClickListener(this);
		voiceGroup.setOnCheckedChangeListener(ReadingSetBar.this);
		timer_15Cbtn.setOnClickListener(this);
		timer_30Cbtn.setOnClickListener(this);
		timer_60Cbtn.setOnClickListener(this);
		timer_90Cbtn.setOnClickListener(this);
	}

	/**
	 * Refreshes the download indicators before playing the given enter animation; isShow backs
	 * getShowStatus.
	 */
	public void show(int animation) {
		refreshSetBar();
		Animation an = AnimationUtils.loadAnimation(getContext(), animation);
		if (an != null) {
			startAnimation(an);
		}
		setVisibility(View.VISIBLE);
		isShow = true;
	}

	public void hide(int animation) {
		Animation an = AnimationUtils.loadAnimation(getContext(), animation);
		if (an != null) {
			startAnimation(an);
		}
		setVisibility(View.GONE);
		isShow = false;
	}

	/**
	 * 判断朗读设置条是否在显示
	 *
	 * @return 是否显示
	 */
	public boolean getShowStatus() {
		return isShow;
	}

	/**
	 * The local reading is paused before the dialog appears. isNoNet chooses between the
	 * no-network text, with a settings button, and the online-link-failed text, with a confirm
	 * button. The Activity cast requires mContext to be an Activity.
	 */
	public void showSetNetDlg(final boolean isNoNet, final boolean isNextChapter) {
		int content;
		int ok;
		int cancel;
		if (eventListener != null) {
			eventListener.onPauseLocalReading();
		}
		if (!isNoNet) {
			content = R.string.reading_dlg_online_link_faild;
			ok = R.string.reading_dlg_ensure;
			cancel = R.string.reading_dlg_cancel;
		} else {
			content = R.string.reading_dlg_online_nonet;
			ok = R.string.reading_dlg_set;
			cancel = R.string.reading_dlg_cancel;
		}
		// Records whether a button already decided the outcome, so the dismiss listener falls back
		// to a local voice only when no choice was made; the no-network confirm button leaves it
		// false, so after opening network settings the fallback can still run.
		final boolean[] choiceMade = new boolean[1];
		UIFactory.showConfirmDlg((Activity) this.mContext, R.string.tips_title, content, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choiceMade[0] = !isNoNet;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isNoNet) {
					mContext.startActivity(IntentActionUtil.getNetSetting());
				} else {
					useLocalVoice();
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choiceMade[0] = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isNoNet) {
					if (isNextChapter) {
						quitReading(R.id.quit_reading);
					} else {
						useLocalVoice();
					}
				} else {
					quitReading(R.id.quit_reading);
				}
			}
		}, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// When the dialog came from moving to the next chapter, dismissal only notifies
				// the listener instead of switching voices.
				if (isNextChapter) {
					if (eventListener != null) {
						eventListener.onDialogDimiss();
					}
				} else if (!choiceMade[0]) {
					useLocalVoice();
				}
			}
		});
	}

	/**
	 * Prefers the last local voice and falls back to the other one when its file is missing. For
	 * example, with lastLocalVoiceID on the woman button and no "xiaoyan" file, reading resumes
	 * with "xiaochun" and the boy button is checked. Checking a button also reaches
	 * onCheckedChanged while the group listener is attached.
	 */
	private void useLocalVoice() {
		if (eventListener != null) {
			if (lastLocalVoiceID == R.id.rb_voice_woman) {
				if (ReadingHelper.checkLocalVoiceIsExist("xiaoyan")) {
					eventListener.onResumeLocalReading("xiaoyan");
					voice_womanRbtn.setChecked(true);
				} else {
					eventListener.onResumeLocalReading("xiaochun");
					voice_boyRbtn.setChecked(true);
				}
			} else {
				if (ReadingHelper.checkLocalVoiceIsExist("xiaochun")) {
					eventListener.onResumeLocalReading("xiaochun");
					voice_boyRbtn.setChecked(true);
				} else {
					eventListener.onResumeLocalReading("xiaoyan");
					voice_womanRbtn.setChecked(true);
				}
			}
		}
	}

	/**
	 * Asks before downloading a voice off Wi-Fi; the size string chosen by name is formatted into
	 * the message. Without any network the confirm button only closes the dialog, and the second
	 * button always opens network settings.
	 */
	public void showDownDlg(String urlLocation, String name, int voiceId) {
		final String url = urlLocation;
		final String mName = name;
		final int mVoiceId = voiceId;
		String voiceVer;
		if (mName.equals("xiaoyan")) {
			voiceVer = "2.27";
		} else {
			voiceVer = "3";
		}
		String message = String.format(mContext.getResources().getString(R.string.reading_dlg_nowifi_message), voiceVer);
		final boolean netIsAvailable = AndroidHardware.networkIsAvailable(mContext);
		int btnOk;
		if (netIsAvailable) {
			btnOk = R.string.reading_dlg_goon;
		} else {
			message = String.format(mContext.getResources().getString(R.string.reading_dlg_nonet), voiceVer);
			btnOk = R.string.reading_dlg_ok;
		}

		UIFactory.showConfirmDlg((Activity) this.mContext, R.string.tips_title, message, btnOk, R.string.reading_dlg_set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (netIsAvailable) {
							downloadLocalFile(url, mName, mVoiceId);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						mContext.startActivity(IntentActionUtil.getNetSetting());
					}
				}
		);
	}

	/**
	 * The online choice is always stored with voice "xiaoyan"; offline stores "xiaochun" only when
	 * the boy button is checked, otherwise "xiaoyan".
	 */
	public void putSharePreference() {
		boolean isOnline = voice_onlineRbtn.isChecked();
		String voice = "xiaoyan";
		if (isOnline) {
			voice = "xiaoyan";
		} else {
			if (voice_boyRbtn.isChecked()) {
				voice = "xiaochun";
			}
		}
		SharedPreferenceUtils.inputSP(mContext, "reading", "read_online", Boolean.valueOf(isOnline));
		SharedPreferenceUtils.inputSP(mContext, "reading", "read_voice", voice);
		SharedPreferenceUtils.inputSP(mContext, "reading", "read_speed", seekbar.getProgress());
	}

	/**
	 * Restores the speed, checks the matching voice button and returns a voice code: 1 for online,
	 * 2 for the woman voice and 3 for the boy voice, the same codes setLocalVoiceButtonSelect
	 * accepts.
	 */
	public int getSharePreference() {
		long speed = SharedPreferenceUtils.getSP(mContext, "reading", "read_speed", (long) 50);
		// A stored speed is applied only in 1..100; the default of 50 passes, while 0 or a larger
		// value leaves the seekbar as it is.
		if (speed > 0 && speed <= 100) {
			seekbar.setProgress((int) speed);
		}
		boolean isOnline = SharedPreferenceUtils.getSP(mContext, "reading", "read_online", Boolean.valueOf(false));
		if (isOnline) {
			return 1;
		}
		String voice = SharedPreferenceUtils.getSP(mContext, "reading", "read_voice", "");
		// An empty stored voice means nothing was saved yet, so the online voice (code 1) is used.
		if ("".equals(voice)) {
			return 1;
		}
		if (isOnline && voice.equals("xiaoyan")) {
			voice_onlineRbtn.setChecked(true);
			return 1;
		} else if (!isOnline && voice.equals("xiaoyan")) {
			// A saved local voice whose file has since disappeared falls back to online and
			// returns 1.
			if (!ReadingHelper.checkLocalVoiceIsExist("xiaoyan")) {
				voice_onlineRbtn.setChecked(true);
				return 1;
			}
			voice_womanRbtn.setChecked(true);
			return 2;
		} else if (voice.equals("xiaochun")) {
			if (!ReadingHelper.checkLocalVoiceIsExist("xiaochun")) {
				voice_onlineRbtn.setChecked(true);
				return 1;
			}
			voice_boyRbtn.setChecked(true);
			return 3;
		}
		return 1;
	}

	/**
	 * Every local voice needs the "common" file as well, so it is fetched first when missing, and
	 * the voice file is requested only after it succeeds.
	 */
	private void downloadLocalFile(String url, String name, final int voiceId) {
		final String downloadUrl = url;
		final String voiceName = name;
		final int localVoiceID = voiceId;
		if (!ReadingHelper.checkLocalVoiceIsExist("common")) {
			ReadingHelper.downCommonJet(new RequestCallBack<File>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed common download removes the partial common.jet so the existence
					// check will not later report it as present.
					FileUtils.deleteFile(StorageService.getAppDownloadDir() + "/common.jet");
					// The group listener is detached while switching back to online, so the
					// network check in onCheckedChanged does not run; the listener is then told
					// about the online choice directly.
					voiceGroup.setOnCheckedChangeListener(null);
					voice_onlineRbtn.setChecked(true);
					voiceGroup.setOnCheckedChangeListener(ReadingSetBar.this);
					if (eventListener != null) {
						eventListener.onClickItem(R.id.rb_voice_online);
					}
					ToastHelper.show(mContext, R.string.reading_local_down_failed);

				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					downOtherLocalJet(downloadUrl, voiceName, localVoiceID);
				}
			});
		} else {
			downOtherLocalJet(downloadUrl, voiceName, localVoiceID);
		}
	}

	/**
	 * Saves the voice file as "<download dir>/<name>.jet", for example ".../xiaochun.jet". Each
	 * phase is posted as what = STATE, arg1 = phase and arg2 = the voice button id, which
	 * MyHandler uses to pick the indicator to update.
	 */
	public void downOtherLocalJet(String downUrl, String name, final int localVoiceID) {
		final String downloadUrl = downUrl;
		final String voiceName = name;
		final String fileSavePath = StorageService.getAppDownloadDir() + "/" + name + ".jet";

		xUtilsHelper.download(downloadUrl, voiceName, fileSavePath, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				Message mes = new Message();
				mes.what = MSG_UPDATE_DOWNLOAD_STATE;
				mes.arg1 = MSG_UPDATE_DOWNLOAD_START;
				mes.arg2 = localVoiceID;
				mHandler.sendMessage(mes);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Message mes = new Message();
				// Removes the partial voice file so checkLocalVoiceIsExist does not treat it as
				// installed.
				FileUtils.deleteFile(fileSavePath);
				mes.what = MSG_UPDATE_DOWNLOAD_STATE;
				mes.arg1 = MSG_UPDATE_DOWNLOAD_FAILED;
				mes.arg2 = localVoiceID;
				mHandler.sendMessage(mes);
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				Message mes = new Message();
				mes.what = MSG_UPDATE_DOWNLOAD_STATE;
				mes.arg1 = MSG_UPDATE_DOWNLOAD_SUCCESS;
				mes.arg2 = localVoiceID;
				mHandler.sendMessage(mes);
			}
		});

	}

	/**
	 * Accepts the codes returned by getSharePreference: 1 online, 2 woman, 3 boy; any other value
	 * leaves the buttons unchanged.
	 */
	public void setLocalVoiceButtonSelect(int voiceType) {
		switch (voiceType) {
			case 1:
				voice_onlineRbtn.setChecked(true);
				break;
			case 2:
				voice_womanRbtn.setChecked(true);
				break;
			case 3:
				voice_boyRbtn.setChecked(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(int progress) {
		if (eventListener != null) {
			eventListener.onSeekBarProgress(progress);
			UmengEventService.ReadingSetSpeed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.voice_group) {
			if (voice_onlineRbtn.getId() == checkedId) {
				if (!AndroidHardware.networkIsAvailable(mContext)) {
					this.showSetNetDlg(true, false);
				} else {
					if (eventListener != null) {
						eventListener.onClickItem(checkedId);
					}
				}
			} else if (voice_womanRbtn.getId() == checkedId) {
				if (!ReadingHelper.checkLocalVoiceIsExist("xiaoyan")) {
					if (!AndroidHardware.networkIsWifi(mContext)) {
						this.showDownDlg(ReadingHelper.LOCAL_VOICE_URL_XIAOYAN, "xiaoyan", checkedId);
					} else {
						this.downloadLocalFile(ReadingHelper.LOCAL_VOICE_URL_XIAOYAN, "xiaoyan", checkedId);
					}
				} else {
					lastLocalVoiceID = checkedId;
					if (eventListener != null) {
						eventListener.onClickItem(checkedId);
						UmengEventService.ReadingUseWomanVoice();
					}
				}

			} else if (voice_boyRbtn.getId() == checkedId) {
				if (!ReadingHelper.checkLocalVoiceIsExist("xiaochun")) {
					if (!AndroidHardware.networkIsWifi(mContext)) {
						this.showDownDlg(ReadingHelper.LOCAL_VOICE_URL_XIAOCHUN, "xiaochun", checkedId);
					} else {
						this.downloadLocalFile(ReadingHelper.LOCAL_VOICE_URL_XIAOCHUN, "xiaochun", checkedId);
					}
				} else {
					lastLocalVoiceID = checkedId;
					if (eventListener != null) {
						eventListener.onClickItem(checkedId);
						UmengEventService.ReadingUseBoyVoice();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quit_reading) {
			quitReading(id);
		} else if (id == R.id.cb_timer_15 || id == R.id.cb_timer_30 || id == R.id.cb_timer_60 || id == R.id.cb_timer_90) {
			if (id == lastTimerID) {
				if (TIMER_PREPARE != timerStatus) {
					if (TIMER_START == timerStatus || TIMER_PASUSE == timerStatus) {
						if (null != timer) {
							timer.cancel();
						}
						updateTimerViews(false, 0);
						timerStatus = TIMER_PREPARE;
					}
				} else {
					// Clearing every box first, then letting initTimerStatus check the chosen one,
					// leaves exactly one box checked no matter how the click toggled it.
					updateTimerViews(false, 0);
					initTimerStatus(id);
					startTimer(id);
					timerStatus = TIMER_START;
				}
			} else {
				if (null != timer) {
					timer.cancel();
				}
				updateTimerViews(false, 0);
				initTimerStatus(id);
				startTimer(id);
				timerStatus = TIMER_START;
			}
			lastTimerID = id;
			if (eventListener != null) {
				eventListener.onClickItem(0);
			}
		} else {
			if (eventListener != null) {
				eventListener.onClickItem(id);
			}
		}
	}

	/**
	 * Reports the quit id, then drops the Timer and task; with timer null, setPauseState does
	 * nothing until a new timer starts. lastTimerID is reset so the next timer click counts as a
	 * fresh choice.
	 */
	public void quitReading(int ResId) {
		if (eventListener != null) {
			eventListener.onClickItem(ResId);
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
		lastTimerID = 0;
		updateTimerViews(false, 0);
	}

	/**
	 * With isCheck true only the given box is checked; with false all four boxes are unchecked and
	 * their texts go back to the fixed labels, which removes any countdown text.
	 */
	private void updateTimerViews(boolean isCheck, int timerResId) {
		if (isCheck) {
			switch (timerResId) {
				case R.id.cb_timer_15:
					timer_15Cbtn.setChecked(true);
					break;
				case R.id.cb_timer_30:
					timer_30Cbtn.setChecked(true);
					break;
				case R.id.cb_timer_60:
					timer_60Cbtn.setChecked(true);
					break;
				case R.id.cb_timer_90:
					timer_90Cbtn.setChecked(true);
					break;
				default:
					break;
			}
		} else {
			timer_15Cbtn.setText(R.string.reading_timing_15);
			timer_30Cbtn.setText(R.string.reading_timing_30);
			timer_60Cbtn.setText(R.string.reading_timing_60);
			timer_90Cbtn.setText(R.string.reading_timing_90);
			timer_15Cbtn.setChecked(false);
			timer_30Cbtn.setChecked(false);
			timer_60Cbtn.setChecked(false);
			timer_90Cbtn.setChecked(false);
		}
	}

	/**
	 * Returns the duration in seconds, for example 15 × 60 = 900 for the 15 box, and reports the
	 * choice to UmengEventService; an unknown id gives 0.
	 */
	private int getStartRemainTime(int timerResId) {
		switch (timerResId) {
			case R.id.cb_timer_15:
				UmengEventService.ReadingTimer15();
				return 900;
			case R.id.cb_timer_30:
				UmengEventService.ReadingTimer30();
				return 1800;
			case R.id.cb_timer_60:
				UmengEventService.ReadingTimer60();
				return 3600;
			case R.id.cb_timer_90:
				UmengEventService.ReadingTimer90();
				return 5400;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Shows remaining seconds as minutes and seconds; with remainTime 900 and recLen 5 the
	 * remainder is 895, so m = 14 and s = 55, giving "14 : 55".
	 */
	private String getRemainTime() {
		int remainVal = remainTime - recLen;
		int m = remainVal / 60;
		int s = remainVal % 60;
		return format(m) + " : " + format(s);
	}

	private String format(int num) {
		// Pads single digits, so 5 becomes "05" while 12 stays "12".
		return String.valueOf(num < 10 ? "0" + num : num);
	}

	/**
	 * Sets status to PREPARE so a following startTimer reports a fresh timer rather than a resume;
	 * recLen restarts at 0.
	 */
	private void initTimerStatus(int timerResId) {
		timerStatus = TIMER_PREPARE;
		remainTime = getStartRemainTime(timerResId);
		recLen = 0;
		updateTimerViews(true, timerResId);
	}

	/**
	 * The first tick runs immediately, so a 15-minute timer first shows 14 : 59. A new Timer is
	 * needed because a cancelled one cannot be scheduled again.
	 */
	private void startTimer(int timerResId) {
		if (timerStatus == TIMER_PREPARE) {
			UmengEventService.ReadingTimer();
		}
		timer = new Timer();
		timerTask = new MyTimerTask(timerResId);
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	private class MyTimerTask extends TimerTask {
		private int id;

		public MyTimerTask(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		@Override
		public void run() {
			Message mes = new Message();
			mes.what = MSG_UPDATE_TIME;
			mes.arg1 = id;
			mHandler.sendMessage(mes);
		}
	}

	/**
	 * Static, holding the bar through a WeakReference so queued messages do not keep the view
	 * reachable; messages arriving after the view is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<ReadingSetBar> mSetBar;

		MyHandler(ReadingSetBar setBar) {
			mSetBar = new WeakReference<ReadingSetBar>(setBar);
		}

		@Override
		public void handleMessage(Message msg) {
			ReadingSetBar setBar = mSetBar.get();
			if (null != setBar) {
				if (msg.what == MSG_UPDATE_TIME) {
					// A tick counts only when it carries a checkbox id; after it counts, reaching
					// remainTime ends the timer.
					if (msg.arg1 != 0) {
						setBar.recLen++;
					}
					if (setBar.remainTime == setBar.recLen) {
						if (null != setBar.timerTask) {
							setBar.timerTask.cancel();
						}
						// Cancels the task, resets the counters through initTimerStatus and then
						// quits, and quitReading cancels the Timer and clears the boxes.
						setBar.initTimerStatus(msg.arg1);
						setBar.quitReading(R.id.quit_reading);
					} else {
						// Ticks that arrive after quitReading has nulled the Timer or task do not
						// write a countdown back onto the cleared box.
						if (null != setBar.timer && null != setBar.timerTask) {
							switch (msg.arg1) {
								case R.id.cb_timer_15:
									setBar.timer_15Cbtn.setText(setBar.getRemainTime());
									break;
								case R.id.cb_timer_30:
									setBar.timer_30Cbtn.setText(setBar.getRemainTime());
									break;
								case R.id.cb_timer_60:
									setBar.timer_60Cbtn.setText(setBar.getRemainTime());
									break;
								case R.id.cb_timer_90:
									setBar.timer_90Cbtn.setText(setBar.getRemainTime());
									break;
								default:
									break;
							}
						}
					}
				} else if (msg.what == MSG_UPDATE_DOWNLOAD_STATE) {
					if (msg.arg2 == R.id.rb_voice_woman) {
						setBar.updateDownloadUI(setBar.womanProgressView, setBar.voice_womanRbtn, msg.arg1, msg.arg2);
					} else if (msg.arg2 == R.id.rb_voice_boy) {
						setBar.updateDownloadUI(setBar.boyProgressView, setBar.voice_boyRbtn, msg.arg1, msg.arg2);
					}
				}
			}
		}
	}

	/**
	 * START shows the animated indicator, which requires reading_file_download to be an animation
	 * drawable. SUCCESS checks the voice button, hides the indicator and reports the voice id.
	 * FAILED hides it and switches back to online without triggering onCheckedChanged.
	 */
	private void updateDownloadUI(ImageView imageView, RadioButton voice_rbtn, int arg1, int arg2) {
		if (arg1 == MSG_UPDATE_DOWNLOAD_START) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.reading_file_download);
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.start();
		} else if (arg1 == MSG_UPDATE_DOWNLOAD_SUCCESS) {
			voice_rbtn.setChecked(true);
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
			imageView.setVisibility(View.GONE);
			if (eventListener != null) {
				eventListener.onClickItem(arg2);
			}
		} else if (arg1 == MSG_UPDATE_DOWNLOAD_FAILED) {
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
			imageView.setVisibility(View.GONE);
			voiceGroup.setOnCheckedChangeListener(null);
			voice_onlineRbtn.setChecked(true);
			voiceGroup.setOnCheckedChangeListener(ReadingSetBar.this);
			if (eventListener != null) {
				eventListener.onClickItem(R.id.rb_voice_online);
			}
			ToastHelper.show(mContext, R.string.reading_local_down_failed);
		}
	}

	/**
	 * onClickItem receives a clicked view id, a voice button id, the quit id or 0 for a timer
	 * change. onPauseLocalReading and onResumeLocalReading bracket the network dialog, and the
	 * resume names the local voice to use.
	 */
	public interface OnEventListener {
		public boolean onClickItem(int id);

		public void onSeekBarProgress(int progress);

		public void onDialogDimiss();

		public void onPauseLocalReading();

		public void onResumeLocalReading(String voiceName);
	}
}
