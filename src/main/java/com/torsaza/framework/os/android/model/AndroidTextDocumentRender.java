/*
 * Draws one text page of a reader onto an Android canvas, including the font setup, the body
 * lines, the highlighting of links, annotations and selections, the selection handles, and an info
 * bar that shows the percent read, the time, the battery and the book title. draw is the entry
 * point: it reads the page and the setting from the document, applies the font, then calls
 * drawText. drawText either paints an advert and returns, or draws the info bar and then the lines
 * through the drop-scroll, online-book or local-book path. Every step shares one Paint and the
 * scratch fields pos, pos1 and workArea, so each step sets the text size, alignment and colour it
 * needs before drawing. getWidth caches the width of a CJK character, and iniFontEnv clears that
 * cache whenever it reapplies the font.
 */
package com.torsaza.framework.os.android.model;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.torsaza.framework.advert.AdvertDisplayManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.encoding.UnicodeConvertUtil;
import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.HyperLinks;
import com.torsaza.framework.model.viewer.IDisplay;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.ITextDocumentRender;
import com.torsaza.framework.model.viewer.Point;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextLine;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.TextRange;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.main.AndroidDisplay;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.view.ReadingSelectView;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.lang.reflect.Method;

public final class AndroidTextDocumentRender implements ITextDocumentRender {
    /**
     * Shared by every drawing step. Its colour, size, alignment, style and underline carry over
     * from one call to the next, so each step sets what it relies on.
     */
    protected Paint paint = new Paint();
    /**
     * Cached rounded width used for CJK characters. A value of 0 means not yet measured, and
     * iniFontEnv resets it to 0 so that a new text size is measured again.
     */
    protected byte charMaxWidth = 0;
    /**
     * One-element buffer reused by getWidth, so a single char can be measured without building a
     * String.
     */
    protected char[] measureText = {0};
    /**
     * Name of the font last applied. It is compared ignoring case, so the typeface is rebuilt only
     * when the theme font name changes.
     */
    protected String fontName = "";
    protected Typeface fontTypeface = null;
    /**
     * Copied from the document on each draw. When true, selected text gets the reading highlight
     * and no selection handles are drawn.
     */
    private boolean inReading;

    public AndroidTextDocumentRender() {
    }

