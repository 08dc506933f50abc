/*
 * Reads a TextDocument aloud through a SpeechSynthesizer. It takes text from the current page or
 * the whole chapter and splits it with a StringReader. It speaks one paragraph at a time, passes
 * the paragraph after it as "next_text", and moves on to the next paragraph from the completion
 * callback. The synthesizer listener highlights the paragraph being read in the document's viewer
 * and reports begin, pause, resume, completion and failure to a ReadingListener. Engine type,
 * voice, speed and volume live in fields that set_mTts pushes into the synthesizer before each
 * start, and changing them restarts reading from the paragraph in progress. initListenReading
 * creates the synthesizer (startSpeaking(doc, start) calls it when none exists), and quitSpeaking
 * destroys it and stops ScreenLockService.
 */
package com.torsaza.framework.os.android.vicereading;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.file.format.txt.KJTextFileTxt;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextLine;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.TextRange;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.FileUtils;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.xUtilsHelper;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

/**
 * One instance holds the reading position between calls: mStringReader, selectIndex,
 * inReadParagraph and readPersent together say which paragraph is being read and how far into it.
 */
public class ReadingHelper {
    /**
     * Preference file name used by getSetReadPreference; the TAG constants below are keys inside
     * it.
     */
    public static final String READ_SHARE_NAME = "reading";

    public static final String READ_SHARE_NAME_TAG_SPEED = "read_speed";

    public static final String READ_SHARE_NAME_TAG_VOICE = "read_voice";

    public static final String READ_SHARE_NAME_TAG_VOLUME = "read_volume";
    public static final String READ_SHARE_NAME_TAG_ONLINE = "read_online";

    /**
     * Local voice names are also file base names: checkLocalVoiceIsExist and getResourcePath look
     * for "<name>.jet" in the app download directory.
     */
    public static final String READ_LOCAL_VOICE_XIAOYAN = "xiaoyan";

    public static final String READ_LOCAL_VOICE_XIAOCHUN = "xiaochun";

    /**
     * The common resource is always loaded alongside the selected local voice; getResourcePath
     * lists it first.
     */
    public static final String READ_LOCAL_VOICE_COMMON = "common";
    // 语音包下载地址（可设置，运行时指向本机的替身服务器）
    public static String LOCAL_VOICE_URL_XIAOCHUN = "http://voice.example/help/jet/xiaochun.jet";
    /**
     * These are non-final so they can be reassigned at runtime; within this class only
     * LOCAL_VOICE_URL_COMMON is read, by downCommonJet.
     */
    public static String LOCAL_VOICE_URL_XIAOYAN = "http://voice.example/help/jet/test/xiaoyan.jet";
    public static String LOCAL_VOICE_URL_COMMON = "http://voice.example/help/jet/common.jet";

    public static final String READ_ONLINE_VOICE = "xiaoyan";

    /**
     * 使用SpeechSynthesizer合成语音，不弹出合成Dialog.
     */
    private SpeechSynthesizer mTts;

    /**
     * Shown by initListenReading and dismissed at the first onSpeakBegin, in onCompleted or in
     * quitSpeaking; it is nulled after dismissal so later callbacks skip it.
     */
    private WaitDialog mDialog;

    private Context mContext;

    /**
     * "cloud" selects the online branch in set_mTts; any other value takes the local branch, and
     * the same test picks the error handling in onCompleted.
     */
    private String mEngineType = "cloud";

    /**
     * Voice used only by the cloud engine; the local engine uses mLocalName.
     */
    private String mVoiceName = "xiaoyan";

    private String mLocalName = READ_LOCAL_VOICE_XIAOYAN;

    /**
     * Speed and volume are kept as strings because they go straight into setParameter; "50" is the
     * default for both.
     */
    private String mVoiceSpeed = "50";

    private String mVoiceVolume = "50";

    private ReadingListener mReadingListener;

    /**
     * True from noInitToStart until quitSpeaking.
     */
    private boolean isOpenSpeaking;

    private TextDocument mDocument;

    /**
     * Splits the text being read into paragraphs and is replaced on every page or chapter start;
     * onCompleted reads it on every error-free completion that has no stop reason, so reading must
     * have been started through getFrontPageContent or getBackPageContent.
     */
    private StringReader mStringReader;

