package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;
import java.util.List;

/**
 * Dialogs and shelf helpers shared by the home screen, the shelf and the web screens.
 */
public class UIFactory {

    /** OK / Cancel of the confirm dialogs. */
    public interface DlalogClickListener {
        void onClickOk();

        void onClickCancel();
    }

    // 把书加到书架（本地阅读历史）并存盘；已在书架上的书移到最前
    public static void addToShelf(Activity activity, String path) {
        if (path == null) {
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        File pic = new File(path);
        // 一张图片记为它的图片集 "目录|图片"，与阅读器（PicDocument）的记录同为一本书
        if (pic.isFile() && KJFileFactory.isCoverFile(String.valueOf(FileInfo.getFileExeName(path)))) {
            path = KJFileUrl.makePath(pic.getParent(), pic.getName());
        }
        ApplicationInfo.startService(activity);
        if (ApplicationInfo.history == null) {
            ApplicationInfo.loadHistory(activity);
        }
        BookUrl book = ApplicationInfo.history.find(new BookUrl(path));
        if (book == null) {
            book = new BookUrl(path);
        }
        List<BookUrl> removed = ApplicationInfo.history.add(book, true);
        StorageService.instance().deleteReadHistory(removed);
        StorageService.instance().saveReadHistory(ApplicationInfo.history);
    }

    // 退出确认：确定后关闭首页
    public static void showQuitDlg(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_title)
                .setMessage(R.string.dlg_quit_confirm)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    public static Dialog createCustomServiceDlg(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.common_web_tel)
                .setMessage(R.string.custom_service_info)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
    }

