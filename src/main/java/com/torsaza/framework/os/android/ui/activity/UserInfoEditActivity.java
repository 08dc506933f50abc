/*
 * Shows the signed-in user's profile (account, avatar, nickname, email, sex and bound phone) and
 * sends each row tap to a dialog or a sub-activity. Changing the avatar runs as a chain. Events
 * tagged "setAvaterFromCamera" or "setAvaterFromGallery" set isCamera and ask for storage
 * permission, and for camera permission too when capturing. Capture or gallery pick comes next,
 * then a system crop activity, and onActivityResult finally decodes the cropped image, shows it
 * and uploads it. mUserInfo is the shared profile copy: it is rendered by refreshAccount, edited
 * in place by setSex and reloaded from AppManager after each sub-activity returns. isCamera,
 * mImageUri and mCropUri carry state between the capture, crop and result steps.
 */
package com.torsaza.framework.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.install.OSUtil;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.activity.UserOSActivity;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.wifi.util.FileUtil;
import com.torsaza.framework.os.android.permission.PermissionDialogClickListener;
import com.torsaza.framework.os.android.permission.PermissionUtils;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserHelperUtil;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.ui.uicontrols.CircleImageView;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.AvaterChangeDiaolog;
import com.torsaza.framework.os.android.ui.view.LoginOutDiaolog;
import com.torsaza.framework.os.android.ui.view.SexSelectedDialog;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.yuanju.smspay.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the six profile rows and the logout button, and its
 * subscriber methods receive EventBus events only between register in initContentView and
 * unregister in onDestroy.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; when it is granted, the whole permission
     * chain restarts from the storage check.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    /**
     * Output Uri of the camera-photo crop, set in startBigPhotoZoom only while external storage is
     * mounted, and read back when the crop result arrives with isCamera true.
     */
    private Uri mImageUri;
    /**
     * Scratch file in the external storage root, used both as the camera's capture output and as
     * the gallery crop's EXTRA_OUTPUT; the app-root cache file with the same name is a different
     * path.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    /**
     * Target size in pixels, together with output_Y, for the gallery crop output and for every
     * decode before display or upload.
     */
    private static final int output_X = 150;
    /*返回码*/
    private final int REQUEST_CODE_ALBUM = 4002;  // 相册返回码
    private final int REQUEST_CODE_CAMERA = 4003; // 相机返回码
    private final int REQUEST_CODE_CROP = 4004;   // 裁剪返回码
    /**
     * The four profile sub-activity codes are all handled alike in onActivityResult, by reloading
     * the user info from AppManager and re-rendering.
     */
    private final int REQUEST_CODE_USERINFO_NICKNAME = 1000; //修改昵称
    private final int REQUEST_CODE_USERINFO_EMAIL = 2000; //修改邮箱
    private final int REQUEST_CODE_USERINFO_PHONE = 3000;   //绑定手机
    private final int REQUEST_CODE_USERINFO_PWD = 4000;   //修改密码

    /*登录界面控件*/
    private TextView mAccoutTv;
    private CircleImageView mAvaterIv;
    private TextView mEmailTv; //绑定邮箱
    private TextView mNickNameTv; //昵称
    private TextView mSexTv; //性别
    private TextView mPhoneTv; //绑定手机
    private static final int output_Y = 150;
    /*控件*/
    private RelativeLayout mHeadImgLayout; // 头像
    private RelativeLayout mNickNameLayout; // 昵称
    private RelativeLayout mBindEmailLayout; //绑定邮箱
    private RelativeLayout mModifyPwdLayout; //修改密码
    private RelativeLayout mModifySexLayout; //修改性别
    private RelativeLayout mBindPhoneLayout; //修改绑定手机号
    private Button mLoginOutBtn; //退出登录

    private UserLogingRegisterManager mUserLogingRegisterManager;
    /**
     * Working copy of the profile, loaded lazily from AppManager; while it is null, refreshAccount
     * fills nothing in and setSex does nothing.
     */
    private NBSUserInfo mUserInfo;

    private AvaterChangeDiaolog mADialog;
    /**
     * Only the avatar dialog is assigned here, so it is the one dialog dismissed by onKeyDown and
     * onDestroy.
     */
    private AlertDialog mCurrentDialog;
    private LoginOutDiaolog mLogoutDialog;
    private SexSelectedDialog mSexSelectDialog;
    private String urlpath;
    /**
     * Set by cropRawPhoto to the scratch crop output, so setImageToHeadView can decode from that
     * file when the crop returns no bitmap in its extras.
     */
    private Uri mCropUri;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);

        setTitle(R.string.user_info_edit_title);
        //加载布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.activity_edit_user_info,null);
        setContentView(mainView);

        initViews();

        mUserLogingRegisterManager = new UserLogingRegisterManager(UserInfoEditActivity.this);
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view and wires the rows to onClick, then fills the fields from the current user
     * info.
     */
    private void initViews() {
        mAccoutTv = (TextView) findViewById(R.id.tv_account);
        mAvaterIv = (CircleImageView) findViewById(R.id.iv_head);
        mAvaterIv.setRGBColor(222,222,222);//设置边框颜色
        mAvaterIv.invalidate();
        titleView.setText("个人信息");
        mEmailTv = (TextView) findViewById(R.id.tv_email);
        mNickNameTv = (TextView) findViewById(R.id.tv_nickName);
        mSexTv = (TextView) findViewById(R.id.tv_sex);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);

        /*控件*/
        mHeadImgLayout = (RelativeLayout) findViewById(R.id.rlyt_modifyHead);
        mNickNameLayout = (RelativeLayout) findViewById(R.id.rlyt_modifyNickName);
        mBindEmailLayout = (RelativeLayout) findViewById(R.id.rlyt_bindEmailLayout);
        mModifyPwdLayout = (RelativeLayout) findViewById(R.id.rlyt_modifyPassword);
        mModifySexLayout = (RelativeLayout) findViewById(R.id.rlyt_modifySex);
        mBindPhoneLayout = (RelativeLayout) findViewById(R.id.rlyt_bindPhoneLayout);
        mLoginOutBtn = (Button) findViewById(R.id.btn_login_out);

        /*事件添加*/
        mHeadImgLayout.setOnClickListener(this);
        mNickNameLayout.setOnClickListener(this);
        mBindEmailLayout.setOnClickListener(this);
        mModifyPwdLayout.setOnClickListener(this);
        mBindPhoneLayout.setOnClickListener(this);
        mModifySexLayout.setOnClickListener(this);
        mLoginOutBtn.setOnClickListener(this);

        setUserAccount();
    }

    /**
     * getUserAccount only loads when mUserInfo is null, so a copy already held, possibly edited,
     * is rendered as it stands.
     */
    private void setUserAccount() {
        getUserAccount();
        refreshAccount();
    }

    /**
     * Renders mUserInfo into the views and can be called again after any change. When offline, it
     * first shows the cached avatar that setImageToHeadView wrote to the app-root file; a
     * non-empty avatar URL further down then replaces that bitmap.
     */
    private void refreshAccount() {

        /*设置缓存的头像*/
        if (!getNetworkIsAvailable()) {
            try {
                Bitmap bmpTem = ImageUtil.decodeBitmapFromFile(StorageService.getAppRootDir() + "/temp_head_image.jpg", output_X, output_Y);
                mAvaterIv.setImageBitmap(bmpTem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mUserInfo == null)
            return;
        // An empty nickname is filled from AppManager's copy before it is displayed.
        if (StringUtil.isEmpty(mUserInfo.nickName) && AppManager.getInstance().getUserInfo() != null) {
            mUserInfo.nickName = AppManager.getInstance().getUserInfo().nickName;
        }
        if (StringUtil.isEmpty(mUserInfo.name)) {
            mAccoutTv.setText("");
        } else {
            // Account names that AndroidUtil.isPhone accepts are shown masked by hidePhoneNumber;
            // any other name is shown as is.
            if (AndroidUtil.isPhone(mUserInfo.name)) {
                mAccoutTv.setText(UserHelperUtil.hidePhoneNumber(mUserInfo.name));
            } else {
                mAccoutTv.setText(mUserInfo.name);
            }
        }
        // When bindmod is 1, the phone row shows the masked mobile, falling back to the account
        // name if mobile is empty, and the row is disabled; any other value shows the prompt text
        // and enables the row.
        if (mUserInfo.bindmod == 1) {
            mPhoneTv.setText(UserHelperUtil.hidePhoneNumber(StringUtil.isEmpty(mUserInfo.mobile) ? mUserInfo.name : mUserInfo.mobile));
            mBindPhoneLayout.setEnabled(false);
        } else {
            mPhoneTv.setText("用于密码找回");
            mBindPhoneLayout.setEnabled(true);
        }


        mNickNameTv.setText(StringUtil.isEmpty(mUserInfo.nickName) ? "" : mUserInfo.nickName);
        if (StringUtil.isEmpty(mUserInfo.email)) {
            mEmailTv.setText("用于密码找回");
        } else {
            String mail = mUserInfo.email;
            String shownMail = "用于密码找回";
            try {
                int position = mail.length();
                int atPo = mail.indexOf("@");
                if (position > 20) {
                    shownMail = mail.substring(0, 3) + "***" + mail.substring(atPo, position);
                } else {
                    shownMail = mail;
                }
            } catch (Exception e) {
            }
            mEmailTv.setText(shownMail);
        }
        // With no sex from the server, the text comes from SharedPreferences key "userSex" for
        // this account name, default empty. "m" and "w" match without regard to case, and any
        // other value leaves the text as it was.
        if (StringUtil.isEmpty(mUserInfo.sex)) {
            String ssp = SharedPreferenceUtils.getSP(this, "userSex", mUserInfo.name, "");
            mSexTv.setText( ssp );
        }
        else if (mUserInfo.sex.equalsIgnoreCase("m")) {
            mSexTv.setText("男");
        } else if (mUserInfo.sex.equalsIgnoreCase("w")) {
            mSexTv.setText("女");
        }
        if (!StringUtil.isEmpty(mUserInfo.avatar)) {
            // The remote avatar is requested at size 320, unlike the 150-pixel local decodes.
            mAvaterIv.setImageUrl(mUserInfo.avatar, 320);
        }
    }

    private void getUserAccount() {
        if (mUserInfo == null) {
            mUserInfo = AppManager.getInstance().getUserInfo();
        }
    }

    /* 从相册获取 */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery;
        if (Build.VERSION.SDK_INT < 19) {
            intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentFromGallery.setType("image/*"); // 设置文件类型
        } else {
            intentFromGallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intentFromGallery, REQUEST_CODE_ALBUM);
    }

    /* 拍摄照片 */
    public void imageCapture() {
        // The scratch file is deleted and recreated empty so the camera writes a fresh image; an
        // IOException is only printed and the capture still starts.
        File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
        Intent intentFromCapture = null;
        Uri imageUri = null;
        try {
            //判处理缓存图片的头像
            if (file.exists())
                file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(UserInfoEditActivity.this, "com.torsaza.framework.hd.FileProvider", file);
        } else {
            intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = Uri.fromFile(file);
        }

        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);

    }



    /* 显示裁剪后的图片，存到本地后上传 */
    public void setImageToHeadView(Intent intent) {
        // Takes the gallery crop result, shows it, saves it as the cached avatar and uploads it.
        // The bitmap comes from the "data" extra that cropRawPhoto requests; otherwise it is
        // decoded from the crop file or the cached file. Upload is called even when saving fails,
        // reading back whatever the cached file then holds.
        String head_path = StorageService.getAppRootDir() + "/temp_head_image.jpg";
        Bitmap bmpTem = null;
        boolean isNeedDecodeBitmap = false;
        try {
            if ( null != intent ) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    bmpTem = extras.getParcelable("data");
                }else {
                    isNeedDecodeBitmap = true;
                }
            } else {
                isNeedDecodeBitmap = true;
            }
            // If no extras came back, the image is read from the Uri saved in cropRawPhoto. If
            // mCropUri is null, the app-root cache file is read.
            if ( isNeedDecodeBitmap ) {
                String srcPath = head_path;
                if(mCropUri != null){
                    // 4.4 以下的android系统用uri
                    if (Build.VERSION.SDK_INT < 19) {
                        String tmpFilePath = mCropUri.toString();
                        if (tmpFilePath.contains("file")) {
                            if (null != tmpFilePath && tmpFilePath.length() > 7) {
                                tmpFilePath = tmpFilePath.substring(7);
                            }
                        } else {
                            // For content Uris, the path is read from the DATA column.
                            tmpFilePath = FileUtil.getRealFilePath(this, mCropUri);
                        }
                        srcPath = tmpFilePath;
                    } else {
                        srcPath = FileUtil.getRealFilePath(this, mCropUri);
                    }
                }
                //如果需要进行解码，则进行解码
                bmpTem = ImageUtil.decodeBitmapFromFile( srcPath, output_X, output_Y );
            }

            // bmpTem is null when neither the extra nor the decode produced a bitmap, and the view
            // is then given null.
            mAvaterIv.setImageBitmap(bmpTem);
            /* 存储本地化的方法 */
            File file = new File(head_path);
            // Opening the stream truncates the cached file, so with a null bitmap an empty file is
            // left behind for the upload to read.
            FileOutputStream fos = new FileOutputStream(file);
            if (bmpTem != null) {
                // Saved as PNG despite the .jpg name; PNG is lossless, so the quality value 90 has
                // no effect.
                bmpTem.compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }

        uploadImg(head_path);
    }

    /** * 从相册的返回，进入裁剪 */
    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY是剪裁图片的宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
        intent.putExtra("noFaceDetection", true);
        // On Nougat and later the crop app needs an explicit read grant for content Uris it did
        // not create.
        if (OSUtil.hasNougat()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The crop is written to a scratch file so the picked image itself stays untouched.
        Uri cropOutUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutUri);
        mCropUri = cropOutUri;
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlyt_modifyHead: { // 修改头像  上传头像

                // The avatar flow ends in an upload, so the dialog is refused while offline.
                if (!getNetworkIsAvailable()) {
                    ToastHelper.show(UserInfoEditActivity.this, "请连接网络后再进行操作");
                    return;
                }

                // The avatar dialog is created once and reused, and recorded in mCurrentDialog so
                // it can be dismissed on key press or destroy.
                if (mADialog == null)
                    mADialog = new AvaterChangeDiaolog(UserInfoEditActivity.this);
                mCurrentDialog = mADialog;
                mADialog.show();
            }
            break;
            case R.id.rlyt_modifyNickName: {
                startActivityForResult( new Intent(UserInfoEditActivity.this, UserInfoModifyActivity.class)
                        .putExtra("requestCode",REQUEST_CODE_USERINFO_NICKNAME), REQUEST_CODE_USERINFO_NICKNAME );
                // Runs after the start call but before the sub-activity is created, since starting
                // is asynchronous; onActivityResult later reads the possibly changed info back
                // from AppManager.
                AppManager.getInstance().setUserInfo(mUserInfo);
            }
            break;
            case R.id.rlyt_bindEmailLayout: {
                startActivityForResult( new Intent(UserInfoEditActivity.this, UserInfoModifyActivity.class)
                        .putExtra("requestCode",REQUEST_CODE_USERINFO_EMAIL), REQUEST_CODE_USERINFO_EMAIL );
                AppManager.getInstance().setUserInfo(mUserInfo);
            }
            break;
            case R.id.rlyt_modifyPassword: {
                // The password page is reached through UserOSActivity's page intent with page 2
                // rather than UserInfoModifyActivity.
                startActivityForResult( UserOSActivity.getPageIntent( UserInfoEditActivity.this, 2 ),REQUEST_CODE_USERINFO_PWD);
            }
            break;
            case R.id.rlyt_modifySex:
                // The sex dialog is reused and preselected from the current profile; its choice
                // returns through the "setSex" event.
                if (mSexSelectDialog == null)
                    mSexSelectDialog = new SexSelectedDialog(this);
                if( null != mUserInfo )
                    mSexSelectDialog.setDialogSex( mUserInfo.sex );
                mSexSelectDialog.show();
                break;
            case R.id.rlyt_bindPhoneLayout: {
                // The analytics event is sent only when the row is enabled, that is when bindmod
                // is not 1; the bind activity receives mUserInfo as the "userInfo" extra.
                if (mBindPhoneLayout.isEnabled()) {
                    UmengEventService.bindMobilePageEnter();
                }
                startActivityForResult( new Intent( this, UserBindPhoneActivity.class )
                        .putExtra("userInfo", mUserInfo ), REQUEST_CODE_USERINFO_PHONE );
            }
                break;
            case R.id.btn_login_out: {
                if( mLogoutDialog == null )
                    mLogoutDialog = new LoginOutDiaolog( UserInfoEditActivity.this );
                mLogoutDialog.show();
            }
                break;
            default:
                // Any other view id clears AppManager's user-info-changed flag.
                AppManager.getInstance().isUserInfoChange = false;
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {    // 未选择或取消拍照
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:   // 相册
                if (data != null) {
                    Uri uri = data.getData();
                    cropRawPhoto(uri);
                }
                break;
            case REQUEST_CODE_CAMERA:
                // Same file imageCapture told the camera to write, built from the external storage
                // directory and IMAGE_FILE_NAME.
                File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                startBigPhotoZoom(temp);
                break;
            case REQUEST_CODE_CROP:         // 裁剪的返回码
                // The camera crop was started with return-data false, so nothing comes back in the
                // intent. The cropped image is read from the file at mImageUri. The upload then
                // uses the same cropped file.
                if (isCamera){
                    // Decodes in two passes: first only the bounds, then a subsampled image sized
                    // for a 100*100 pixel budget; a 600x600 crop gives ceil(sqrt(360000/10000)) =
                    // 6.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mImageUri.getEncodedPath(), options);
                    options.inSampleSize = computeInitialSampleSize(options, -1, 100 * 100);
                    options.inJustDecodeBounds = false;
                    try {
                        Bitmap mBitmap = BitmapFactory.decodeFile(mImageUri.getEncodedPath(), options);
                        mAvaterIv.setImageBitmap(mBitmap);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // mImageUri is set only in startBigPhotoZoom, so this branch relies on that
                    // method having run for this crop.
                    uploadImg(mImageUri.getEncodedPath());
                }else {
                    setImageToHeadView(data);
                }

                break;
            case REQUEST_CODE_USERINFO_NICKNAME: //昵称
            case REQUEST_CODE_USERINFO_EMAIL: //绑定邮箱
            case REQUEST_CODE_USERINFO_PHONE: //绑定手机
            case REQUEST_CODE_USERINFO_PWD: //修改密码
                // Sub-activities exchange the profile through AppManager, so the local copy is
                // replaced before re-rendering.
                mUserInfo = AppManager.getInstance().getUserInfo();
                refreshAccount();
                break;
        }
    }


    /**
     * 根据最小边长和最大像素数计算图片解码的采样率
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)
                Math.ceil(Math.sqrt(w * h /maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 100 : (int)
                Math.min(Math.floor(w / minSideLength), Math.floor(h/minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Crops the captured photo to a 600x600 1:1 image written to a new timestamped .jpg under
     * "bigIcon" in external storage, recorded in mImageUri. When storage is not mounted, outputUri
     * stays null and mImageUri keeps whatever it held before. The photo is passed as a MediaStore
     * content Uri from getImageContentUri.
     */
    public void startBigPhotoZoom(File tempFile) {
        Uri outputUri = null;// 真实的 uri
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 检查 SD 卡是否存在
        if (hasSDCard) {
            String sdPath = Environment.getExternalStorageDirectory().getPath();// 获取根目录
            String openPhoneAlbumPath = sdPath + "/bigIcon";

            // 创建文件夹
            File bigIconDir = new File(openPhoneAlbumPath);
            if (!bigIconDir.exists()) {
                if (!bigIconDir.mkdirs()) {
                    Log.e("TAG", "文件夹创建失败");
                } else {
                    Log.e("TAG", "文件夹创建成功");
                }
            }
            // 封装成 Uri 格式，用于最后进行 BitMap 的 decode
            outputUri = Uri.fromFile(new File(bigIconDir, System.currentTimeMillis() + ".jpg"));
            mImageUri = outputUri;
        }

        Intent openCameraIntent = new Intent("com.android.camera.action.CROP");
        //设置内容提供者
        openCameraIntent.setDataAndType(getImageContentUri(this, tempFile), "image/*");
        // setFlags replaces all earlier flags with just the read grant the crop app needs for the
        // content Uri.
        openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        openCameraIntent.putExtra("crop", "true");
        openCameraIntent.putExtra("aspectX", 1);
        openCameraIntent.putExtra("aspectY", 1);
        openCameraIntent.putExtra("outputX", 600);
        openCameraIntent.putExtra("outputY", 600);
        openCameraIntent.putExtra("scale", true);

        // With no bitmap in the result, onActivityResult's camera branch must decode the file at
        // mImageUri.
        openCameraIntent.putExtra("return-data", false);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);// 真实的 uri
        openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式

        urlpath = tempFile.getAbsoluteFile().toString();

        startActivityForResult(openCameraIntent, REQUEST_CODE_CROP);
    }

    public Uri getImageContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * 退出登录
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "logout")
    public void logout(BaseEventNew bne) {
        if(bne == null) {
            return ;
        }

        if (bne.tagInt == 1) {
            ApplicationInfo.nbsApi.getLoginUserInfo().token = null;
            StorageService.instance().deleteNBSLoginInfo();

            Intent intent = new Intent(UserInfoEditActivity.this, UserGuideLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 拍摄头像
     */
    private boolean isCamera = true;
    @Subscriber(mode = ThreadMode.MAIN, tag = "setAvaterFromCamera")
    public void setAvaterFromCamera(BaseEventNew bne) {
        if(bne == null) {
            return ;
        }
        isCamera = true;
        checkPermissions(true);
    }

    /*
    * Android api 23以上的版本，须要动态申请权限
    * */
    private void checkPermissions(boolean isCamera){
        //检查是否有存储权限
        checkSDPermission( isCamera );
    }
    /**
     * Only a granted camera permission starts imageCapture; refusal shows a toast, and the other
     * callbacks do nothing.
     */
    private void checkCameraPermission( final boolean isCamera ) {
        //检查是否有相机权限
        PermissionUtils.requestPermissions(UserInfoEditActivity.this, Manifest.permission.CAMERA,
                new PermissionDialogClickListener() {
                    @Override
                    public void onRequestPermission() {
                    }

                    @Override
                    public void onRequestPermissionSuccess() {
                        //拍照
                        imageCapture();
                    }

                    @Override
                    public void onRequestPermissionFailure() {
                        ToastUtils.showShort(UserInfoEditActivity.this, "授权失败，无法使用此功能！");
                    }

                    @Override
                    public void onRequestPermissionToSetting() {
                    }

                    @Override
                    public void onRequestPermissionDenied() {
                    }
                });
    }

    /**
     * Once storage is granted, the captured isCamera argument, not the field, picks capture (via
     * the camera permission) or the gallery picker.
     */
    private void checkSDPermission( final boolean isCamera ) {
        //检查是否有存储权限
        PermissionUtils.requestPermissions(UserInfoEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionDialogClickListener() {
                    @Override
                    public void onRequestPermission() {
                    }

                    @Override
                    public void onRequestPermissionSuccess() {
                        if (isCamera) {
                            //拍照,判断是否有相机权限
                            checkCameraPermission( isCamera );
                        } else {
                            //选择相册
                            choseHeadImageFromGallery();
                        }
                    }

                    @Override
                    public void onRequestPermissionFailure() {
                        ToastUtils.showShort(UserInfoEditActivity.this, "授权失败，无法使用此功能！");
                    }

                    @Override
                    public void onRequestPermissionToSetting() {
                    }

                    @Override
                    public void onRequestPermissionDenied() {
                    }
                });
    }
    //监听权限申请返回码回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    checkPermissions(true);
                } else {
                    // Permission Denied
                    ToastHelper.show(this,"请先到设置中开启拍照权限");

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 点击从相册中获取
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "setAvaterFromGallery")
    public void setAvaterFromGallery(BaseEventNew bne) {
        if(bne == null) {
            return ;
        }
        isCamera = false;
        checkPermissions( false );
    }



    /**
     * 选择性别
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "setSex")
    public void setSex(BaseEventNew bne) {
        if(bne == null || mUserInfo == null) {
            return ;
        }

        int sex = bne.tagInt;
        final CharSequence oldSexText = mSexTv.getText();
        final String oldSex = mUserInfo.sex;
        mSexTv.setText(sex == 1 ? "男" : "女");

        //调用接口修改用户信息
        if (sex == 1) {
            mUserInfo.sex = "m";
        } else {
            mUserInfo.sex = "w";
        }

        final WaitDialog wait = new WaitDialog(this, true);
        wait.setMessage(R.string.dialog_save_edit);
        wait.show();

        ApplicationInfo.nbsApi.updateUserInfo(UserInfoEditActivity.this, mUserInfo, new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                super.onFinished(obj);
                if (wait != null) {
                    wait.hide();
                }
                AppManager.getInstance().isUserInfoChange = true;
                AppManager.getInstance().setUserInfo(mUserInfo);
            }

            @Override
            public void onFailed(NBSError e) {
                if (wait != null) {
                    wait.hide();
                }
                mUserInfo.sex = oldSex;
                mSexTv.setText(oldSexText);
                ToastHelper.show(UserInfoEditActivity.this, e.errMsg);
            }
        });

    }
    /**
     * 处理 setPhone 事件，把事件文本显示到绑定手机一栏
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "setPhone")
    public void setPhone(BaseEventNew bne) {
        if(bne == null) {
            return ;
        }
        String sex = bne.tagString;
        mPhoneTv.setText(sex);

    }

    @Override
    protected void onDestroy() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上传选择的图片
     */
    private void uploadImg( String fname ) {

        NBSApiCallback uploadBallback = new NBSApiCallback() {

            @Override
            public void onFinished(Object obj) {

                try {
                    // A null result counts as success. Otherwise the result is read as a JSONArray
                    // whose first object's "r" value is shown, an empty string when absent, and
                    // any exception here, such as a wrong result type, is dropped without a
                    // message.
                    if (obj == null) {
                        ToastHelper.show(UserInfoEditActivity.this, "头像修改成功");
                        return;
                    }

                    String r = "";
                    JSONArray message = (JSONArray) obj;
                    if (message != null && message.length() > 0) {
                        JSONObject jo = message.getJSONObject(0);
                        if (jo != null && jo.has("r")) {
                            r = jo.getString("r");
                        }
                    }

                    ToastHelper.show(UserInfoEditActivity.this, r);
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailed(NBSError e) {
                ToastHelper.show(UserInfoEditActivity.this, e.errMsg);
            }

        };

        try {
            String uploadUrl = ApplicationInfo.nbsApi.getUploadImgUrl();
            Bitmap bmp = ImageUtil.decodeBitmapFromFile(fname,output_X, output_Y );
            ImageUtil.uploadUserIcon(UserInfoEditActivity.this, bmp, uploadUrl, uploadBallback);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(UserInfoEditActivity.this, "头像修改失败");
        }

    }

    /**
     * Checked before opening the avatar dialog and when choosing to show the cached avatar in
     * refreshAccount.
     */
    private boolean getNetworkIsAvailable() {
        return AndroidHardware.networkIsAvailable(UserInfoEditActivity.this);
    }
}
