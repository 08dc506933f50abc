package com.torsaza.framework.os.android.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;

/**
 * Quit dialog with an advert picture (advert type 5): "quit" closes the screen that asked.
 */
public class GDTShowDialog extends AlertDialog {

    private AdvertInfo advert;

    public GDTShowDialog(Context context) {
        super(context);
    }

    public void setGdtData(AdvertInfo advert) {
        this.advert = advert;
    }

    @Override
    public void show() {
        setMessage(getContext().getString(R.string.dlg_quit_confirm));
        if (advert != null && advert.getVcImgUrl() != null) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            Glide.with(getContext()).load(advert.getVcImgUrl()).into(image);
            setView(image);
        }
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.btn_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getOwnerActivity() != null) {
                    getOwnerActivity().finish();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), (OnClickListener) null);
        super.show();
    }
}
