/*
 * Drives phone-number registration with a phone field, a verification-code field with a get-code
 * action and countdown, a password field and a register button. Two TextWatchers enable the
 * get-code and register controls from the field contents. A get-code click sets isGetting, starts
 * a sixty-tick countdown and posts the code request. A register click first asks for
 * READ_PHONE_STATE, and register runs whether it is granted or denied. Success stores login values
 * in the default shared preferences and finishes with result 101; every Rx subscription goes into
 * mCompositeSubscription, which init creates before any request.
 */
package com.valsatra.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.valsatra.R;
import com.valsatra.base.NoStatusBarActivity;
import com.valsatra.response.CommonResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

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
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * One onClick serves all four clickable views and dispatches on the view id.
 */
public class RegisterActivity extends NoStatusBarActivity implements View.OnClickListener {

    @Bind(R.id.tv_copyright)
    TextView mCopyRight;
    @Bind(R.id.edit_phone)
    EditText mEditPhone;
    @Bind(R.id.edit_verify)
    EditText mEditVerify;
    @Bind(R.id.edit_password)
    EditText mEditPassword;
    @Bind(R.id.tv_getverify)
    TextView mTvGetVerify;
    @Bind(R.id.btn_register)
    Button mBtnRegister;
    @Bind(R.id.navigation_icon)
    ImageView navigationIcon;

    /**
     * Start value of the countdown; with take(countTime + 1) the label runs from 59 down to 0,
     * sixty ticks one second apart.
     */
    private int countTime = 59; //获取验证码计时

