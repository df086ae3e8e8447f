/*
 * Offers login by phone, QQ, WeChat or Weibo, or lets the user leave. A third-party choice shows a
 * progress dialog and asks ShareSDK for the user's profile, which makes the user authorize first.
 * onComplete passes the platform user id, nickname and avatar to doOtherLogin, which posts them to
 * the server through Retrofit and RxJava. A success response code of 0 is stored in the default
 * SharedPreferences, broadcast, and returned to the caller as result 101. Phone login runs in
 * PhoneLoginActivity, and its 101 result is passed back the same way.
 */
package com.valsatra.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.valsatra.R;
import com.valsatra.base.NoStatusBarActivity;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.response.LoginResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginActivity extends NoStatusBarActivity implements View.OnClickListener, PlatformActionListener {
    @Bind(R.id.phone_login)
    View mPhoneLogin;
    @Bind(R.id.qq_login)
    View mQQLogin;
    @Bind(R.id.weibo_login)
    View mSinaLogin;
    @Bind(R.id.weixin_login)
    View mWeixinLogin;
    @Bind(R.id.login_later)
    View loginLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Holds every server-call subscription made by doOtherLogin, so init() must run before any
        // login is attempted.
        mCompositeSubscription = new CompositeSubscription();
        // init ShareSDK
        ShareSDK.initSDK(this);
        mPhoneLogin.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        mSinaLogin.setOnClickListener(this);
        mWeixinLogin.setOnClickListener(this);
        loginLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_later:  //稍后登录
                finish();
                break;
            case R.id.phone_login://手机登录
                Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                // Request code 100 is never checked in onActivityResult, which reacts only to
                // result code 101.
                startActivityForResult(intent, 100);
                break;
            case R.id.weixin_login://微信登录
                doWeixinLogin();
                break;
            case R.id.weibo_login://微博登录
                doWeoboLogin();
                break;
            case R.id.qq_login://qq登录
                doQqLogin();
                break;
            default:
                break;
        }
    }

    private void doQqLogin() {
        alertDialog("正在登录...");
        // 启动一个带UI的授权
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        authorize(qq);
    }

    /**
     * 进行微信登录
     */
    private void doWeixinLogin() {
        alertDialog("正在登录...");
        // 启动一个带UI的授权
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        authorize(weixin);
    }

    /**
     * 进行微博登陆
     */
    private void doWeoboLogin() {
        alertDialog("正在登录...");
        // 启动一个带UI的授权
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        authorize(weibo);
    }

    /**
     * do authorize
     *
     * @param platform the platform
     */
    private void authorize(Platform platform) {
        // Removing a still-valid account forces a fresh authorization, so the profile always
        // belongs to whoever logs in now.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        // This activity receives onComplete, onError and onCancel, and each of these closes the
        // dialog opened by the do*Login method, except onComplete, which leaves it to
        // doOtherLogin.
        platform.setPlatformActionListener(this);
        //获取用户信息,authorize
        platform.showUser(null);
    }

    /**
     * @param platform 平台对象
     * @param action   动作类型
     * @param map      返回数据
     * @see PlatformActionListener#onComplete(Platform, int, HashMap)
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
        LogUtils.e(TAG, "onComplete");
        // Only the user-info action that showUser starts goes on to the server login; any other
        // action returns without further work.
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();//获取数平台数据DB

            String username = platDB.getUserId();
            String token = platDB.getTokenSecret();

            //获取各种信息
            String nickname = platDB.getUserName();
            String picLink = platDB.getUserIcon();
            doOtherLogin(platform, username, nickname, picLink);
        }
    }

    /**
     * @param platform      平台对象
     * @param action        动作类型
     * @param throwable     异常
     * @see PlatformActionListener#onError(Platform, int, Throwable)
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Without dismissing, the "正在登录..." dialog would stay on screen after a failed
        // authorization.
        throwable.printStackTrace();
        dismissDialog();
    }


    /**
     * <p>取消操作</p>
     *
     * @param platform 平台对象
     * @param action   动作类型
     * @see PlatformActionListener#onCancel(Platform, int)
     */
    @Override
    public void onCancel(Platform platform, int action) {
        LogUtils.e(TAG, "onCancel");
        dismissDialog();
    }

    /**
     * Turns a ShareSDK platform into the server's platform value ("qq", "wechat" or "weibo"), and
     * leaves an empty string for any other platform. The request runs on the io scheduler, and its
     * callbacks run on the main thread so they can touch the dialog and toasts.
     */
    private void doOtherLogin(Platform platform, String username, String nickName, String picLink) {
        String platformName = "";
        if (platform.getName().equals(QQ.NAME)) {
            platformName = "qq";
        } else if (platform.getName().equals(Wechat.NAME)) {
            platformName = "wechat";
        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            platformName = "weibo";
        }
        Subscription subscription = RetrofitHelper.createService(OtherLoginService.class)
                .otherLogin(username, nickName, picLink, PreferencesUtils.getTempUserId(mContext)
                        , platformName, BkUtils.getAliDeviceId(this)
                        , "android", BkUtils.getAndroidOSVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        e.printStackTrace();
                        alertToast("#登录发生错误!");
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        dismissDialog();
                        // A null response only closes the dialog. Any non-null response shows the
                        // server message, but only code 0 counts as logged in.
                        if (loginResponse != null) {
                            alertToast(loginResponse.responseMsg);
                            if (loginResponse.responseCode == 0) { //成功
                                loginSuccess(loginResponse);
                            }
                        }
                    }
                });
        // Adding to the composite lets all pending login calls be unsubscribed together.
        mCompositeSubscription.add(subscription);
    }

    /**
     * Updates the analytics account and saves the login flag, name, avatar and id. commit() writes
     * synchronously, so the values are stored before the broadcast goes out and the activity
     * finishes.
     */
    private void loginSuccess(LoginResponse loginResponse) {
        //更新统计中的用户账号
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().updateUserAccount(loginResponse.nickName, loginResponse.id);
        SharedPreferences spCache = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = spCache.edit();
        editor.putBoolean("USER_IS_LOGIN", true);
        editor.putString("USER_NAME", loginResponse.nickName);
        editor.putString("USER_AVATAR", loginResponse.picLink);
        editor.putString("USER_ID", loginResponse.id);
        editor.commit();
        // 101 is the "logged in" result code, the same one accepted from PhoneLoginActivity in
        // onActivityResult.
        setResult(101);
        //发送用户登录成功广播
        BroadcastAction.sendUserInitBroadcast(LoginActivity.this);
        finish();
    }


    private interface OtherLoginService {
        @FormUrlEncoded
        @POST("/user/customerLoginByUId.shtml")
        Observable<LoginResponse> otherLogin(@Field("username") String username
                , @Field("nickName") String nickName
                , @Field("picLink") String picLink
                , @Field("userID") String userID
                , @Field("platform") String platform
                , @Field("deviceID") String deviceID
                , @Field("OS_type") String OS_type
                , @Field("OS_version") String OS_version);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns 101 closes this screen and passes the success on to
        // whichever activity opened it.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }
}
