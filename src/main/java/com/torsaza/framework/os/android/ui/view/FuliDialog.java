package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.ui.uicontrols.fragment.AllBookShelfRefactor;
import com.torsaza.framework.os.android.util.ReferenceUtils;

/**
 * Welfare ("福利") dialog of the home screen: "go" leads to the book city through the store
 * listener; either answer marks the dialog as seen (ReferenceUtils "Fuli").
 */
public class FuliDialog extends AlertDialog {

    private AllBookShelfRefactor.OnBookStoreListener storeListener;

    public FuliDialog(Context context) {
        super(context);
    }

    public void setStoreListener(AllBookShelfRefactor.OnBookStoreListener storeListener) {
        this.storeListener = storeListener;
    }

    @Override
    public void show() {
        setTitle(R.string.fuli_title);
        setMessage(getContext().getString(R.string.fuli_message));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.fuli_go), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReferenceUtils.setString(getContext(), "Fuli", "true");
                if (storeListener != null) {
                    storeListener.gotoBookStore();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReferenceUtils.setString(getContext(), "Fuli", "true");
            }
        });
        super.show();
    }
}
