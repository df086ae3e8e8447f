/*
 * Shows the user's profile page: an avatar, a nickname that can be edited in place, and four rows
 * that open other screens. Login state and the cached name and avatar come from preferences; when
 * the user is logged in, getUserInfo fetches fresh data and rewrites those preferences and the
 * views. Changing the avatar runs a chain of activity results: the chooser dialog sets
 * currentSelect, a permission request leads to the camera or the gallery, the picked image goes to
 * a system crop that writes a fixed file, and that file is encoded and uploaded. Every network
 * call is added to mCompositeSubscription, which init must create before any request starts.
 */
package com.valsatra.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.activity.FeedbackActivity;
import com.valsatra.activity.LoginActivity;
import com.valsatra.activity.MyLikeActivity;
import com.valsatra.activity.MySubscribeActivity;
import com.valsatra.activity.SettingActivity;
import com.valsatra.base.BaseFragment;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.LoginResponse;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 我的页面
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Request codes for the camera, gallery and crop activities. onActivityResult tells the steps
     * of the avatar chain apart by these, and they differ from the 100 used for login and
     * settings.
     */
    public static final int REQUEST_CAMERA = 66;
    public static final int REQUEST_GALLERY = 77;
    public static final int REQUEST_CROP = 88;

    /**
     * Values of currentSelect that record which source the user picked. GALLERY also serves as the
     * permission request code for both sources.
     */
    private static final int CAREMA = 1;
    private static final int GALLERY = 2;


    @Bind(R.id.img_avatar)
    ImageView mImgAvatar;
    @Bind(R.id.mySubscribe)
    View mSubscribe;
    @Bind(R.id.myLike)
    View mLike;
    @Bind(R.id.setting)
    View mSetting;
    @Bind(R.id.feedback)
    View mFeedback;
    @Bind(R.id.tv_nickname)
    TextView mTvNickname;
    @Bind(R.id.edit_nickname)
    EditText mEditNickname;
    @Bind(R.id.img_edit)
    ImageView mImgEdit;
    @Bind(R.id.img_commit)
    ImageView mImgCommit;


    /**
     * Absolute path of the file the camera writes to. It is set just before the camera starts and
     * read back when the camera returns RESULT_OK.
     */
    private String path;
    /**
     * Uri of the crop output file, set by cropPhoto and read by setPicToView.
     */
    private Uri uritempFile;

    /**
     * Holds CAREMA or GALLERY from the dialog. It stays 0 until the first choice, and in that case
     * a granted permission starts nothing.
     */
    private int currentSelect;
    /**
     * Built once in init and reused by every avatar load.
     */
    private RoundedCornersTransformation mRoundedCornersTransformation;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come first, because the three calls below read the bound view fields.
        ButterKnife.bind(this, view);

        rendingBaseUi();
        // init runs before initNormalUi because a logged-in user triggers getUserInfo, which adds
        // to mCompositeSubscription, and loadAvatarByUrl, which uses the transformation; init
        // creates both.
        init();
        initNormalUi();
        return view;
    }

    /**
     * Each of the four row views holds a child with id commom_text and one with commom_img; this
     * sets the label and the icon of each row.
     */
    private void rendingBaseUi() {
        ((TextView)mSubscribe.findViewById(R.id.commom_text)).setText(R.string.mysubscribe);
        ((ImageView)mSubscribe.findViewById(R.id.commom_img)).setImageResource(R.drawable.ic_mine_subscription);

        ((TextView)mLike.findViewById(R.id.commom_text)).setText(R.string.mylike);
        ((ImageView)mLike.findViewById(R.id.commom_img)).setImageResource(R.drawable.ic_mine_like);

        ((TextView)mSetting.findViewById(R.id.commom_text)).setText(R.string.setting);
        ((ImageView)mSetting.findViewById(R.id.commom_img)).setImageResource(R.drawable.ic_mine_settings);

        ((TextView)mFeedback.findViewById(R.id.commom_text)).setText(R.string.what_you_want_see);
        ((ImageView)mFeedback.findViewById(R.id.commom_img)).setImageResource(R.drawable.ic_mine_feedback);
    }

    private void init() {
        mCompositeSubscription = new CompositeSubscription();
        // Rounds all four corners with radius 180 and no margin; loadAvatarByUrl applies it to
        // every avatar.
        mRoundedCornersTransformation = new RoundedCornersTransformation(mContext, 180, 0, RoundedCornersTransformation.CornerType.ALL);

        mImgAvatar.setOnClickListener(this);
        mSubscribe.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        mTvNickname.setOnClickListener(this);
        mImgCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar : {
                // Logged-in users get the picture source dialog. Others go to login with code 100,
                // and that result triggers initNormalUi so the page shows the new account.
                boolean isLogin = PreferencesUtils.isUserLogin(mContext);
                if (isLogin) {
                    // 已经登录
                    showSelectDialog();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            }
            case R.id.tv_nickname: {
                boolean isLogin = PreferencesUtils.isUserLogin(mContext);
                // Tapping the nickname only acts when the user is logged out; when logged in,
                // editing starts from the edit icon instead.
                if (!isLogin) {
                    // 未登录
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            }
            case R.id.img_edit: {
                clickImgEdit();
                break;
            }
            case R.id.img_commit : {
                editUserNickName();
                break;
            }
            case R.id.mySubscribe: {
                Intent intent = new Intent(mContext, MySubscribeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.myLike: {
                Intent intent = new Intent(mContext, MyLikeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting: {
                Intent intent = new Intent(mContext, SettingActivity.class);
                // Settings is started for a result with code 100, so on return onActivityResult
                // reloads the page from preferences whatever the result code is.
                startActivityForResult(intent, 100);
                break;
            }
            case R.id.feedback: {
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
                break;
            }

        }
    }

    private void showSelectDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("修改头像")
                .setItems(new String[]{"拍照", "从相册选取"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 the gallery. onPermissionGranted reads
                        // currentSelect later, after the permission flow returns.
                        switch (which) {
                            case 0: {
                                currentSelect = CAREMA;
                                break;
                            }
                            case 1: {
                                currentSelect = GALLERY;
                                break;
                            }
                        }
                        requestPermission();
                    }
                })
                .create()
                .show();
    }


    private void requestPermission() {
        // Both sources ask for camera and external-storage write permission under the single code
        // GALLERY, so one pair of handlers below serves either choice.
        PermissionGen.with(MineFragment.this)
                .addRequestCode(GALLERY)
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    /**
     * Runs when the permissions under code GALLERY are refused, whether the camera or the gallery
     * was chosen.
     */
    @PermissionFail(requestCode = GALLERY)
    public void onPermissionDenied() {
        alertToast("#CAREMA 权限获取失败,暂时无法更新头像");
    }

    @PermissionSuccess(requestCode = GALLERY)
    public void onPermissionGranted() {
        if (currentSelect == CAREMA) {
            getPictureFromCarema();
        } else if (currentSelect == GALLERY) {
            getPictureFromGallery();
        }
    }


    /**
     * 调到系统相册获取图像
     */
    private void getPictureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 调起系统相机
     */
    private void getPictureFromCarema() {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds makes each capture's file name differ from earlier
        // ones.
        String imageFileName = "jiujiang" + System.currentTimeMillis() + ".jpg";
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + imageFileName;
        // With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
        // reads it from path rather than from the returned Intent.
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(takePicIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.printLog("onActivityResult  requestCode >> " + requestCode);

        // Codes 100 and 102 refresh the page before the result code is checked, so returning from
        // login or settings reloads state even when the result is not RESULT_OK.
        if (requestCode == 100 ||
                requestCode == 102) {
            initNormalUi();
        }

        // Only successful results continue the avatar chain; a cancelled camera, gallery or crop
        // ends it with nothing changed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    // Camera results use the stored path. An empty path means no capture was
                    // started here, and the result is ignored.
                    if (!TextUtils.isEmpty(path)) {
                        Uri uri = Uri.fromFile(new File(path));
                        cropPhoto(uri);
                    }
                    break;
                }
                case REQUEST_GALLERY: {
                    // The gallery returns the chosen image as the Intent's data Uri; a missing
                    // Intent or Uri is ignored.
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        cropPhoto(uri);
                    }
                    break;
                }
                case REQUEST_CROP: {
                    setPicToView();
                    break;
                }
            }
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void cropPhoto(Uri uri) {
        // Asks a crop activity for a square crop with aspect 1:1 and output 300 by 300, so a 4000
        // by 3000 photo yields a 300 by 300 JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // The crop is written to one fixed file in external storage, so each new crop replaces the
        // last one; the result is handled under REQUEST_CROP.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "jiujiang" + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }


    /**
     * 设置裁剪之后的图片
     */
    private void setPicToView() {
        // Turns the crop Uri into a java.net.URI to build a File. If the string does not parse,
        // the stack trace is printed and no upload starts.
        if (uritempFile != null) {
            try {
                File file = new File(new URI(uritempFile.toString()));
                editUserAvatar(file);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    private void initNormalUi() {

        // Leaves edit mode whatever state the views are in, so this also serves as the cancel path
        // for nickname editing.
        mEditNickname.setVisibility(View.GONE);
        mTvNickname.setVisibility(View.VISIBLE);
        mEditNickname.clearFocus();
        mImgCommit.setVisibility(View.GONE);


        // The stored name and avatar are shown at once. getUserInfo then asks the server and
        // overwrites both when it answers with code 0.
        boolean isLogin = PreferencesUtils.isUserLogin(mContext);
        if (isLogin) {
            String username = PreferencesUtils.getUserName(mContext);
            String avatarUrl = PreferencesUtils.getUserAvatar(mContext);
            LogUtils.e(TAG, "avatarUrl >> " + avatarUrl);

            mTvNickname.setText(username);
            loadAvatarByUrl(avatarUrl);
            mImgEdit.setVisibility(View.VISIBLE);
            getUserInfo();
        } else {
            // Logged out: the label invites login, editing is hidden, and the default avatar
            // replaces any earlier one.
            mTvNickname.setText(R.string.click_login);
            mImgEdit.setVisibility(View.GONE);
            mImgAvatar.setImageResource(R.drawable.ic_avatar_default);
        }
    }


    /**
     * 点击用户名编辑按钮
     */
    private void clickImgEdit() {
        // Swaps the label for the input and the edit icon for the commit icon.
        mTvNickname.setVisibility(View.GONE);
        mImgEdit.setVisibility(View.GONE);
        mImgCommit.setVisibility(View.VISIBLE);
        mEditNickname.setVisibility(View.VISIBLE);
        mEditNickname.setText(getOriginalNickname());
        // Puts the cursor after the prefilled text, for example after the fifth character for a
        // five-letter name.
        mEditNickname.setSelection(getOriginalNickname().length());
        mEditNickname.setFocusable(true);
        mEditNickname.requestFocus();
    }


    //获取用户的昵称（最初有的昵称）
    private String getOriginalNickname() {
        // The label's current text counts as the original name, and editUserNickName compares the
        // trimmed input against it.
        return mTvNickname.getText().toString().trim();
    }

    //获取用户输入的昵称
    private String getNickname()  {
        return mEditNickname.getText().toString().trim();
    }

    /**
     * 点击完成，编辑用户名
     */
    private void editUserNickName() {



        // Trimmed input that is empty or equal to the current name leaves edit mode without
        // sending a request; for example, ' Ann ' when the label shows 'Ann'.
        final String nickname = getNickname();
        if (TextUtils.isEmpty(nickname)) {
            //没有输入昵称
            initNormalUi();
        } else {
            if (nickname.equals(getOriginalNickname())) {
                //与初始昵称相同
                initNormalUi();
            } else {
                // The progress dialog is closed in onError and in onNext.
                alertDialog("正在修改昵称..");
                Subscription subscription = RetrofitHelper.createService(UserInfoService.class)
                        .editUserNickname(nickname, PreferencesUtils.getLoginUserId(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CommonResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                alertToast("#修改昵称发生错误!");
                                e.printStackTrace();
                                dismissDialog();
                            }

                            @Override
                            public void onNext(CommonResponse commonResponse) {
                                dismissDialog();
                                // The server message is shown whatever the code; only responseCode
                                // 0 switches the page out of edit mode with the new name.
                                if (commonResponse != null) {
                                    alertToast(commonResponse.responseMsg);
                                    if (commonResponse.responseCode == 0) {
                                        editNicknameSuccess(nickname);
                                    }
                                }
                            }
                        });
                mCompositeSubscription.add(subscription);
            }
        }
    }

    /**
     * 修改昵称成功
     */
    private void editNicknameSuccess(String nickname) {
        mEditNickname.setVisibility(View.GONE);
        mTvNickname.setVisibility(View.VISIBLE);
        mImgEdit.setVisibility(View.VISIBLE);
        mImgCommit.setVisibility(View.GONE);
        // Stores the new name under USER_NAME with apply, which writes in the background;
        // getUserInfoSuccess writes the same key.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        preferences.edit()
                .putString("USER_NAME", nickname)
                .apply();
        mTvNickname.setText(nickname);
        mEditNickname.clearFocus();

    }

    /**
     * 编辑头像
     */
    private void editUserAvatar(File file) {
        // The progress dialog opens before decoding, so a failed decode has to close it before
        // returning.
        alertDialog("正在修改头像...");
        String uid = PreferencesUtils.getLoginUserId(mContext);

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A null bitmap means the file held no decodable image; the dialog is closed and nothing
        // is sent.
        if (bitmap == null) {
            // 裁剪没有写出可读的图片
            alertToast("#更新头像发生错误!");
            dismissDialog();
            return;
        }
        // PNG is lossless, so the quality value 100 does not change its output. The bytes are then
        // Base64-encoded with DEFAULT flags, which wrap lines, and sent as the pic form field.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);// (0-100)压缩文件
        String avatarBase64 = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
        Subscription subscription = RetrofitHelper.createService(UserInfoService.class)
                .editUserAvatar(uid, avatarBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        alertToast("#更新头像发生错误!");
                        e.printStackTrace();
                        dismissDialog();
                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {
                        dismissDialog();
                        if (commonResponse != null) {
                            alertToast(commonResponse.responseMsg);
                            // Any non-null response, whatever its code, triggers getUserInfo, so
                            // the avatar shown is the link the server now holds.
                            getUserInfo();
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Fetches the profile for the stored user id. Errors are only printed and a non-zero
        // responseCode is ignored, so the cached values stay on screen.
        Subscription subscription = RetrofitHelper.createService(UserInfoService.class)
                .getUserInfo(PreferencesUtils.getLoginUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        if (response != null && response.responseCode == 0) {
                            getUserInfoSuccess(response);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取用户信息成功
     */
    @SuppressLint("CommitPrefEdits")
    private void getUserInfoSuccess(LoginResponse loginResponse) {
        LogUtils.e(TAG, loginResponse.toString());
        //存储用户信息
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Writes the name, avatar link and id under USER_NAME, USER_AVATAR and USER_ID with
        // commit. commit writes synchronously, here on the main thread because of observeOn.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_NAME", loginResponse.nickName);
        editor.putString("USER_AVATAR", loginResponse.picLink);
        editor.putString("USER_ID", loginResponse.id);
        editor.commit();
        // The views take the server values right after they are stored.
        mTvNickname.setText(loginResponse.nickName);
        LogUtils.e(TAG, "loginSuccess >> picLink " + loginResponse.picLink);
        loadAvatarByUrl(loginResponse.picLink);
    }

    private void loadAvatarByUrl(String url) {
        // Shows the default avatar while loading, caches both the source and the transformed image
        // on disk, and draws through the shared rounded-corner transformation.
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_avatar_default)
                .bitmapTransform(mRoundedCornersTransformation)
                .into(mImgAvatar);
    }

    //个人信息接口
    private interface UserInfoService {

        //修改用户头像
        @FormUrlEncoded
        @POST("/user/uploadPicByUId.shtml")
        Observable<CommonResponse> editUserAvatar(@Field("uId") String uId, @Field("pic") String pic);

        //修改用户昵称
        @FormUrlEncoded
        @POST("/user/updateUserBaseInfo.shtml")
        Observable<CommonResponse> editUserNickname(@Field("nickName") String nickname, @Field("id") String userId);

        //根据用户ID查询用户信息
        @GET("/user/getBaseInfo.shtml")
        Observable<LoginResponse> getUserInfo(@Query("id") String uid);

    }
}