    /**
     * Set when a code request starts and held for the whole countdown; both onClick and
     * phoneWatcher read it.
     */
    private boolean isGetting = false;  //是否正在获取验证码，用于防止重复获取

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Fields are bound here, so init below can attach listeners to them.
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Created before any request, because register, startGetVerifyCode and startCountDown all
        // add to it.
        mCompositeSubscription = new CompositeSubscription();
        mCopyRight.setOnClickListener(this);
        mEditPhone.addTextChangedListener(phoneWatcher);
        mEditPassword.addTextChangedListener(passwordWatcher);
        // The code field shares passwordWatcher, because the register check needs all three fields
        // filled.
        mEditVerify.addTextChangedListener(passwordWatcher);
        mTvGetVerify.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        // Both actions start disabled; the watchers enable them only after typing produces valid
        // input.
        mBtnRegister.setEnabled(false);
        mTvGetVerify.setEnabled(false);
        navigationIcon.setOnClickListener(this);
    }

    /**
     * 获取手机号
     */
    private String getPhone() {
        // Trimmed, so a field holding only spaces counts as empty in the watchers.
        return mEditPhone.getText().toString().trim();
    }

    /**
     * 获取验证码
     */
    private String getVerifyCode() {
        return mEditVerify.getText().toString().trim();
    }

    /**
     * 获取密码
     */
    private String getPassword() {
        return mEditPassword.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getverify:
                // The get-code view stays enabled during the countdown unless the phone text
                // changes, so this flag is what stops a second request while counting.
                if (!isGetting)
                    startGetVerifyCode();
                break;

            case R.id.tv_copyright:
                // Opens the agreement page in WebViewActivity under the app_copyright title.
                WebViewActivity.startWebViewActivity(this, getString(R.string.app_copyright), "http://www.appmaker.example/pages/agreement1.jsp");
                break;

            case R.id.btn_register:
                // Registration waits for the permission answer; both outcomes end in register.
                requestReadPhoneStatePermission();
                break;


            case R.id.navigation_icon:
                finish();
                break;
        }

    }

    /**
     * 申请读取手机状态权限，用于获取设备ID
     */
    private void requestReadPhoneStatePermission() {
        // Request code 1 must match the @PermissionSuccess and @PermissionFail annotations below,
        // or neither callback runs.
        PermissionGen.with(this)
                .addRequestCode(1)
                .permissions(
                        Manifest.permission.READ_PHONE_STATE
                )
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen routes the result to the annotated method whose request code matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 获取设备identify，进行注册
     */
    @PermissionSuccess(requestCode = 1)
    public void onPermissionGranted() {
        register();
    }

    /**
     * 获取权限失败，依旧进行注册
     */
    @PermissionFail(requestCode = 1)
    public void onPermissionDenied() {
        register();
    }


    /**
     * 发起注册请求
     */
    private void register() {

        // The progress dialog is closed in both onNext and onError.
        alertDialog("正在注册..");
        final String mobile = getPhone();
        String authCode = getVerifyCode();
        String password = getPassword();
        // The password and its confirmation are both read from the same field, so the two request
        // values always match.
        String verifypassword = getPassword();
        String deviceId = BkUtils.getAliDeviceId(mContext);

        // The request runs on the io scheduler and its answer is handled on the main thread, where
        // the dialog and toasts are touched.
        Subscription subscription = RetrofitHelper.createService(RegisterService.class)
                .register(mobile, authCode, password, verifypassword, deviceId, PreferencesUtils.getTempUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        e.printStackTrace();
                        alertToast("#注册发生错误!");
                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {
                        dismissDialog();
                        // A null answer only closes the dialog, with no toast.
                        if (commonResponse != null) {
                            alertToast(commonResponse.responseMsg);
                            // The server's message is shown for any answer; only responseCode 0
                            // counts as registered.
                            if (commonResponse.responseCode == 0) {
                                registerSuccess(mobile);
                            }
                        }
                    }
                });

        // Kept in mCompositeSubscription together with every other subscription this screen
        // starts.
        mCompositeSubscription.add(subscription);
    }

    /**
     * 注册成功
     *
     * @param phone 注册的手机号
     */
    @SuppressLint("CommitPrefEdits")
    private void registerSuccess(String phone) {
        //统计注册用户
        MANService manService = MANServiceProvider.getService();
        // The phone number is reported to the MAN analytics service as the registered user.
        manService.getMANAnalytics().userRegister(phone);

        //保存用户信息到sp
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean("USER_IS_LOGIN", true)
                .putString("USER_NAME", "用户_" + phone)
                .putString("USER_ID", PreferencesUtils.getTempUserId(mContext))
                .commit();

        // The commit above writes the login flag, a display name of 用户_ followed by the phone, and
        // the temp user id as USER_ID synchronously, so they are stored before the caller receives
        // result 101.
        setResult(101);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 101 from any activity started for result here is passed up unchanged and
        // closes this screen too.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }


    /**
     * 判断手机号
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // isGetting keeps the get-code view disabled during a countdown even when the number
            // becomes valid; the isEmpty check runs first, so an empty field never reaches
            // isPhoneNumber.
            if (!getPhone().isEmpty() && BkUtils.isPhoneNumber(getPhone()) && !isGetting) {
                mTvGetVerify.setEnabled(true);
            } else {
                mTvGetVerify.setEnabled(false);
            }

            // Same rule as passwordWatcher, repeated here because phone edits can also make or
            // break the register condition.
            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty() && BkUtils.isPhoneNumber(getPhone())) {
                mBtnRegister.setEnabled(true);
            } else {
                mBtnRegister.setEnabled(false);
            }
        }
    };

    /**
     * 判断注册按钮是否可以点击
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Register is enabled only when phone, password and code are all non-empty after
            // trimming and the phone passes isPhoneNumber.
            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty() && BkUtils.isPhoneNumber(getPhone())) {
                mBtnRegister.setEnabled(true);
            } else {
                mBtnRegister.setEnabled(false);
            }
        }
    };

    /**
     *  开始获取验证码
     */
    private void startGetVerifyCode() {
        // Set before anything else, so a click arriving while the request is in flight is ignored.
        isGetting = true;

        // The countdown starts at once and runs its full length whatever the request returns.
        startCountDown();
        String mobile = getPhone();

        // Posts the phone number with authType register_mobile.
        Subscription subscription = RetrofitHelper.createService(RegisterService.class)
                .getVerifyCode(mobile, "register_mobile")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows a toast; isGetting stays set until the
                        // countdown ends.
                        alertToast("#获取验证码发生错误!");
                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {
                        if (commonResponse != null) {
                            // The server's message is shown whether or not a code was sent.
                            alertToast(commonResponse.responseMsg);
                        }
                    }
                });

        mCompositeSubscription.add(subscription);

    }

    /**
     * 注册请求
     */
    private interface RegisterService {

        /**
         * Posts six form fields; userID carries the temp user id that registerSuccess later stores
         * as USER_ID.
         */
        @FormUrlEncoded
        @POST("/user/registerByMobileByUId.shtml")
        Observable<CommonResponse> register(@Field("mobile") String mobile, @Field("authCode") String authCode,
                                            @Field("password") String password, @Field("verifypassword") String verifypassword,
                                            @Field("deviceID") String deviceId, @Field("userID") String userId);

        /**
         * Posts the mobile and authType as form fields.
         */
        @FormUrlEncoded
        @POST("/auth/sendAuthCode.shtml")
        Observable<CommonResponse> getVerifyCode(@Field("mobile") String mobile, @Field("authType") String authType);
    }

    /**
     * 验证码计时
     */
    private void startCountDown() {
        // interval emits 0, 1, 2 and so on one second apart with no initial delay; observeOn moves
        // each tick to the main thread before map, and take(countTime + 1), that is 60, ends the
        // stream after the value 0 and fires onCompleted.
        Subscription subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long increaseTime) {
                        // Turns ticks into remaining seconds: tick 0 gives 59 and tick 59 gives 0.
                        return countTime - increaseTime.intValue();
                    }
                })
                .take(countTime + 1)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        LogUtils.printLog("开始计时");
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.printLog("计时结束");
                        // Only place isGetting is cleared. Get-code is re-enabled only for a valid
                        // phone number.
                        mTvGetVerify.setEnabled(BkUtils.isPhoneNumber(getPhone()));
                        // Restores the original label after the last number.
                        mTvGetVerify.setText(R.string.get_verify_code);
                        isGetting = false;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer time) {
                        // Each tick rewrites the label; for example 59 gives 59秒后重新获取.
                        mTvGetVerify.setText(String.format(Locale.CHINESE, "%d秒后重新获取", time));
                    }
                });

        // Kept in the composite alongside the network requests.
        mCompositeSubscription.add(subscription);
    }
}