    /**
     * Page paragraph index at which the current reader text begins; resetSelection adds the
     * reader's paragraph index to it to find the paragraph to highlight.
     */
    private int selectIndex;

    /**
     * Paragraph currently highlighted; setParamsToRead restarts from its start line and
     * getBackPageContent searches from it.
     */
    private ReadingParagraph inReadParagraph;

    /**
     * When true, set_mTts first loads speed, local voice and volume from preferences; the first
     * onSpeakBegin clears it, so later restarts keep values set in code.
     */
    private boolean getPrefrence;

    /**
     * Progress 0 to 100 of the paragraph being spoken, taken from onSpeakProgress; restarts use it
     * to skip the part already read, and onCompleted resets it to 0.
     */
    private int readPersent;// 段落读的百分比

    /**
     * In back mode, the paragraph text just before the reader's position, captured at each
     * paragraph's start and end.
     */
    private String inReadContent;

    /**
     * Full chapter text loaded by getChapterContent; getBackPageContent reads from this instead of
     * the page.
     */
    private String chapterContent;

    private String chapterTitle;

    /**
     * Paragraph picked by the user, which the next onSpeakBegin highlights instead of computing
     * one; it is cleared after that one use.
     */
    private ReadingParagraph mFastSelectPara;

    /**
     * Back mode reads on from chapter text past the page: onSpeakBegin leaves the highlight alone,
     * and onSpeakProgress broadcasts and records position at paragraph boundaries.
     */
    private boolean isBack;

    /**
     * Set when a speed or voice change restarts reading, so getFrontPageContent resumes
     * mid-paragraph; setFastSelectPara clears it.
     */
    private boolean isVolumOrSpeedSet;

    private boolean isPause;

    /**
     * Code passed to onSpeakBegin: 1 for cloud, 3 for local with READ_LOCAL_VOICE_XIAOCHUN, 2 for
     * any other local voice.
     */
    private int voiceType = 1;
    /**
     * When set, the next error-free completion stops the paragraph chain instead of advancing; id
     * 1 also sends the closeLockScreen broadcast, and the reason is cleared after that one use.
     */
    private ReadingStopReason mStopReason;

    /**
     * isOnline only chooses the engine; the synthesizer itself is created later in
     * initListenReading.
     */
    public ReadingHelper(Context ctx, boolean isOnline) {
        this.mContext = ctx;
        mEngineType = isOnline ? "cloud" : "local";
    }

    /**
     * Takes effect at the next set_mTts and does not restart reading, unlike the setters below.
     */
    public void setEngineType(String type) {
        mEngineType = type;
    }

    /**
     * Switches engine and cloud voice and restarts at once from the highlighted paragraph.
     */
    public void setVoiceName(String engineType, String localName) {
        this.mEngineType = engineType;
        mVoiceName = localName;
        setParamsToRead();
    }

    public void setLocalVoiceName(String engineType, String localName) {
        mEngineType = engineType;
        mLocalName = localName;
        setParamsToRead();
    }

    public void setVoiceSpeed(String speed) {
        mVoiceSpeed = speed;
        setParamsToRead();
    }

    private void setParamsToRead() {
        isVolumOrSpeedSet = true;
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
        int start = 0;
        if (inReadParagraph != null) {
            start = inReadParagraph.getStartLine();
            selectIndex = inReadParagraph.getIndex();
        }
        startSpeaking(mDocument, start);
    }

    public void setReadingListener(ReadingListener listener) {
        this.mReadingListener = listener;
    }

    /**
     * 获取是否开启听书
     */
    public boolean getIsOpenSpeaking() {
        return isOpenSpeaking;
    }

    /**
     * 获取是否有暂停听书
     */
    public boolean getIsPause() {
        return isPause;
    }

    /**
     * 存储暂停状态
     */
    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * False before initListenReading and after quitSpeaking, when no synthesizer exists.
     */
    public boolean isSpeaking() {
        if (mTts != null) {
            return mTts.isSpeaking();
        }
        return false;
    }

    public void setIfGetPrefrence(boolean isNeed) {
        this.getPrefrence = isNeed;
    }

