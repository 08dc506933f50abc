package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.util.ACache;

import java.util.List;

/**
 * Welfare popup over the shelf: the first advert's picture (cached as "shelf_welfare_bitmap") and
 * its title; "look" opens the advert.
 */
public class ShelfWelfareDialog extends AlertDialog {

    public ShelfWelfareDialog(Context context) {
        super(context);
    }

    public void show(final List<AdvertInfo> adverts, Object unused) {
        if (adverts == null || adverts.isEmpty()) {
            return;
        }
        final AdvertInfo advert = adverts.get(0);
        Bitmap bm = ACache.get(getContext()).getAsBitmap("shelf_welfare_bitmap");
        if (bm != null) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            image.setImageBitmap(bm);
            setView(image);
        }
        setTitle(advert.getVcFstTitle());
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.fuli_go), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdverInfoManager.getInstance().openWAP(getContext(), advert);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), (OnClickListener) null);
        show();
    }
}
