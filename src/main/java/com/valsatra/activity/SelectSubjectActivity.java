/*
 * Runs the first-launch item picker: it creates a temporary user from the device id, stores that
 * user's id, loads a requested number of hot items into a four-column grid and submits the ones
 * the user picks. The steps run in order: createTempUser, then getSelectSubject only after a
 * successful answer, then focusSubject from the confirm control. Each failure has its own
 * recovery, a retry dialog for user creation and a tappable error view for loading. Confirm is
 * enabled once the adapter reports at least two selections, and a successful submission opens
 * MainActivity and closes this screen.
 */
package com.valsatra.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.adapter.SelectSubjectAdapter;
import com.valsatra.base.BaseActivity;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.CreateUserResponse;
import com.valsatra.response.SelectSubjectResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener, SelectSubjectAdapter.OnHotSubjectSelectListener {
    /**
     * Sent as the num query parameter of getHotSubject.
     */
    private static final int HOT_SUBJECT_NUM = 16;
    /**
     * onHotSubjectSelect enables confirm only when at least this many items are selected.
     */
    private static final int MIN_SELECT_COUNT = 2;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_confirm)
    TextView mConfirm;
    /**
     * A ViewStub: the first VISIBLE inflates its layout, and later visibility calls on the stub
     * are passed on to the inflated view.
     */
    @Bind(R.id.loading)
    ViewStub loading;
    /**
     * Shown by showNoNetError only when the grid is empty; clicking it reloads the items.
     */
    @Bind(R.id.noNetError)
    View noNetError;


    private SelectSubjectAdapter mAdapter;
    /**
     * True while a focusSubjects request is pending.
     */
    private boolean isFocusing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        ButterKnife.bind(this);
        init();
        // Binding and init must come first, because createTempUser shows the loading view and its
        // success path fills mAdapter.
        createTempUser();
    }

    /**
     * 初始化
     */
    private void init() {
        mCompositeSubscription = new CompositeSubscription();

        // Inflates the loading stub right away, so it is showing before any request starts.
        loading.setVisibility(View.VISIBLE);

        mAdapter = new SelectSubjectAdapter(mContext);
        // Four items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mConfirm.setOnClickListener(this);
        // Registers this activity as the adapter's selection listener, handled in
        // onHotSubjectSelect.
        mAdapter.setOnHotSubjectSelectListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                focusSubject();
                break;
        }

    }

    @Override
    public void onHotSubjectSelect() {
        // With one item selected, confirm shows select_some_subject and is disabled; a second
        // selection enables it and shows select_subject_complete.
        if (mAdapter.getSelectedSize() < MIN_SELECT_COUNT) {
            mConfirm.setText(R.string.select_some_subject);
            mConfirm.setEnabled(false);
        } else {
            mConfirm.setText(R.string.select_subject_complete);
            mConfirm.setEnabled(true);
        }
    }

    /**
     * 创建临时用户
     */
    private void createTempUser() {
        // The loading view also covers each retry started from the error dialog.
        showLoading();
        Subscription subscription = RetrofitHelper.createService(SelectSubjectService.class)
                .createTempUser(BkUtils.getAliDeviceId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Subscriber<CreateUserResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissLoading();
                        // The retry path for user creation, also taken by a failed answer: the
                        // dialog's button calls createTempUser again, and no items load until it
                        // succeeds.
                        showCreateUserErrorDialog();
                    }

                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onNext(CreateUserResponse response) {

                        dismissLoading();
                        // Only responseCode 0 counts as created; a null or other answer goes to
                        // the same retry dialog as a network error.
                        if (response != null && response.responseCode == 0) {
                            // commit writes TEMP_USER_ID synchronously, so it is stored before the
                            // item request below starts.
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                    .putString("TEMP_USER_ID", response.id)
                                    .commit();
                            getSelectSubject();
                        } else {
                            showCreateUserErrorDialog();
                        }
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取热门条目
     */
    private void getSelectSubject() {

        // Showing loading and hiding the error view first gives each retry from the error view a
        // clean start.
        showLoading();
        dismissNoNetError();
        Subscription subscription = RetrofitHelper.createService(SelectSubjectService.class)
                .getHotSubject(PreferencesUtils.getUserId(mContext), HOT_SUBJECT_NUM)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())


                .subscribe(new Subscriber<SelectSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Items already in the adapter stay in place after a failed reload.
                        showNoNetError();
                        dismissLoading();
                    }

                    @Override
                    public void onNext(SelectSubjectResponse response) {
                        dismissLoading();
                        dismissNoNetError();
                        if (response != null && response.responseCode == 0) {
                            // A successful answer replaces the adapter's list with records.
                            mAdapter.setSubjectList(response.records);
                        } else {
                            // A null or non-zero answer is handled like a network failure.
                            showNoNetError();
                        }
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * 提交关注的条目
     */
    private void focusSubject() {
        // Blocks duplicate submissions; onError and onNext clear it so a failed request can be
        // retried.
        if (!isFocusing) {
            isFocusing = true;

            // The progress dialog is closed on either outcome, and onDestroy closes it too if the
            // screen goes away first.
            alertDialog("正在进入应用...");
            // Sends the user id and the adapter's focus ids as a single ids query string.
            Subscription subscription = RetrofitHelper.createService(SelectSubjectService.class)
                    .focusSubjects(PreferencesUtils.getUserId(mContext), mAdapter.getFocusSubjectIds())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(new Subscriber<CommonResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Errors show no message; clearing the flag lets the user press
                            // confirm again.
                            isFocusing = false;
                            dismissDialog();
                        }

                        @Override
                        public void onNext(CommonResponse response) {
                            dismissDialog();
                            isFocusing = false;
                            if (response != null) {
                                // The server's message is shown for any non-null answer; only
                                // responseCode 0 moves on to MainActivity.
                                alertToast(response.responseMsg);
                                if (response.responseCode == 0) {
                                    startMainActivity();
                                }
                            }
                        }
                    });

            mCompositeSubscription.add(subscription);
        }
    }


    /**
     * All three calls are GET requests whose arguments go out as query parameters under the names
     * given.
     */
    private interface SelectSubjectService {
        @GET("/user/creatUserAndDeviec.shtml")
        Observable<CreateUserResponse> createTempUser(@Query("deviceID") String deviceId);

        @GET("/subject/getSelectedSubjects.shtml")
        Observable<SelectSubjectResponse> getHotSubject(@Query("userId") String userId, @Query("num") int hotSubjectNum);

        @GET("/subject/setFocusSubjects.shtml")
        Observable<CommonResponse> focusSubjects(@Query("userId") String userId, @Query("ids") String focusSubjectIds);

    }


    /**
     * 打开主界面
     */
    @SuppressLint("CommitPrefEdits")
    private void startMainActivity() {

        //更改第一次开启app为false
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("START_APP_FIRST", false).commit();
        // The flag is committed before MainActivity starts, and finish removes this screen from
        // the back stack.
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void showCreateUserErrorDialog() {

        // The only button retries; each press starts a fresh createTempUser with its own loading
        // view.
        new AlertDialog.Builder(mContext)
                .setTitle("提醒")
                .setMessage("创建用户失败，点击确定重试")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createTempUser();
                    }
                })
                .create()
                .show();

    }


    private void showNoNetError() {

        // The error view is shown only when the grid holds no items, so a failed reload keeps
        // existing items on screen.
        if (mAdapter.getItemCount() == 0)
            noNetError.setVisibility(View.VISIBLE);
        // The listener is set again on every call, replacing the previous one; each tap restarts
        // getSelectSubject.
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectSubject();
            }
        });
    }

    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog from focusSubject before the window is torn down.
        dismissDialog();
        super.onDestroy();
    }
}
