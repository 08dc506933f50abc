package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.data.HeWholeBuyContent;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.IHttpCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisHeReader;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 和阅读包月过期后重新订购：显示包月名称和价格，"获取验证码"请和阅读发短信验证码，填入验证码后"订购"。
 * 订购成功后重取正文，回调 onFinished(正文)；没订上时提示和阅读的回复并回调 onFailed。
 */
public class HeReadValidatedCodeDlg extends AlertDialog {

    public HeReadValidatedCodeDlg(Context context) {
        super(context);
    }

    public void show(final HeWholeBuyContent content, final INBSApiCallback callback) {
        final Context ctx = getContext();
        final EditText codeEdit = new EditText(ctx);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint(R.string.thrid_read_he_code_hint);
        setView(codeEdit);
        setTitle(R.string.thrid_read_he_order_title);
        setMessage(ctx.getString(R.string.thrid_read_he_order_msg, content.getProductName(),
                StringUtil.toYuan(content.getPrice())));
        setButton(BUTTON_POSITIVE, ctx.getString(R.string.thrid_read_he_order_ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEUTRAL, ctx.getString(R.string.thrid_read_he_get_code), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, ctx.getString(R.string.thrid_read_he_remind_cancel),
                (DialogInterface.OnClickListener) null);
        show();
        // 取验证码不关闭对话框
        getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuqestUtlisHeReader.getOrderCode(content.getProductId(), new IHttpCallback() {
                    @Override
                    public void onFinished(Object result) {
                        JsonObject o = (JsonObject) result;
                        if (o != null && o.has("message")) {
                            Toast.makeText(ctx, o.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Object reason) {
                        Toast.makeText(ctx, R.string.thrid_read_he_buy_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(ctx, R.string.thrid_read_he_code_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                order(content, code, callback);
            }
        });
    }

    private void order(final HeWholeBuyContent content, String code, final INBSApiCallback callback) {
        RuqestUtlisHeReader.orderMonthly(content.getProductId(), code,
                HeReadChapterBuyDlg.thenContent(getContext(), content.getBid(), content.getCid(), callback));
    }
}
