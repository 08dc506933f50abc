package com.torsaza.framework.os.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;

import com.torsaza.framework.model.file.format.pic.IKJPicFile;
import com.torsaza.framework.model.viewer.IDisplay;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IDocumentRender;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.IPicDocument;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.ui.main.AndroidDisplay;

/**
 * Draws the current picture of a picture document: fitted into the work area, times the
 * document's zoom, centred; under it, while the info area shows, the title.
 */
public class AndroidPicDocumentRender implements IDocumentRender {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int cachedIndex = -1;
    private IKJPicFile cachedFile;
    private Bitmap cached;

    @Override
    public void draw(IDisplay display, IDocument doc, Rect workArea, Rect updateRect) {
        if (!(doc instanceof IPicDocument) || !(display instanceof AndroidDisplay) || workArea == null) {
            return;
        }
        IPicDocument picDoc = (IPicDocument) doc;
        IKJPicFile file = picDoc.getIKJPicFile();
        if (file == null) {
            return;
        }
        int index = (int) picDoc.getCurPos();
        if (file != cachedFile || index != cachedIndex || cached == null || cached.isRecycled()) {
            byte[] data = file.getPicData(index);
            cached = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            cachedFile = file;
            cachedIndex = index;
        }
        if (cached == null) {
            return;
        }
        float fit = Math.min(workArea.width() / (float) cached.getWidth(),
                workArea.height() / (float) cached.getHeight());
        float scale = fit * (picDoc.getZoomScale() > 0 ? picDoc.getZoomScale() : 1f);
        float w = cached.getWidth() * scale;
        float h = cached.getHeight() * scale;
        float left = workArea.left + (workArea.width() - w) / 2;
        float top = workArea.top + (workArea.height() - h) / 2;
        ((AndroidDisplay) display).canvas.drawBitmap(cached, null,
                new android.graphics.RectF(left, top, left + w, top + h), paint);
        ViewerSetting setting = doc.getViewer().setting;
        View host = ((AndroidDisplay) display).viewer;
        if (setting.infoAreaIsVisible() && host instanceof IKJViewerHost) {
            // The info line: the host's title, which counts the pictures ("name (n/N)").
            Paint info = new Paint(Paint.ANTI_ALIAS_FLAG);
            info.setColor(setting.txtTheme.font.color & 0xc0ffffff);
            info.setTextSize(setting.infoArea.infoFontSize);
            info.setTextAlign(Paint.Align.CENTER);
            ((AndroidDisplay) display).canvas.drawText(((IKJViewerHost) host).getTitle(),
                    workArea.left + workArea.width() / 2f, workArea.bottom - setting.infoArea.infoAreaRowGap, info);
        }
    }
}