    public AndroidTextDocumentRender(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public Object clone() {
        // Returns a fresh renderer with the default font state. Nothing from this instance is
        // carried over.
        return new AndroidTextDocumentRender();
    }

    @Override
    public void clearBkImageCache() {

    }

    @Override
    public void iniFontEnv(ViewerSetting setting) {
        final Theme theme = setting.txtTheme;

        if (!theme.font.name.equalsIgnoreCase(this.fontName)) {
            this.fontName = theme.font.name;

            if (theme.font.isSystemFont()) {
                if (!StringUtil.isEmpty(fontName)) {
                    if ("Bold".equals(fontName)) {
                        this.fontTypeface = Typeface.create(fontName, Typeface.BOLD);
                    } else {
                        this.fontTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                } else {
                    this.fontTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
            } else {
                // the font file path follows a 7-character prefix
                String name = fontName.substring(7);

                try {
                    Method m = Typeface.class.getMethod(
                            "createFromFile",
                            new Class[]{String.class});

                    // createFromFile is static, so the receiver passed to invoke is null.
                    this.fontTypeface = (Typeface) m.invoke(null, new Object[]{name});
                } catch (Exception e) {

                }
            }

            // If no typeface could be built, the paint keeps its current one.
            if (this.fontTypeface != null)
                this.paint.setTypeface(this.fontTypeface);
        }

        this.paint.setFakeBoldText(theme.font.isBold);
        this.paint.setTextAlign(Align.LEFT);
        // Antialiasing is on only when renderQuality is exactly 2. Any other value draws aliased
        // text.
        this.paint.setAntiAlias((theme.font.renderQuality == 2));
        this.paint.setTextSize(theme.font.size);

        if (theme.font.withShadow)
            this.paint.setShadowLayer(0.5f, 0.5f, 0.5f, 0xff404040);
        else
            this.paint.clearShadowLayer();

        // The text size may have changed, so the next CJK width is measured again.
        this.charMaxWidth = 0;
    }

    @Override
    public void restoreFontEnv(ViewerSetting setting) {

    }

    @Override
    public byte getWidth(char qw) {
        if (TextEncoding.isChinese(qw) && qw != '“' && qw != '”') {
            if (this.charMaxWidth == 0) {
                this.charMaxWidth = (byte) Math.round(this.paint.measureText("赢", 0, 1));
            }

            return this.charMaxWidth;
        } else {
            this.measureText[0] = qw;
            return (byte) Math.round(this.paint.measureText(this.measureText, 0, 1));
        }
    }

    /**
     * Pen position for the body lines. calcFirstLinePos sets it, and the line loops move its y
     * down after each line.
     */
    private Point pos = new Point();

    @Override
    public void draw(IDisplay display, IDocument doc, Rect bkRect, Rect innerFrame) {
        final TextDocument txtdoc = (TextDocument) doc;
        final TextPage pg = (TextPage) txtdoc.getPage();
        final ViewerSetting s = txtdoc.getViewer().setting;

        inReading = txtdoc.getReadingFlag();

        // When no separate inner frame is given, the background rect is used for the visibility
        // tests as well.
        if (innerFrame == null)
            innerFrame = bkRect;

        this.iniFontEnv(s);
        drawText(doc, (AndroidDisplay) display, bkRect, innerFrame, s, pg);
        this.restoreFontEnv(s);
    }

    /**
     * Second scratch point. It holds the line origins in drop mode and the left edge of the info
     * bar, so that pos is left untouched.
     */
    private Point pos1 = new Point();

    protected void drawText(IDocument doc, AndroidDisplay display, Rect bkArea, Rect innerArea, ViewerSetting setting, TextPage pg) {

        try {
            // An advert page draws only the advert and returns. No text, info bar, selection or
            // handles are drawn on it.
            if (pg.isAdvertPage && ApplicationInfo.torsazaApp != null) {
                Bitmap bmp = AdvertDisplayManager.getInstance().getDisplayBitmap(ApplicationInfo.torsazaApp);

                if (bmp != null) {
                    display.canvas.drawBitmap(bmp, 0, 0, paint);
                    // The event is reported only while isValidate is false. Setting it true first
                    // keeps later advert draws from reporting again.
                    if (!AppManager.getInstance().isValidate) {
                        AppManager.getInstance().isValidate = true;
                        //在这里调用友盟接口
                        UmengEventService.adShowBookstar();
                    }
                } else {

                    //measure这里是关键，不measure自己的width ,height是无法被重置的
                    View view = AdvertDisplayManager.getInstance().getAdView();
                    if (view!=null){
                        view.measure(View.MeasureSpec.makeMeasureSpec(innerArea.right - innerArea.left,
                                        View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(innerArea.bottom - innerArea.top,
                                        View.MeasureSpec.EXACTLY));
                        // The ad view is laid out to the inner area and drawn straight onto the
                        // page canvas, not added to a view tree.
                        view.layout(innerArea.left,innerArea.top,innerArea.right,innerArea.bottom);
                        view.draw(display.canvas);
                    }

                }
                return;
            }

            // The info bar is drawn before the body text in every non-advert mode.
            drawInfoText(display, bkArea, innerArea, setting, pg);

            // 判断正文阅读模式
            if (setting.txtSetting.isScrollDropMode())
                drawNormalDropText(display, bkArea, innerArea, setting, pg);
            else {
                pg.calcFirstLinePos(pos, pg.lines.size(), setting);

                boolean flag = false;
                int mark = 0;
                Rect r = setting.getTextArea(false);

                // In pixel-scroll and drag modes the body is clipped to the text area. mark holds
                // the save count, so restoreToCount removes exactly this clip.
                if (setting.txtSetting.isScrollPixelMode() || setting.txtSetting.isDragPageMode()) {
                    mark = display.canvas.save();
                    display.canvas
                            .clipRect(r.left, r.top, r.right, r.bottom);
                    flag = true;
                }

                // A format name equal to "KOT", ignoring case, takes the path that enlarges the
                // first-page title lines. An empty name or any other name takes the plain path.
                String formatName = ((String) doc.getFormatName());
                if (!StringUtil.isEmpty(formatName) && formatName.equalsIgnoreCase("KOT")) {
                    drawOnlineBookSingleLine(doc, display, bkArea, innerArea, setting, pg);
                } else {
                    drawLocalBookSingleLine(doc, display, bkArea, innerArea, setting, pg);
                }
                if (flag)
                    display.canvas.restoreToCount(mark);
            }

            // The handles are drawn after the text so they sit on top of it. They are skipped in
            // reading mode.
            TextRange range = pg.getSelection();

            if (range != null && !inReading) {
                TextDocument txtDoc = (TextDocument) doc;
                Rect selRect = txtDoc.getSelectionBound(range);

                if (selRect != null) {
                    Resources res = display.viewer.getContext().getResources();
                    // The handle drawables are loaded on first use and then kept for the life of
                    // the renderer.
                    if (this.left == null)
                        this.left = (BitmapDrawable) res.getDrawable(R.drawable.select_handle_left);
                    if (this.right == null)
                        this.right = (BitmapDrawable) res.getDrawable(R.drawable.select_handle_right);
                    // 画左右选中光标
                    if (pg.isFirstPage()) {
                        display.canvas.drawBitmap(this.left.getBitmap(),
                                selRect.left - this.left.getIntrinsicWidth() / 2,
                                selRect.top - this.left.getIntrinsicHeight()
                                        + setting.txtTheme.font.getHeight() / 2
                                        * (pg.titleLineEnd - pg.emptyLineEnd),
                                this.paint);
                        display.canvas.drawBitmap(this.right.getBitmap(), selRect.right - this.right.getIntrinsicWidth() / 2, selRect.bottom + setting.txtTheme.font.getHeight() / 2
                                * (pg.titleLineEnd - pg.emptyLineEnd), this.paint);
                    } else {
                        // The left handle sits above the selection top and is centred on its left
                        // edge. The right handle hangs below the bottom and is centred on the
                        // right edge.
                        display.canvas.drawBitmap(this.left.getBitmap(),
                                selRect.left - this.left.getIntrinsicWidth() / 2,
                                selRect.top - this.left.getIntrinsicHeight(),
                                this.paint);
                        display.canvas.drawBitmap(this.right.getBitmap(),
                                selRect.right - this.right.getIntrinsicWidth() / 2,
                                selRect.bottom, this.paint);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of the page. It is printed and not rethrown, so the
            // caller sees a partly drawn page.
            e.printStackTrace();
        }
    }

    /**
     * Scratch rect shared by the drop-mode clips and the selection backgrounds. Its contents do
     * not survive between lines.
     */
    private RectF workArea = new RectF();
    /**
     * 专门处理kot特殊一排文本
     */
    private void drawOnlineBookSingleLine(IDocument doc, AndroidDisplay display, Rect bkArea,
                                          Rect innerArea, ViewerSetting setting, TextPage pg) {
        for (int i = 0; i < pg.lines.size(); i++) {
            if (pg.lines.get(i).isTitleLine
                    && pg.isFirstPage()
                    && i < pg.titleLineEnd) {
                this.paint.setTextSize(setting.txtTheme.font.size * 3 / 2);
                this.paint.setTextAlign(Align.LEFT);
                // The title colour is taken from the theme colour with some bits cleared.
                this.paint.setColor(setting.txtTheme.font.color & ~0xd3d4db);
                this.paint.setStrokeWidth(1);
                drawSingleText(display, innerArea, pos, pg.lines.get(i), pg, setting, true);
                pos.y += setting.txtTheme.font.getHeight() * 3 / 2;
            } else {
                // The size is reset on every normal line, because a title line before it may have
                // left the enlarged size on the paint.
                this.paint.setTextSize(setting.txtTheme.font.size);
                this.paint.setTextAlign(Align.LEFT);
                this.paint.setStrokeWidth(1);
                drawSingleText(display, innerArea, pos, pg.lines.get(i), pg, setting,
                        false);
                pos.y += setting.txtTheme.font.getHeight();
            }

        }
    }


    /**
     * Every line is drawn at the theme size, one font height below the one before. pos must
     * already be set by calcFirstLinePos.
     */
    private void drawLocalBookSingleLine(IDocument doc, AndroidDisplay display, Rect bkArea,
                                         Rect innerArea, ViewerSetting setting, TextPage pg) {

        for (int i = 0; i < pg.lines.size(); i++) {
            this.paint.setTextSize(setting.txtTheme.font.size);
            this.paint.setTextAlign(Align.LEFT);
            this.paint.setStrokeWidth(1);
            drawSingleText(display, innerArea, pos, pg.lines.get(i), pg, setting, false);
            pos.y += setting.txtTheme.font.getHeight();

        }
    }

    /**
     * Draws the page as a ring that scrolls past a seam at curRowOffset. The offset is rounded
     * down to a whole row: with height 40 and offset 95, acc is pos.y+80. The first line is drawn
     * from the seam downward, and each later line follows one row gap lower. A line that would
     * pass the text area bottom wraps back to pos.y, so the lines after it fill in above the seam.
     */
    protected void drawNormalDropText(AndroidDisplay display, Rect bkArea,
                                      Rect innerArea, ViewerSetting setting, TextPage pg) {
        pg.calcFirstLinePos(pos, setting);
        TextFont txtFont = setting.txtTheme.font;
        this.workArea.left = pos.x;
        this.workArea.right = pos.x + pg.maxLineWidth;
        this.workArea.top = pos.y + setting.txtSetting.curRowOffset;
        this.workArea.bottom = pos.y + setting.txtSetting.curRowOffset
                / txtFont.getHeight() * txtFont.getHeight() + txtFont.size;

        // The last list entry is the row cut by the seam. It also draws the divider.
        int endRow = pg.lines.size() - 1;
        int acc = pos.y + setting.txtSetting.curRowOffset
                / txtFont.getHeight() * txtFont.getHeight();
        Rect textArea = setting.getTextArea(false);

        // k and i always advance together.
        for (int k = 0, i = 0; i < pg.lines.size(); k++, i++) {
            boolean restore = false;

            /*---------------------------------------*/
            if (k == endRow) {
                this.workArea.bottom = pos.y + setting.txtSetting.curRowOffset;

                // The divider is drawn one pixel below the seam, but only when the seam lies above
                // the bottom of the page's last full row, that is maxLineCount rows less the final
                // row gap.
                if (this.workArea.bottom + 1 < pos.y
                        + (txtFont.getHeight() * pg.maxLineCount)
                        - txtFont.rowGap) {
                    this.paint.setColor(setting.txtTheme.font.color & 0x80ffffff);
                    display.canvas.drawLine(textArea.left,
                            this.workArea.bottom + 1, textArea.right,
                            this.workArea.bottom + 1, this.paint);
                }

                // With no offset the seam row is not drawn at all, so the method ends here.
                if (setting.txtSetting.curRowOffset <= 0)
                    return;

                display.canvas.save();
                display.canvas.clipRect(this.workArea);

                // The clip keeps the area from the wrapped top down to the seam. The line itself
                // is placed at the rounded-down row acc, so only its part above the seam shows.
                this.workArea.bottom = acc + txtFont.size;
                restore = true;
            }

            // The first line is clipped from the seam down to half a size below its slot, so
            // nothing shows above the seam.
            if (k == 0) {
                if (!restore)
                    display.canvas.save();
                display.canvas.clipRect(this.workArea.left, this.workArea.top,
                        this.workArea.right, this.workArea.bottom + txtFont.size / 2);
                restore = true;
            }
            /*---------------------------------------*/
            pos1.x = (int) this.workArea.left;
            pos1.y = (int) (this.workArea.bottom - txtFont.size);
            drawSingleText(display, innerArea, pos1, pg.lines.get(i), pg, setting, false);

            if (restore)
                display.canvas.restore();

            // The next row starts one row gap lower. If it would not fit above the text area
            // bottom, it wraps to the top line position.
            this.workArea.top = this.workArea.bottom + txtFont.rowGap;
            if (this.workArea.top + txtFont.size > textArea.bottom)
                this.workArea.top = pos.y;

            this.workArea.bottom = this.workArea.top + txtFont.size;
        }
    }

    /**
     * Lines lying wholly above or below the inner area are skipped. Each char then gets a colour,
     * an optional background, a script conversion and possibly a rotation, and the pen moves right
     * by its width.
     */
    protected void drawSingleText(AndroidDisplay display, Rect innerArea,
                                  Point pos, TextLine line, TextPage pg, ViewerSetting setting, boolean isTitle) {
        if (pos.y > innerArea.bottom || pos.y + setting.txtTheme.font.size < innerArea.top)
            return;

        int col = setting.txtTheme.font.color;
        int bkColor = setting.txtTheme.selTheme.bkgColor;
        Theme theme = setting.txtTheme;
        TextRange range = pg.getSelection();
        HyperLinks lnks = pg.getLinks();
        Annotations annos = pg.getAnnotations();

        // ascent is negative, so py is the baseline below the line top. For example, pos.y 100
        // with ascent -18 gives 118.
        float px = pos.x, py = pos.y - this.paint.ascent();
        if (ValueUtil.isEmpty(line))
            return;

        HyperLink lnk = null;
        Annotation anno = null;
        boolean drawUnderLine = false, isSelected = false;

        for (int i = 0; i < line.size; i++) {

            col = setting.txtTheme.font.color;
            drawUnderLine = false;
            isSelected = false;

            // -----------draw link Begin----------------
            if (lnks != null) {
                // The current link is kept while the following chars fall inside it, so a new
                // search runs only when the text leaves it.
                if (lnk != null && !lnk.in(line.textPos[i]))
                    lnk = null;

                if (lnk == null)
                    lnk = lnks.intersect(line.textPos[i]);

                if (lnk != null) {
                    // A link that has been read takes precedence over an image link, which takes
                    // precedence over a text link.
                    if (lnk.hasRead) // 已读取过
                        col = theme.linkTheme.clickedLinkColor;
                    else if (lnk.includeImage()) // 图片链接
                        col = theme.linkTheme.imgLinkColor;
                    else
                        // 文本链接
                        col = theme.linkTheme.txtLinkColor;

                    // No underline is drawn under a space in the first two positions of a line,
                    // which keeps leading indentation plain.
                    drawUnderLine = !(TextEncoding
                            .isSpace(line.text[i]) && i <= 1)
                            && theme.linkTheme.showUnderline;
                }
            }
            // -----------draw link End----------------

            if (null != annos && !annos.isEmpty()) {
                // -----------draw annotation Begin----------------
                if (anno != null && !anno.in(line.textPos[i]))
                    anno = null;

                if (anno == null)
                    anno = annos.intersect(line.textPos[i]);

                // An annotation marks the char as highlighted, using the theme annotation colour
                // or the annotation's own colour.
                if (anno != null) {
                    if (anno.useThemeAnnoColor())
                        bkColor = setting.txtTheme.selTheme.annoBkgColor;
                    else
                        bkColor = anno.color;

                    isSelected = true;
                }
                // -----------draw annotation End----------------
            }

            // 选中文本
            if (range != null && range.in(line.textPos[i]))
                isSelected = true;

            // The first two chars of an indented paragraph line are never highlighted. Neither is
            // any title line longer than 100 chars.
            if (line.isParagFirstLine && i < 2 && setting.txtTypeset.isFirstLineIndent)
                isSelected = false;

            if (line.isTitleLine && line.size > 100)
                isSelected = false;

            if (isSelected) {
                // In reading mode the background uses a fixed colour at alpha 25. It spans the
                // char width plus the word gap, and runs from half a row gap above the ascent to
                // half a row gap below the baseline.
                if (inReading) {
                    bkColor = ReadingSelectView.SELECT_COLOR;
                    this.workArea.set(
                            px,// 减去*rowGap/2是因为draw时字要略下移*rowGap ，覆盖整行
                            py + this.paint.ascent() - setting.txtTheme.font.rowGap / 2,
                            px + line.charWidth[i] + line.wordGap, py
                            + setting.txtTheme.font.rowGap / 2);
                } else {
                    bkColor = setting.txtTheme.selTheme.bkgColor;
                    col = setting.txtTheme.selTheme.txtColor;
                    // Otherwise the rect is widened on each side by half the word gap plus 1 px,
                    // so the rects of neighbouring chars meet without gaps.
                    this.workArea.left = px - line.wordGap / 2.0f - 1;
                    this.workArea.top = py + this.paint.ascent() - setting.txtTheme.font.rowGap / 2;
                    this.workArea.right = px + line.charWidth[i] + line.wordGap / 2.0f + 1;
                    this.workArea.bottom = py + this.paint.descent() + setting.txtTheme.font.rowGap / 2;
                }
                this.paint.setColor(bkColor);
                if(inReading){
                    paint.setAlpha(25);
                }
                display.canvas.drawRect(this.workArea, this.paint);

            }

            if (line.text[i] >= 0x20) { // skip control characters
                this.paint.setColor(col);
                this.paint.setUnderlineText(drawUnderLine);
                this.covertChar[0] = line.text[i];
                // Mode 2 converts the other way, and any other value leaves the char unchanged.
                switch (setting.txtTypeset.chineseCovertMode) {
                    case 1: // convert to 繁体
                        this.covertChar[0] = UnicodeConvertUtil.chs2chr(this.covertChar[0]);
                        break;
                    case 2:
                        this.covertChar[0] = UnicodeConvertUtil.chr2chs(this.covertChar[0]);
                        break;
                    default:
                        break;
                }

                // In vertical typesetting only chars at 0x80 or above are rotated, and not those
                // listed in specailChar. ASCII and the listed punctuation are drawn upright.
                boolean isDrawVertical = setting.txtTypeset.isVertical && this.covertChar[0] >= 0x80;

                if (isDrawVertical) {
                    for (int m = 0; m < this.specailChar.length; m++) {
                        if (this.specailChar[m] == this.covertChar[0]) {
                            isDrawVertical = false;
                            break;
                        }

                    }
                }

                // The glyph is rotated -90 degrees about a point just right of the pen on the
                // baseline, then shifted by size minus descent. save and restore keep this
                // transform from reaching later chars.
                if (isDrawVertical) {
                    display.canvas.save();
                    display.canvas
                            .rotate(-90, px + this.paint.descent(), py);
                    display.canvas.translate(0,
                            setting.txtTheme.font.size - this.paint.descent());
                    display.canvas.drawText(this.covertChar, 0, 1, px, py,
                            this.paint);
                    display.canvas.restore();
                } else
                    display.canvas.drawText(this.covertChar, 0, 1, px, py,
                            this.paint);
            }

            // Title chars advance by 1.5 times their width with no word gap, so a width of 21
            // gives 21*3/2 = 31. Other chars advance by their width plus the word gap.
            px += isTitle ? line.charWidth[i] * 3 / 2 : line.charWidth[i] + line.wordGap;
        }

        // In vertical mode a faint rule is drawn under each line across maxLineWidth. The colour
        // has some alpha bits forced on.
        if (setting.txtTypeset.isVertical) {
            this.paint.setColor(setting.txtTheme.font.color | 0x20000000);
            display.canvas.drawLine(pos.x, this.paint.descent() - this.paint.ascent() + pos.y + setting.txtTheme.font.rowGap / 2, pos.x + pg.maxLineWidth, this.paint.descent() + py + setting.txtTheme.font.rowGap / 2, this.paint);
        }
    }

    /**
     * Chars that stay upright in vertical typesetting.
     */
    private char[] specailChar = String.valueOf("“”‘’：《》＜＞（）【】｛｝").toCharArray();
    private Activity mActivity;
    private char[] covertChar = {0};
    private BitmapDrawable left, right;

    /**
     * Lays out the bottom info bar from both ends toward the middle. The percent text goes at the
     * left, the battery at the right, and the time just left of the battery. The book title is
     * then centred in whatever width remains.
     */
    protected void drawInfoText(AndroidDisplay display, Rect bkArea,
                                Rect innerArea, ViewerSetting setting, TextPage pg) {

        if (!setting.infoAreaIsVisible())
            return;

        Rect textArea = setting.getTextArea(true);
        int oy = textArea.bottom - setting.infoArea.height();
        // oy is the top of the info bar. Nothing is drawn when the bar lies outside the inner
        // area.
        if (oy >= innerArea.bottom || oy + setting.infoArea.height() <= innerArea.top)
            return;

        this.paint.setColor(setting.txtTheme.font.color & 0xc0ffffff);
        this.paint.setTextSize(setting.infoArea.infoFontSize);
        this.paint.setTextAlign(Align.LEFT);

        // Despite its name, orgX holds the baseline y shared by all the info texts.
        int orgX = (int) (textArea.bottom - this.paint.ascent()
                - setting.infoArea.infoFontSize - setting.infoArea.infoAreaRowGap);
        int iconY = textArea.bottom - setting.infoArea.infoFontSize - setting.infoArea.infoAreaRowGap;

        pg.calcFirstLinePos(this.pos1, setting);
        String s = setting.infoArea.getPercentString();
        // Adding 1.5 before truncating pads the width: 40.2 becomes 41.
        int w = (int) (this.paint.measureText(s) + 1.5);
        display.canvas.drawText(s, this.pos1.x, orgX, this.paint);
        int x0 = this.pos1.x + w;
        int x1;

        if (setting.infoArea.showBatteryIcon) {
            // The body is 0.6 times the info font size high and 1.9 times that wide, with its
            // right edge at the end of the line width. Font size 20 gives h 12 and w1 22.8.
            float h = setting.infoArea.infoFontSize * 0.6f;
            float w1 = 1.9f * h;
            float density = AndroidHardware.getDensity(((Activity) display.viewer.getContext()));
            float h1 = 4 * density;
            float batteryRight = this.pos1.x + pg.maxLineWidth;
            int y1 = (int) (iconY + setting.infoArea.infoFontSize * 0.25f);
            float percent1 = setting.infoArea.getBatteryLifePercent() / 100.0f;
            float padding = density * 2;
            // Below 20% the fill turns red. The outline colour set afterwards replaces it for the
            // body and the cap.
            if (percent1 < 0.2) {
                this.paint.setColor(0xFFFF0000);
            }
            Canvas canvas = display.canvas;

            // battery level fill
            float fillRight = batteryRight - density;
            // The fill grows leftward from the right edge in proportion to the charge. At 50% with
            // density 2, the padding is 4, so the fill is 0.5 * (22.8 - 4) = 9.4 px wide.
            float fillLeft = fillRight - percent1 * (w1 - padding);
            float fillTop = y1 + density;
            float fillBottom = y1 + h - density;

            canvas.drawRect(fillLeft, fillTop, fillRight, fillBottom, this.paint);

            float bodyLeft = batteryRight - w1;
            this.paint.setColor(setting.txtTheme.font.color & 0x80ffffff);
            this.paint.setStrokeWidth(2);
            this.paint.setStyle(Style.STROKE);
            display.canvas.drawRect(bodyLeft, y1, batteryRight, y1 + h, this.paint);
            this.paint.setStyle(Style.FILL);

            // battery cap
            float capCenterY = y1 + h / 2f;
            // The cap sits left of the body. It is padding wide and 4 density units high, centred
            // on the body's middle.
            display.canvas.drawRect(bodyLeft - padding, capCenterY - h1 / 2f,
                    bodyLeft, capCenterY + h1 / 2f, this.paint);
            // x1 becomes the left limit of the battery, so the time can be placed before it.
            x1 = (int) (bodyLeft - padding + 0.5f);
        } else {
            String battery = setting.infoArea.getBetteryLifeString();
            this.paint.setTextAlign(Align.RIGHT);
            display.canvas.drawText(battery, this.pos1.x + pg.maxLineWidth, orgX, this.paint);
            // The battery text is right-aligned at the line end, and x1 is its left edge.
            x1 = this.pos1.x + pg.maxLineWidth - (int) (this.paint.measureText(battery) + 1.5);
        }

        this.paint.setTextAlign(Align.RIGHT);
        s = setting.infoArea.getTimeString();
        display.canvas.drawText(s, x1 - 3, orgX, this.paint);
        // x1 now marks the left edge of the time text.
        x1 = x1 - 3 - (int) (this.paint.measureText(s) + 1.5);

        int middleX = this.pos1.x + pg.maxLineWidth / 2;
        // The title gets twice the smaller gap between the centre and the neighbouring texts, so
        // the centred title clears both. For example, a middle of 300, x0 100 and x1 450 gives
        // min(200, 150) * 2 = 300.
        int textAreaW = Math.min(middleX - x0, x1 - middleX) * 2;
        // Width of one CJK char, taken as a quarter of a four-char sample. The title is cut to the
        // number of such chars that fit.
        int fontW = (int) ((this.paint.measureText("字体大小") + 0.5) / 4);

        // If the width rounds to 0, the title is skipped and the paint keeps the info-bar size and
        // right alignment.
        if (fontW != 0) {
            int chineseNum = textAreaW / fontW;
            this.paint.setTextAlign(Align.CENTER);
            s = setting.infoArea.getPaintBookTitle(chineseNum);
            display.canvas.drawText(s, this.pos1.x + pg.maxLineWidth / 2, orgX, this.paint);

            // Puts back the body text size, left alignment and stroke width for the lines drawn
            // after the info bar.
            this.paint.setTextSize(setting.txtTheme.font.size);
            this.paint.setTextAlign(Align.LEFT);
            this.paint.setStrokeWidth(1);
        }
    }


}
