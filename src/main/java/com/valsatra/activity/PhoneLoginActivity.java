/*
 * Signs a user in with a phone number and password and saves the result in the default shared
 * preferences. The login button stays disabled until both fields are filled and the number passes
 * BkUtils.isPhoneNumber. A tap first asks for READ_PHONE_STATE, and the login form is posted only
 * once that permission is granted. A successful response saves the user's details, sets result
 * 101, sends the user-init broadcast and closes the screen; register and password-recovery screens
 * that return 101 also close it with 101.
 */
package com.valsatra.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.base.NoStatusBarActivity;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.response.LoginResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.RetrofitHelper;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneLoginActivity extends NoStatusBarActivity implements View.OnClickListener {

    @Bind(R.id.navigation_icon)
    ImageView navigationIcon;
    @Bind(R.id.btn_login)
    Button mBtnLogin;
    @Bind(R.id.edit_phone)
    EditText mEditPhone;
    @Bind(R.id.edit_password)
    EditText mEditPassword;
    @Bind(R.id.tv_register)
    TextView mRegister;
    @Bind(R.id.tv_find_password)
    TextView mFindPassword;
    /**
     * Holds only the latest login request; onDestroy unsubscribes it if it is still running.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mBtnLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mFindPassword.setOnClickListener(this);
        // Disabled at first because both fields start empty; the watcher below is the only code
        // that enables it.
        mBtnLogin.setEnabled(false);
        mEditPhone.addTextChangedListener(watcher);
        mEditPassword.addTextChangedListener(watcher);
        navigationIcon.setOnClickListener(this);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same watcher is attached to both fields, so an edit in either one checks both
            // fields again.
            if (!TextUtils.isEmpty(getPhone()) && !TextUtils.isEmpty(getPassword()) &&
                    BkUtils.isPhoneNumber(getPhone()))
                mBtnLogin.setEnabled(true);
            else
                mBtnLogin.setEnabled(false);
        }
    };

    private String getPhone() {
        return mEditPhone.getText().toString();
    }

    private String getPassword() {
        return mEditPassword.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                requestReadPhoneStatePermission();
                break;
            case R.id.tv_register:
                toRigister();
                break;
            case R.id.tv_find_password:
                toFindPassword();
                break;
            case R.id.navigation_icon:
                finish();
                break;
            default:
                break;
        }
    }

    private void toRigister() {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        // Started with request code 100; onActivityResult checks only the result code, so either
        // child screen ending with 101 finishes this one.
        startActivityForResult(intent, 100);
    }

    private void toFindPassword() {
        Intent intent = new Intent(mContext, FindPasswordActivity.class);
        startActivityForResult(intent, 100);
    }

    private void requestReadPhoneStatePermission() {
        // Request code 1 must match the requestCode on the @PermissionSuccess and @PermissionFail
        // methods below.
        PermissionGen.with(this)
                .addRequestCode(1)
                .permissions(Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the system result to PermissionGen is what leads to onPermissionGranted or
        // onPermissionDenied being called.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 1)
    public void onPermissionGranted() {
        doPhoneLogin();
    }

    @PermissionFail(requestCode = 1)
    public void onPermissionDenied() {
        alertToast("#READ_PHONE_STATE 权限获取失败,暂时无法登陆");
    }

    private void doPhoneLogin() {
        // A progress dialog covers the request until onNext dismisses it.
        alertDialog("正在登录...");
        String username = getPhone();
        String password = getPassword();
        String platform = "kuaidian";
        String deviceID = BkUtils.getAliDeviceId(mContext);
        String OS_type = "android";
        String OS_version = BkUtils.getAndroidOSVersion();
        // Each tap replaces the stored subscription, so onDestroy can cancel only the most recent
        // request.
        subscription = RetrofitHelper.createService(PhoneLoginApi.class)
                .doPhoneLogin(username, password, platform, deviceID, OS_type, OS_version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The dialog is closed on error too, with a message.
                        dismissDialog();
                        alertToast("#登录发生错误!");
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        dismissDialog();
                        if (loginResponse != null) {
                            // The server's message is shown whatever the code, and only
                            // responseCode 0 counts as a successful login. A null response just
                            // closes the dialog.
                            alertToast(loginResponse.responseMsg);
                            if (loginResponse.responseCode == 0) {
                                loginSuccess(loginResponse);
                            }
                        }
                    }
                });
    }

    @SuppressLint("CommitPrefEdits")
    private void loginSuccess(LoginResponse loginResponse) {
        LogUtils.e(TAG, loginResponse.toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_IS_LOGIN", true);
        editor.putString("USER_NAME", loginResponse.nickName);
        editor.putString("USER_AVATAR", loginResponse.picLink);
        editor.putString("USER_ID", loginResponse.id);
        // commit() writes the preferences synchronously, so they are stored before the broadcast
        // is sent and the screen closes.
        editor.commit();
        // Result 101 tells the caller that login succeeded; onActivityResult passes the same code
        // up from the child screens.
        setResult(101);
        BroadcastAction.sendUserInitBroadcast(mContext);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so both the register and the password-recovery screens
        // can end this one.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }

    private interface PhoneLoginApi {
        @FormUrlEncoded
        @POST("/user/customerLoginByUId.shtml")
        Observable<LoginResponse> doPhoneLogin(@Field("username") String mobile, @Field("password") String password,
                                               @Field("platform") String platform, @Field("deviceID") String deviceID,
                                               @Field("OS_type") String OS_type, @Field("OS_version") String OS_version);
    }
}