    public void initListenReading(TextDocument doc) {
        mDialog = new WaitDialog(mContext, true);
        mDialog.setMessage(R.string.reading_loading);
        mDialog.show();

        mDocument = doc;
        // For text files, offset 0 loads the chapter text from the beginning of the file.
        getChapterContent(0);
        try {
            mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
            set_mTts();
            noInitToStart();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds every synthesizer parameter from the fields; does nothing before the synthesizer
     * exists.
     */
    private void set_mTts() {
        if (mTts == null) {
            return;
        }

        // 清空参数
        mTts.setParameter("params", null);
        // Preferences load before the branch so that the stored local voice name decides voiceType
        // and the resource path.
        if (getPrefrence) {
            getSetReadPreference();
        }
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_mode", "msc");
            mTts.setParameter("engine_type", "cloud");
            // 设置发音人
            mTts.setParameter("voice_name", mVoiceName);
            mTts.setParameter("timeout", "3000");
            voiceType = 1;
        } else {
            // 设置引擎类型
            mTts.setParameter("engine_type", "local");
            if (mLocalName.equals(READ_LOCAL_VOICE_XIAOCHUN)) {
                voiceType = 3;
            } else {
                voiceType = 2;
            }
            mTts.setParameter("voice_name", mLocalName);

            mTts.setParameter("engine_mode", "msc");

            // Joins the common and the selected voice files, or is empty if building the path
            // failed.
            mTts.setParameter("tts_res_path", getResourcePath());

        }
        // 设置语速
        mTts.setParameter("speed", mVoiceSpeed);

        // 设置音量
        mTts.setParameter("volume", mVoiceVolume);
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }


    /**
     * Marks reading as open, speaks the current page from its first line, and starts
     * ScreenLockService; Android 8 and later require startForegroundService for this start.
     */
    private void noInitToStart() {
        isOpenSpeaking = true;
        getFrontPageContent(0, false);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext, ScreenLockService.class));
            } else {
                mContext.startService(new Intent(mContext, ScreenLockService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records a reading-begin event through UmengEventService.
        UmengEventService.ReadingBegin();
    }

    /**
     * Builds "common;voice" from two .jet paths in the download directory, each passed through
     * ResourceUtil.generateResourcePath; if either call throws, it returns an empty string
     * instead.
     */
    private String getResourcePath() {
        StringBuffer tempBuffer = new StringBuffer();
        //本地资源路径
        try {
            tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.path,
                    StorageService.getAppDownloadDir() + "/" + READ_LOCAL_VOICE_COMMON + ".jet"));
            tempBuffer.append(";");
            tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.path,
                    StorageService.getAppDownloadDir() + "/" + mLocalName + ".jet"));
        } catch (Exception e) {
            return "";
        }

        return tempBuffer.toString();
    }

    /**
     * The init result code is ignored.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Speaks arbitrary text through the shared listener; unless a stop reason is set, its
     * completion then continues with mStringReader.
     */
    public void startSpeaking(String content) {
        isPause = false;
        if (mTts != null) {
            mTts.startSpeaking(content, mSynListener);
        }
    }

    /**
     * With a reason set, finishing this text ends the chain instead of advancing to the next
     * paragraph.
     */
    public void startSpeaking(String content, ReadingStopReason mReason) {
        this.mStopReason = mReason;
        isPause = false;
        if (mTts != null) {
            mTts.startSpeaking(content, mSynListener);
        }
    }

    public void startSpeaking(TextDocument doc, int start) {
        mDocument = doc;
        isPause = false;

        if (mTts != null) {
            set_mTts();
            getChapterContent(0);
            getFrontPageContent(start, false);
        } else {
            initListenReading(doc);
        }
    }

    /**
     * Empty text shows the failure toast and speaks nothing, so no completion follows and the
     * chain ends.
     */
    private void startSpeak(String currentPara) {
        if (StringUtil.isEmpty(currentPara)) {
            ToastHelper.show(mContext, R.string.reading_get_content_faild);
            return;
        }
        mTts.startSpeaking(currentPara, mSynListener);
    }

    /**
     * If the current text is empty, the next one is spoken alone; the "next_text" hint is set only
     * when the next text is non-empty.
     */
    private void startSpeak(String currentPara, String nextPara) {
        if (StringUtil.isEmpty(currentPara)) {
            startSpeak(nextPara);
            return;
        }
        if (!StringUtil.isEmpty(nextPara)) {
            mTts.setParameter("next_text", nextPara);
        }
        mTts.startSpeaking(currentPara, mSynListener);
    }

    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // The highlight follows page paragraphs only outside back mode.
            if (!isBack) {
                resetSelection();
            }
            // Preferences are consumed once; later set_mTts calls keep field values.
            getPrefrence = false;
            mFastSelectPara = null;
            if (mReadingListener != null) {
                mReadingListener.onSpeakBegin(voiceType);
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onSpeakPaused() {
            if (mReadingListener != null) {
                mReadingListener.onSpeakPaused();
            }
        }

        @Override
        public void onSpeakResumed() {
            if (mReadingListener != null) {
                mReadingListener.onSpeakResumed();
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            readPersent = percent;
            // In back mode, at 0 or 100 percent, it broadcasts, records the previous paragraph and
            // sets mPersent to read index over count; for example, paragraph 3 of 12 gives 0.25.
            if (isBack && (percent == 0 || percent == 100)) {
                Intent intent = new Intent("com.torsaza.framework.os.android.vicereading.MY_BROADCAST");
                mContext.sendBroadcast(intent);
                if (mStringReader != null) {
                    inReadContent = mStringReader.getPre();
                    if (mStringReader.paragraphs != null && mStringReader.paragraphs.length > 0) {
                        int selectIndex = mStringReader.getPraReadIndex();
                        int count = mStringReader.paragraphs.length;
                        // This assigns the field mPersent; the local selectIndex above hides the
                        // field of the same name.
                        mPersent = (float) selectIndex / count;
                    }
                }
            }

        }

        @Override
        public void onCompleted(SpeechError error) {
            // Resetting here makes the next paragraph start from its beginning.
            readPersent = 0;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (error == null) {
                if (mStopReason != null) {
                    if (mStopReason.getId() == 1) {
                        Intent intent = new Intent("com.torsaza.framework.os.android.vicereading.MY_BROADCAST");
                        intent.putExtra("closeLockScreen", true);
                        mContext.sendBroadcast(intent);
                    }
                    mStopReason = null;
                } else {
                    Intent intent = new Intent("com.torsaza.framework.os.android.vicereading.MY_BROADCAST");
                    mContext.sendBroadcast(intent);
                    String current = mStringReader.getCurrent();
                    String next = mStringReader.getNext();
                    if (!StringUtil.isEmpty(current) || !StringUtil.isEmpty(next)) {
                        startSpeak(current, next);
                    } else {
                        if (mReadingListener != null) {
                            mReadingListener.onCompleted(null);
                        }
                    }
                }
            } else {
                // A cloud failure calls onSpeakCut(false) if any local voice file exists, and
                // onSpeakDown if none does.
                if (mEngineType.equals("cloud")) {
                    if (checkLocalVoiceIsExist(READ_LOCAL_VOICE_XIAOYAN) ||
                            checkLocalVoiceIsExist(READ_LOCAL_VOICE_XIAOCHUN)) {
                        if (mReadingListener != null) {
                            mReadingListener.onSpeakCut(false);
                        }
                    } else {
                        if (mReadingListener != null) {
                            mReadingListener.onSpeakDown();
                        }
                    }
                } else {
                    // A local failure deletes the selected voice file, or the XIAOCHUN file for
                    // any other name, so checkLocalVoiceIsExist reports false for it afterwards.
                    if (mLocalName.equals(READ_LOCAL_VOICE_XIAOYAN)) {
                        FileUtils.deleteFile(StorageService.getAppDownloadDir() + "/" + READ_LOCAL_VOICE_XIAOYAN +
                                ".jet");
                    } else {
                        FileUtils.deleteFile(StorageService.getAppDownloadDir() + "/" + READ_LOCAL_VOICE_XIAOCHUN +
                                ".jet");
                    }
                    if (mReadingListener != null) {
                        mReadingListener.onSpeakClose();
                    }
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 选中段落 返回选中的段落信息
     */
    public ReadingParagraph seletctParagraph(int x, int y) {
        // Maps the touch point to a page line with hitWord and returns the first paragraph whose
        // start and end lines include it, highlighting that paragraph. It returns null when no
        // line is hit or no paragraph contains the line.
        List<ReadingParagraph> mPars = mDocument.getPage().getParagraphs();

        // One-element out-parameter that hitWord fills with the character index.
        int charindex[] = new int[1];

        TextLine line = mDocument.hitWord(x, y, charindex);

        if (line != null) {
            for (int i = 0; i < mPars.size(); i++) {
                ReadingParagraph mPar = mPars.get(i);
                if (line.index <= mPar.getEndLine() && line.index >= mPar.getStartLine()) {
                    setReadingHighLight(mPar.getStartLine(), mPar.getEndLine());
                    return mPar;
                }
            }
        }
        return null;
    }

    /**
     * chapterTitle is cleared first so that only an online chapter sets it. Online content bytes
     * are decoded with the platform default charset. Text files read from offset currentChar in
     * their detected encoding, and other file types leave chapterContent unchanged.
     */
    public void getChapterContent(long currentChar) {
        chapterTitle = null;
        if (mDocument != null) {
            // 获取章节名
            if (mDocument.getITextFile() instanceof KJTextFileKot) {
                KJTextFileKot online = (KJTextFileKot) (mDocument.getITextFile());
                // 获取当前阅读的章节数内容
                OnlineResourceItem item = online.getOnlineResource().getItem(online.getCurOpenInnerFileIndex());
                chapterTitle = item.title;
                chapterContent = new String((byte[]) (item.content));
            } else {
                if (mDocument.getITextFile() instanceof KJTextFileTxt) {
                    KJTextFileTxt txt = (KJTextFileTxt) (mDocument.getITextFile());
                    String encode = TextEncoding.toEncodingString((txt).getEncoder().getType());
                    chapterContent = ReadingTxtReader.getString(mDocument.getRealPath(), currentChar, encode);
                }
            }
        }
    }

    /**
     * Null also resets selectIndex to 0, and clearing isVolumOrSpeedSet makes the next page start
     * read paragraphs from their beginning.
     */
    public void setFastSelectPara(ReadingParagraph para) {
        isVolumOrSpeedSet = false;
        if (para == null) {
            selectIndex = 0;
        }
        mFastSelectPara = para;
    }

    /**
     * Returns 0 when no paragraph is picked.
     */
    public int getFastSelectIndex() {
        if (mFastSelectPara != null) {
            return mFastSelectPara.getStartLine();
        }
        return 0;
    }

    /**
     * 获取当前页的内容
     */
    public void getFrontPageContent(int start, boolean isSkipTxt) {
        // Splits the page text from line start and speaks its first paragraph with the second as
        // look-ahead; an empty page ends with onCompleted(null), and any exception shows the
        // failure toast.
        if (mDocument == null) {
            ToastHelper.show(mContext, R.string.reading_get_content_faild);
            return;
        }
        String pageContent = null;
        try {
            TextPage page = mDocument.getPage();
            if (page.lines.size() == 0 && mReadingListener != null) {
                mReadingListener.onCompleted(null);
                return;
            }
            pageContent = page.getTextFromLineIndex(start);

            if (!StringUtil.isEmpty(pageContent)) {
                mStringReader = new StringReader(pageContent);
                String currentParam = mStringReader.getNext();
                if (page.isFirstPage() && chapterTitle != null && start == 0) {
                    currentParam = chapterTitle + currentParam;
                }
                // Resumes mid-paragraph: with readPersent 40 and a 200-character paragraph, index
                // 80 is used and speaking restarts at character 80. This applies only for
                // isSkipTxt or after a speed or voice change.
                if (currentParam != null && (isSkipTxt || isVolumOrSpeedSet) && readPersent > 0 && readPersent < 100) {
                    int index = readPersent * currentParam.length() / 100;
                    currentParam = currentParam.substring(index);
                }
                startSpeak(currentParam, mStringReader.getNext());
            }
        } catch (Exception e) {
            ToastHelper.show(mContext, R.string.reading_get_content_faild);
        }
    }

    public boolean getIsBack() {
        return isBack;
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    /**
     * Finds the start line's text inside chapterContent and reads from there to the chapter end,
     * so reading goes past the page. A line of under 3 characters that is all Chinese punctuation
     * is replaced by the second line, and a one-line page completes instead. If the text is not
     * found, reading starts at the chapter start.
     */
    public void getBackPageContent() {
        if (mDocument == null || chapterContent == null) {
            ToastHelper.show(mContext, R.string.reading_get_content_faild);
            return;
        }
        try {
            TextPage page = mDocument.getPage();
            String lineText = null;
            TextLine line = page.lines.get(0);
            if (inReadParagraph != null) {
                line = page.lines.get(inReadParagraph.getStartLine());
            }
            lineText = new String(line.text, 0, line.size).trim();
            if (lineText.length() < 3 && StringUtil.isAllChinesePunctuation(lineText)) {
                if (page.lines.size() <= 1 && mReadingListener != null) {
                    mReadingListener.onCompleted(null);
                    return;
                }
                line = page.lines.get(1);
                lineText = new String(line.text, 0, line.size).trim();
            }
            int firstLineIndex = chapterContent.indexOf(lineText);
            if (firstLineIndex < 0) {
                firstLineIndex = 0;
            }
            String chapter = chapterContent.substring(firstLineIndex);

            if (!StringUtil.isEmpty(chapter)) {
                mStringReader = new StringReader(chapter);
                String currentParam = mStringReader.getNext();
                if (page.isFirstPage() && chapterTitle != null && inReadParagraph == null) {
                    currentParam = chapterTitle + currentParam;
                }
                // Unlike the front-page path, any partly read paragraph is trimmed here, with no
                // isSkipTxt check.
                if (currentParam != null && readPersent > 0 && readPersent < 100) {
                    int index = readPersent * currentParam.length() / 100;
                    currentParam = currentParam.substring(index);
                }
                // Set before speaking so that onSpeakBegin for this text skips highlighting.
                isBack = true;
                startSpeak(currentParam, mStringReader.getNext());
            }
        } catch (Exception e) {
            ToastHelper.show(mContext, R.string.reading_get_content_faild);
        }
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setInReadParagraph(ReadingParagraph inReadParagraph) {
        this.inReadParagraph = inReadParagraph;
    }

    /**
     * In back mode this is a 0 to 1 fraction set by onSpeakProgress; setReadPersent stores its int
     * argument unchanged.
     */
    float mPersent;

    public float getReadPersent() {
        return mPersent;
    }

    public void setReadPersent(int persent) {
        mPersent = persent;
        inReadContent = null;
    }

    /**
     * 重置段落的朗读进度
     */
    public void resetParaReadReadPersent() {
        readPersent = 0;
    }

    /**
     * 获取阅读的内容
     */
    public String getInReadContent() {
        return inReadContent;
    }

    /**
     * Runs at each onSpeakBegin outside back mode. A picked paragraph wins; otherwise the page
     * paragraph is read index minus 1 plus selectIndex, so read index 2 with selectIndex 3 gives
     * paragraph 4. An index past the end leaves the highlight unchanged.
     */
    private void resetSelection() {
        if (mDocument == null) {
            return;
        }
        if (mFastSelectPara != null) {
            setReadingHighLight(mFastSelectPara.getStartLine(), mFastSelectPara.getEndLine());
            selectIndex = mFastSelectPara.getIndex();
            inReadParagraph = mFastSelectPara;
        } else {
            int indexPar = mStringReader.getPraReadIndex() - 1 + selectIndex;

            List<ReadingParagraph> mPars = mDocument.getPage().getParagraphs();
            if (indexPar < mPars.size()) {
                ReadingParagraph mPar = mPars.get(indexPar);
                inReadParagraph = mPar;
                setReadingHighLight(mPar.getStartLine(), mPar.getEndLine());

            }
        }
    }

    /**
     * Selects from the first character of the start line to just past the last character of the
     * end line, since the end is exclusive. If either line is empty the selection is cleared, but
     * the reading flag is still set and the view refreshed.
     */
    private void setReadingHighLight(int startIndex, int endIndex) {
        TextRange range = null;
        if (mDocument != null) {
            TextLine startLine = mDocument.getPage().lines.get(startIndex);
            TextLine endLine = mDocument.getPage().lines.get(endIndex);
            if (startLine.size > 0 && endLine.size > 0) {
                range = new TextRange(startLine.textPos[0], endLine.textPos[endLine.size - 1] + 1L);
            }
            mDocument.setReadingFlag(true);
            mDocument.setSelection(range);
            mDocument.getViewer().refresh(true, null);
        }
    }

    /**
     * The pause flag changes only when a synthesizer exists.
     */
    public void pauseSpeaking() {
        if (mTts != null) {
            mTts.pauseSpeaking();
            isPause = true;
        }
    }

    public void resumeSpeaking() {
        if (mTts != null) {
            mTts.resumeSpeaking();
            isPause = false;
        }
    }

    /**
     * Full teardown: the synthesizer is destroyed and nulled, so the next startSpeaking re-inits
     * through initListenReading. The highlight is cleared, the flag ScreenLockService.stopService
     * is set before the service is stopped, and the lock screen is told to close.
     */
    public void quitSpeaking() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mTts != null) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            mTts = null;
        }
        if (mDocument != null) {
            mDocument.setReadingFlag(false);
            mDocument.setSelection(null);
            mDocument.getViewer().refresh(true, null);
        }
        isOpenSpeaking = false;
        ScreenLockService.stopService = true;
        mContext.stopService(new Intent(mContext, ScreenLockService.class));
        // 发送广播，关闭锁屏Activity
        Intent intent = new Intent("com.torsaza.framework.os.android.vicereading.MY_BROADCAST");
        intent.putExtra("closeLockScreen", true);
        mContext.sendBroadcast(intent);
        UmengEventService.ReadingEnd();
    }

    /**
     * Unlike quitSpeaking, this keeps the synthesizer and all reading state.
     */
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    /**
     * Stored speed is used only within 1 to 100. The stored voice becomes XIAOCHUN whenever the
     * XIAOYAN file is absent, whatever name was stored. System volume becomes a percentage, so 9
     * of 15 gives 60, and it replaces mVoiceVolume only when above 50.
     */
    private void getSetReadPreference() {
        long speed = SharedPreferenceUtils.getSP(mContext, READ_SHARE_NAME,
                READ_SHARE_NAME_TAG_SPEED, 50L);
        if (speed > 0 && speed <= 100) {
            mVoiceSpeed = String.valueOf(speed);
        }
        mLocalName = SharedPreferenceUtils.getSP(mContext, READ_SHARE_NAME, READ_SHARE_NAME_TAG_VOICE,
                READ_LOCAL_VOICE_XIAOYAN);
        if (!checkLocalVoiceIsExist(READ_LOCAL_VOICE_XIAOYAN)) {
            mLocalName = READ_LOCAL_VOICE_XIAOCHUN;
        }

        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            int voulm = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int maxVoulm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            if (maxVoulm > 0) {
                voulm = voulm * 100 / maxVoulm;
            }
            if (voulm > 50) {
                mVoiceVolume = String.valueOf(voulm);
            }
        }
    }

    /**
     * 检查本地语音文件是否已下载
     *
     * @param voiceType 语音类型
     * @return 文件是否存在
     */
    public static boolean checkLocalVoiceIsExist(String voiceType) {
        // Uses the same path rule as getResourcePath and downCommonJet, so each name maps to one
        // file.
        String localVoicePath = StorageService.getAppDownloadDir() + "/" + voiceType + ".jet";
        File localFile = new File(localVoicePath);
        return localFile.exists();
    }

    /**
     * 下载语音公用合成包
     *
     * @param callBack 回调函数
     */
    public static void downCommonJet(RequestCallBack<File> callBack) {
        // When the file already exists, nothing is downloaded and callBack is never called.
        if (!checkLocalVoiceIsExist(READ_LOCAL_VOICE_COMMON)) {
            String localPath = StorageService.getAppDownloadDir() + "/" + READ_LOCAL_VOICE_COMMON + ".jet";
            xUtilsHelper.download(ReadingHelper.LOCAL_VOICE_URL_COMMON, ReadingHelper.READ_LOCAL_VOICE_COMMON,
                    localPath, callBack);
        }
    }
}
