/*
 * Settings screen that opens two web pages, checks for a newer app version and logs the user out.
 * onCreate binds the views, sends every click to onClick, and fetches the latest version number
 * into latestVer right away; the update button later compares that number with the installed
 * version name. Logout is a chain of two requests. A successful logout leads to creating a
 * temporary user for this device, and only a successful reply to that clears the stored login
 * fields, stores the temporary id, broadcasts the change and closes the screen. All three requests
 * run on the io scheduler, deliver on the main thread and are added to mCompositeSubscription.
 */
package com.valsatra.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.valsatra.R;
import com.valsatra.base.CustomActionBarActivity;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.CreateUserResponse;
import com.valsatra.response.GetAppVerResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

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

public class SettingActivity extends CustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.copyright) View mCopyright;
    @Bind(R.id.disclaimer) View mDisclaimer;
    @Bind(R.id.exit) View mExit;
    @Bind(R.id.update) View mUpdate;

    /**
     * Latest version name from the server. It stays empty until checkAppVersion delivers a
     * non-null response, and check() treats empty as already current.
     */
    private String latestVer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // init must run first because it creates mCompositeSubscription, which checkAppVersion
        // adds its subscription to.
        init();
        checkAppVersion();
    }

    private void init() {
        initCustomActionBar(R.string.setting);
        mCompositeSubscription = new CompositeSubscription();
        mCopyright.setOnClickListener(this);
        mDisclaimer.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mExit.setOnClickListener(this);
        // With GONE the exit row can't be clicked, so doExit is reachable only while a user is
        // logged in.
        if (PreferencesUtils.isUserLogin(mContext)) {
            mExit.setVisibility(View.VISIBLE);
        } else {
            mExit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each row is handled by its view id. The two document rows open WebViewActivity with a
        // title from resources and a fixed page address.
        switch (v.getId()) {
            case R.id.copyright:
                WebViewActivity.startWebViewActivity(this, getString(R.string.app_copyright), "http://www.sample-host.example/pages/agreement1.jsp");
                break;
            case R.id.disclaimer:
                WebViewActivity.startWebViewActivity(this, getString(R.string.disclaimer), "http://www.sample-host.example/pages/disclaimer1.jsp");
                break;
            case R.id.update:
                check();
                break;
            case R.id.exit:
                doExit();
                break;
            default:
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void doExit() {
        // The progress dialog is dismissed in both onNext and onError; onCompleted does nothing.
        alertDialog("正在登出...");
        Subscription subscription =
                RetrofitHelper.createService(SettingService.class).logout(PreferencesUtils.getUserId(mContext))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CommonResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                dismissDialog();
                            }

                            @Override
                            public void onNext(CommonResponse response) {
                                dismissDialog();
                                if (response != null) {
                                    alertToast(response.responseMsg);
                                    // The message of any non-null response is toasted. Only code 0
                                    // counts as a successful logout and goes on to reset the
                                    // analytics account and request a temporary user.
                                    if (response.responseCode == 0) {
                                        //设置ali user id
                                        MANService manService = MANServiceProvider.getService();
                                        manService.getMANAnalytics().updateUserAccount("", "");
                                        // Stored login preferences are not touched yet; they are
                                        // cleared only once createTempUser succeeds.
                                        createTempUser();
                                    }
                                }
                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    private void createTempUser() {
        Subscription subscription =
                RetrofitHelper.createService(SettingService.class).createTempUser(BkUtils.getAliDeviceId(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CreateUserResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failure logs and tells the user; preferences are untouched and
                                // the screen stays open.
                                e.printStackTrace();
                                alertToast("#登出发生错误!");
                            }

                            @SuppressLint("CommitPrefEdits")
                            @Override
                            public void onNext(CreateUserResponse response) {
                                // A null response or a non-zero code is ignored: there is no toast
                                // and no preference change, and the screen stays open.
                                if (response != null && response.responseCode == 0) {
                                    // commit writes synchronously, so the logged-out state and
                                    // TEMP_USER_ID are saved before the broadcast is sent and the
                                    // activity finishes.
                                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                            .putBoolean("USER_IS_LOGIN", false)
                                            .putString("USER_ID", "")
                                            .putString("USER_NAME", "")
                                            .putString("USER_AVATAR", "")
                                            .putString("TEMP_USER_ID", response.id)
                                            .commit();
                                    // The broadcast is sent after the commit, so any receiver
                                    // reading these preferences sees the logged-out values.
                                    BroadcastAction.sendUserInitBroadcast(mContext);
                                    finish();
                                }
                            }
                        });
        mCompositeSubscription.add(subscription);
    }


    /**
     * The version lookup is fire-and-forget. Errors are swallowed, and latestVer keeps its
     * previous value, which is empty at first.
     */
    private void checkAppVersion() {
        Subscription subscription =
                RetrofitHelper.createService(SettingService.class)
                        .getAppVersion()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GetAppVerResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(GetAppVerResponse response) {
                                if (response != null) {
                                    // versionNo is stored as is. A null versionNo also counts as
                                    // empty in check, because TextUtils.isEmpty returns true for
                                    // null.
                                    latestVer = response.versionNo;
                                }

                            }
                        });
        mCompositeSubscription.add(subscription);
    }

    private void check() {
        LogUtils.e(TAG, "latestVer >> " + latestVer);
        // If the lookup has not answered yet, failed or returned nothing, the user is told the app
        // is current, and the lookup is not retried.
        if (TextUtils.isEmpty(latestVer)) {
            alertToast("当前已是最新版本");
        } else {
            String curVersion = BkUtils.getAppVersionName(this);
            // Plain string equality decides. Any mismatch in either direction, e.g. installed
            // 1.2.0 against latest 1.3.0, opens the market.
            if (curVersion.equals(latestVer)) {
                alertToast("当前已是最新版本");
            } else {
                toAppMarket();
            }
        }
    }

    private void toAppMarket() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The market: URI points at this package's store page. With no app to handle it,
            // startActivity throws, and the catch below shows a toast instead.
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(i);
        } catch (Exception e) {
            alertToast("抱歉，您没有安装任何市场");
        }
    }

    /**
     * Retrofit endpoints for this screen. logout posts userId as a form field, while
     * createTempUser sends the device id as the deviceID query parameter.
     */
    private interface SettingService {

        @GET("/app/getAppVersion.shtml")
        Observable<GetAppVerResponse> getAppVersion();

        @FormUrlEncoded
        @POST("/user/custermerLogout.shtml")
        Observable<CommonResponse> logout(@Field("userId") String userId);

        @GET("/user/creatUserAndDeviec.shtml")
        Observable<CreateUserResponse> createTempUser(@Query("deviceID") String deviceId);
    }

}
