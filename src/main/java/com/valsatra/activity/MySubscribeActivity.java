/*
 * Shows the signed-in user's subscribed subjects as a paged list, with pull-to-refresh, loading of
 * further pages on scroll, and placeholders for an empty list and a network error.
 * getMySubscribeList is the single loader: page 1 replaces the adapter's contents and later pages
 * are appended, while mPageNow, mPageCount and isLoadingMore track paging and keep loads from
 * overlapping. The adapter reports subscribe and push-setting changes through the two listener
 * methods, which send them to the server. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, removes or updates single rows when a subject's state changes.
 */
package com.valsatra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.adapter.MySubscribeAdapter;
import com.valsatra.base.CustomActionBarActivity;
import com.valsatra.bean.SubjectBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.interfaces.FocusSubjectService;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnPushTypeModifyListener;
import com.valsatra.response.AllSubjectResponse;
import com.valsatra.response.CommonResponse;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MySubscribeActivity extends CustomActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnPushTypeModifyListener, OnFocusSubjectListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.noSubscribeView)
    ViewStub noSubscribeView;
    @Bind(R.id.noNetError)
    View noNetError;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Next page to request; it becomes the loaded page plus one only after a page arrives with
     * responseCode 0.
     */
    private int mPageNow = 1;
    /**
     * Total pages reported by the server; it starts at 1 so the first request passes the pageNow
     * <= mPageCount check before any response is known.
     */
    private int mPageCount = 1;

    private MySubscribeAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True from the moment a request is sent until its onNext or onError runs; the scroll listener
     * and focusSubject check it so a second load is not started on top of one in flight.
     */
    private boolean isLoadingMore;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Loads the next page once the last visible row comes within three rows of the end.
            // For example, with 5 rows visible from position 10 and 18 rows in total, 5 + 10 = 15
            // reaches 18 - 3 = 15, so page mPageNow is requested.
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getMySubscribeList(mPageNow);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubcribe);
        ButterKnife.bind(this);
        // init must run before the first load, since it creates the adapter, layout manager and
        // composite subscription that getMySubscribeList uses.
        init();
        registerSubjectStatusBroadcastReceiver();
        getMySubscribeList(1);
    }

    private void init() {
        initCustomActionBar(R.string.mysubscribe);
        // The layout is measured before setRefreshing(true) so the spinner can show during this
        // first load, before any layout pass has run.
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
        // Created here, before onCreate's first getMySubscribeList call adds a subscription to it.
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new MySubscribeAdapter(mContext);
        mAdapter.setOnCancelFocusSubjectListener(this);
        mAdapter.setOnPushTypeModifyListener(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void focusSubject(final String subjectId, String userId, final int focusStatus) {
        showNoSubscribeView();
        Subscription subscription = RetrofitHelper.createService(FocusSubjectService.class)
                .focusSubject(subjectId, userId, focusStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        alertToast("#修改订阅发生错误!");
                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {
                        if (commonResponse != null) {
                            if (commonResponse.responseCode == 0) {
                                BroadcastAction.sendSubjectStatusBroadCastAction(mContext, subjectId, focusStatus);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
        // mPageNow holds the next page, so this requests the page after the last one loaded,
        // unless that page is already on its way.
        if (!isLoadingMore)
            getMySubscribeList(mPageNow);
    }

    @Override
    public void onRefresh() {
        getMySubscribeList(1);
    }

    @Override
    public void modifyPushType(String subjectId, String userId, int needPush) {
        Subscription subscription = RetrofitHelper.createService(MySubscribeService.class)
                .modifyPushType(subjectId, userId, needPush)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommonResponse>() {
                    @Override
                    public void call(CommonResponse commonResponse) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Requests one page of the user's subscriptions unless pageNow is beyond mPageCount, in which
     * case nothing is sent. E.g. with mPageCount 3 and page 3 loaded, mPageNow is 4 and the scroll
     * listener's call returns at once.
     */
    private void getMySubscribeList(final int pageNow) {
        if (pageNow <= mPageCount) {
            isLoadingMore = true;
            // An error placeholder left by an earlier failure is hidden as soon as a new request
            // starts.
            dismissNoNetError();
            Subscription subscription = RetrofitHelper.createService(MySubscribeService.class)
                    .getMySubscribeList(PreferencesUtils.getUserId(mContext), pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AllSubjectResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both callbacks clear isLoadingMore and stop the spinner, so a failed
                            // request neither blocks later loads nor leaves the refresh indicator
                            // running.
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                            showNoNetError();
                        }

                        @Override
                        public void onNext(AllSubjectResponse allSubjectResponse) {
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            if (allSubjectResponse != null) {
                                // pageCount is taken from any non-null response, even one whose
                                // responseCode is not 0.
                                mPageCount = allSubjectResponse.pageCount;
                                if (allSubjectResponse.responseCode == 0) {
                                    // Page 1 replaces what the adapter holds, so a refresh drops
                                    // rows that came from later pages; any other page is appended.
                                    if (pageNow == 1)
                                        mAdapter.clearAddAll(allSubjectResponse.records);
                                    else
                                        mAdapter.addAll(allSubjectResponse.records);
                                    // mPageNow is set from the page just loaded rather than
                                    // incremented, so reloading page 1 sets it back to 2.
                                    mPageNow = pageNow + 1;
                                }
                                // The empty placeholder is checked again after every non-null
                                // response, whatever its responseCode.
                                showNoSubscribeView();
                            }
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    private void showNoSubscribeView() {
        // Shows the empty-list stub only while the adapter has no rows; making a ViewStub VISIBLE
        // inflates its layout the first time.
        if (mAdapter.getItemCount() == 0) {
            noSubscribeView.setVisibility(View.VISIBLE);
        } else {
            noSubscribeView.setVisibility(View.GONE);
        }
    }

    private void showNoNetError() {
        // The error view appears only while the list is empty, so a failed later page keeps the
        // rows already shown. Tapping it shows the spinner and reloads from page 1.
        if (mAdapter.getItemCount() == 0) {
            noNetError.setVisibility(View.VISIBLE);
        }
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                getMySubscribeList(1);
            }
        });
    }

    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }

    /**
     * 收到订阅状态变化的广播后同步列表：如果是取消订阅，直接把对应的 Item 从列表中删除，
     * 否则只修改这个 Item 实体类里 needPush 对应的状态
     *
     * @param id       Item Id
     * @param isFocus  订阅状态
     * @param needPush 是否接受推送
     */
    private void checkSubscribeListSubjectStatus(String id, int isFocus, int needPush) {
        // A null or empty id is ignored, and only the first row with a matching id is handled.
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getSubjectList();
            for (SubjectBean subject : list) {
                if (subject.id.equals(id)) {
                    int index = list.indexOf(subject);
                    // An isFocus of 0 means unsubscribed: the row is removed, its index is
                    // reported to the adapter, and the empty placeholder is checked. Any other
                    // value keeps the row and refreshes it only when needPush differs.
                    if (isFocus == 0) {
                        list.remove(subject);
                        mAdapter.notifyItemRemoved(index);
                        showNoSubscribeView();
                    } else {
                        LogUtils.e(TAG, "needPush >> " + needPush);
                        LogUtils.e(TAG, "subject.needPush >> " + subject.needPush);
                        if (subject.needPush != needPush) {
                            subject.needPush = needPush;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Leaving the loop right after the match also ends iteration before the
                    // for-each iterator would step over a list that was just shortened.
                    break;
                }
            }
        }
    }

    private BroadcastReceiver mSubjectStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String id = intent.getStringExtra("SUBJECT_ID");
                // Missing extras read as 0, so an intent without the subscribe-state extra counts
                // as an unsubscribe and removes the row.
                int isfocus = intent.getIntExtra("SUBJECT_SUBSCRIBE_STATE", 0);
                int needPush = intent.getIntExtra("SUBJECT_PUSH_STATE", 0);
                checkSubscribeListSubjectStatus(id, isfocus, needPush);
            }
        }
    };

    private void registerSubjectStatusBroadcastReceiver() {
        // Runs once from onCreate; onDestroy unregisters this same receiver instance, but only if
        // the manager was set here.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.djlchina.action.subject.statechange");
        mLocalBroadcastManager.registerReceiver(mSubjectStatusBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mSubjectStatusBroadcastReceiver);
    }

    /**
     * Retrofit endpoints for this screen, both GET requests with query parameters. Callers
     * subscribe on the io scheduler and handle results on the main thread.
     */
    private interface MySubscribeService {

        @GET("/subject/getByUserId.shtml")
        Observable<AllSubjectResponse> getMySubscribeList(@Query("userId") String userId, @Query("pageNow") int pageNow);

        @GET("/subject/modifyPushType.shtml")
        Observable<CommonResponse> modifyPushType(@Query("id") String subjectId, @Query("userId") String userId, @Query("needPush") int needPush);

    }

}