    public static void showConfirmDlg(Activity activity, int titleRes, int messageRes, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(messageRes)
                .setPositiveButton(R.string.btn_ok, ok)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // 载入别的账号的云书架：选一个账号名
    public static void showSyncOtherUserListDlg(final Context context, final String[] userNames) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.menu_load_other_cloud_books)
                .setItems(userNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SyncUtil.getInstance().loadUserOnlineBooks(userNames[which], context);
                    }
                })
                .show();
    }

    // 云书架上有书更新了：确定时 listener 收到 "OK"，取消时 "CANCEL"
    public static void showUpdateBookDlg(Activity activity, List<BookNetMark> updateBooks, final UIListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_title)
                .setMessage(activity.getString(R.string.update_books_confirm, updateBooks.size()))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.notifyUI("OK");
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.notifyUI("CANCEL");
                    }
                })
                .show();
    }

    // 书的文件已不在：问是否从书架删除
    public static void deleteInvalidBookDlg(Context context, final DlalogClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.tips_title)
                .setMessage(R.string.invalid_book_delete)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickOk();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickCancel();
                    }
                })
                .show();
    }
    // ---- 阅读器的对话框 ----

    // 确认对话框：确定 / 取消各有回调（取消可为 null）
    public static void showConfirmDlg(Activity activity, int titleRes, int messageRes, DialogInterface.OnClickListener ok,
                                      DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(messageRes)
                .setPositiveButton(R.string.btn_ok, ok)
                .setNegativeButton(R.string.btn_cancel, cancel)
                .show();
    }

    // 确认对话框，内容为带格式的文字（书城页面的对话框）
    public static void showConfirmDlg(Activity activity, int titleRes, android.text.Spanned message,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(message)
                .setPositiveButton(R.string.btn_ok, ok)
                .setNegativeButton(R.string.btn_cancel, cancel)
                .show();
    }

    // 输入充值金额（元）的对话框，确定后以分回调
    public interface OnInputMoneyListener {
        void OnInput(long money);
    }

    public static void showInputMoney(Context context, final OnInputMoneyListener listener) {
        final android.widget.EditText input = new android.widget.EditText(context);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("充值金额（元）");
        new AlertDialog.Builder(context)
                .setTitle("输入充值金额")
                .setView(input)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long fen = 0;
                        try {
                            fen = Math.round(Double.parseDouble(input.getText().toString().trim()) * 100);
                        } catch (NumberFormatException e) {
                        }
                        listener.OnInput(fen);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // 确认对话框，按钮文字可指定
    public static void showConfirmDlg(Activity activity, int titleRes, int messageRes, int okRes, int cancelRes,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDlg(activity, titleRes, activity.getString(messageRes), okRes, cancelRes, ok, cancel);
    }

    public static void showConfirmDlg(Activity activity, int titleRes, String message, int okRes, int cancelRes,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDlg(activity, titleRes, message, okRes, cancelRes, ok, cancel, null);
    }

    // 同上，关闭对话框（无论怎样关闭）时再通知 dismiss
    public static void showConfirmDlg(Activity activity, int titleRes, int messageRes, int okRes, int cancelRes,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
                                      DialogInterface.OnDismissListener dismiss) {
        showConfirmDlg(activity, titleRes, activity.getString(messageRes), okRes, cancelRes, ok, cancel, dismiss);
    }

    public static void showConfirmDlg(Activity activity, int titleRes, String message, int okRes, int cancelRes,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
                                      DialogInterface.OnDismissListener dismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(message)
                .setPositiveButton(okRes, ok)
                .setNegativeButton(cancelRes, cancel)
                .setOnDismissListener(dismiss)
                .show();
    }

    // 五星好评截图确认框：有截图时显示截图（msgRes 为 0 时不显示文字），ok 上传，reselect 重新选图
    public static void perfectCommentDlg(Activity activity, int msgRes, android.graphics.Bitmap image, int okRes,
                                         int cancelRes, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener reselect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (msgRes != 0) {
            builder.setMessage(msgRes);
        }
        if (image != null) {
            android.widget.ImageView view = new android.widget.ImageView(activity);
            view.setAdjustViewBounds(true);
            view.setImageBitmap(image);
            builder.setView(view);
        }
        builder.setPositiveButton(okRes, ok)
                .setNegativeButton(cancelRes, reselect)
                .show();
    }

    // 确认对话框：按钮文字为 null 时用“确定”“取消”
    public static void commonConfirmDlg(String title, String message, String ok, String cancel, Activity activity,
                                        final DlalogClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok != null ? ok : activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickOk();
                    }
                })
                .setNegativeButton(cancel != null ? cancel : activity.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onClickCancel();
                            }
                        })
                .show();
    }

    // 离开阅读时问是否加入书架
    public static void showAddBookDlg(Activity activity, String message, DlalogClickListener listener) {
        commonConfirmDlg(activity.getString(R.string.tips_title), message, null, null, activity, listener);
    }

    // 查找结束后问是否回到查找前的位置
    public static void showConfirmCurPosDlg(Activity activity, final com.torsaza.framework.model.viewer.KJViewer viewer,
                                            final com.torsaza.framework.model.viewer.Bookmark oldPos) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_title)
                .setMessage("是否回到查找前的位置？")
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewer.jumpToBm(oldPos);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // 带自定义内容的确认对话框（包月书切换购买方式）
    public static void showBuyBookTips(Activity activity, android.view.View content, DialogInterface.OnClickListener ok,
                                       DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(R.string.btn_ok, ok)
                .setNegativeButton(R.string.btn_cancel, cancel)
                .show();
    }

    // 恢复默认设置：确认按钮（id btn_confirm）和取消按钮都交给 listener，点后关闭
    public static void showResetDlg(Activity activity, final android.view.View.OnClickListener listener) {
        android.widget.LinearLayout box = new android.widget.LinearLayout(activity);
        box.setOrientation(android.widget.LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        android.widget.TextView msg = new android.widget.TextView(activity);
        msg.setText(R.string.reset_setting_confirm);
        box.addView(msg);
        android.widget.Button confirm = new android.widget.Button(activity);
        confirm.setId(R.id.btn_confirm);
        confirm.setText(R.string.btn_ok);
        box.addView(confirm);
        android.widget.Button cancel = new android.widget.Button(activity);
        cancel.setText(R.string.btn_cancel);
        box.addView(cancel);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(box).create();
        android.view.View.OnClickListener l = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        };
        confirm.setOnClickListener(l);
        cancel.setOnClickListener(l);
        dialog.show();
    }

    // 单选对话框，选中后关闭
    private static void showChoiceDlg(Activity activity, String title, String[] items, int checked,
                                      final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    // 繁简转换：0 不转换，1 简转繁，2 繁转简
    public static void showChineseConvertModeDlg(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer) {
        showChoiceDlg(activity, "繁简转换", new String[]{"不转换", "简体转繁体", "繁体转简体"},
                viewer.setting.txtTypeset.chineseCovertMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewer.setting.txtTypeset.chineseCovertMode = which;
                        viewer.fireChangeThemeEvent(null);
                    }
                });
    }

    // 网页排版：自适应屏幕宽度或原始布局
    public static void showWebViewLayoutAlgorDlg(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer) {
        showChoiceDlg(activity, "网页排版", new String[]{"适应屏幕宽度", "原始布局"},
                viewer.setting.htmlSetting.autoFitScreenWidth ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewer.setting.htmlSetting.autoFitScreenWidth = which == 0;
                        viewer.fireChangeThemeEvent(null);
                    }
                });
    }

    // 图片缩放方式：0 适应屏幕，1 适应宽度，2 原始大小
    public static void createPicZoomModeDlg(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer) {
        showChoiceDlg(activity, "缩放方式", new String[]{"适应屏幕", "适应宽度", "原始大小"},
                viewer.setting.picSetting.picOpenMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewer.setting.picSetting.picOpenMode = (byte) which;
                        viewer.refresh(true, null);
                    }
                });
    }

    // 文本编码（无 BOM 的文本所用的字符集）；换后从当前位置重新打开
    public static void showCharsetListDlg(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer) {
        final String[] charsets = {"GBK", "GB18030", "BIG5", "UTF-8"};
        int checked = java.util.Arrays.asList(charsets).indexOf(
                com.torsaza.framework.model.file.encoding.TextEncoding.DefaultAnsiCharsetName);
        showChoiceDlg(activity, "文字编码", charsets, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                com.torsaza.framework.model.file.encoding.TextEncoding.DefaultAnsiCharsetName = charsets[which];
                if (viewer.isOpen()) {
                    viewer.openFile((String) viewer.doc.getFullPath(), viewer.doc.getBookmark(), 109);
                }
            }
        });
    }

    // 跳到百分比位置：拖动后跳转
    public static Dialog showSeekFilePosDlg(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer) {
        final android.widget.SeekBar bar = new android.widget.SeekBar(activity);
        bar.setMax(1000);
        float percent = viewer.isOpen() ? viewer.doc.getPercent() : 0f;
        bar.setProgress((int) (percent * 1000));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("跳转到")
                .setView(bar)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        viewer.jumpToPercentage(bar.getProgress() / 1000f);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    // 选中文字 / 批注的浮动工具条（显示在阅读界面的浮动面板里）
    public static void showFloatingTextToolbar(Activity activity, int[] textRes, int[] idRes, int y, int anchor, Object tag,
                                               com.torsaza.framework.hd.os.android.ui.uicontrols.ToolbarClickListener listener) {
        if (!(activity instanceof com.torsaza.framework.os.android.ui.main.TorsaZaApp)) {
            return;
        }
        com.torsaza.framework.hd.os.android.ui.uicontrols.FloatingPanel panel =
                ((com.torsaza.framework.os.android.ui.main.TorsaZaApp) activity).getFrame().getFloatingPanel();
        panel.setFloatingTextToolbar(y, anchor, textRes, idRes, listener, tag);
        panel.setVisibility(android.view.View.VISIBLE);
    }

    // 选颜色
    public static void showColorDlg(Context context, int color, int titleRes, boolean showAlpha,
                                    com.torsaza.framework.os.android.ui.uicontrols.ColorPickerDialog.OnColorChangedListener listener) {
        new com.torsaza.framework.os.android.ui.uicontrols.ColorPickerDialog(context, color, context.getString(titleRes),
                listener).show();
    }

    // 一组阅读命令的列表，点一项执行该命令
    public static void showToolbox(Activity activity, final com.torsaza.framework.os.android.model.AndroidKJViewer viewer,
                                   final int[] cmds) {
        if (cmds == null || cmds.length == 0) {
            return;
        }
        String[] names = new String[cmds.length];
        for (int i = 0; i < cmds.length; i++) {
            names[i] = activity.getString(ResourceManager.getToolbarText(cmds[i]));
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewer.onViewerCmd(cmds[which]);
                    }
                })
                .show();
    }
}
