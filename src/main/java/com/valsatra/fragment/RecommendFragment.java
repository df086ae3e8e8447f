/*
 * Shows a recommendation feed in a RecyclerView, with pull-to-refresh, banner ads and a list of
 * subjects the user does not follow. Loading runs as a chain: a successful getAdList starts
 * getNoFocusSubjectsList, and a successful getNoFocusSubjectsList starts getRecommendList(1).
 * Pull-to-refresh, the retry overlay and the user-init broadcast all restart this chain at
 * getAdList. Scrolling near the end asks for nextPage, and isLoadingMore keeps page requests to
 * one at a time. Each request's Subscription goes into mCompositeSubscription, and follow results
 * and the subject-state broadcast both update the matching item's isfocus.
 */
package com.valsatra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.adapter.RecommendAdapter;
import com.valsatra.base.BaseFragment;
import com.valsatra.bean.RecommendBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.interfaces.FocusSubjectService;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.response.AdResponse;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.NotFocusSubjectResponse;
import com.valsatra.response.RecommendListResponse;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;
import com.valsatra.utils.ScreenUtils;

import java.util.List;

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
 * 推荐 Fragment
 */
public class RecommendFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnFocusSubjectListener {

    @Bind(R.id.action_bar)
    ViewGroup actionBar;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.noNetError)
    View noNetError;

    private RecommendAdapter mAdapter;
    /**
     * Page 1 comes from the load chain, so the scroll listener starts at 2. A page-1 success
     * resets it to 2, and a later-page success adds one.
     */
    private int nextPage = 2;
    /**
     * Set just before a page request starts and cleared in both its onNext and its onError, so a
     * failed request does not block later ones.
     */
    private boolean isLoadingMore;
    private LinearLayoutManager mLinearLayoutManager;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 获取一个 实例
     */
    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        // Must run before init(), which reads swipeRefreshLayout and recyclerView straight away.
        ButterKnife.bind(this, view);
        init();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Both receivers are unregistered in onDestroy through the same mLocalBroadcastManager.
        registerSubjectStatusReceiver();
        registerUserInitReceiver();

        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        // Every request method adds its Subscription here, so it must exist before getAdList runs
        // below.
        mCompositeSubscription = new CompositeSubscription();

        // 设置下拉刷新
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                ScreenUtils.dip2px(mContext, 56.0F));
        // Shows the spinner for the first load chain, and whichever request ends the chain turns
        // it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        // 初始化 Adapter
        mAdapter = new RecommendAdapter(mContext);
        // 设置 [不感兴趣]领域 的回调监听
        mAdapter.setOnFocusSubjectListener(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // 获取 RecyclerView 中的 广告资源
        getAdList();
        // 设置监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The trigger fires when the last visible item is within two of the end. For
                // example, 5 visible items from position 10 out of 17 gives 5 + 10 = 15 >= 17 - 2,
                // so a page is requested.
                int visibleItemCount = mLinearLayoutManager.getChildCount();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int pastVisiblesItems = mLinearLayoutManager
                        .findFirstVisibleItemPosition();

                if (!isLoadingMore) {
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount - 2) {
                        // After page 2 nextPage becomes 3, which the page guard rejects, so later
                        // scrolls only clear the spinner.
                        getRecommendList(nextPage);
                    }
                }

                // Scrolling down (positive dy) hides the action bar, and scrolling up or no
                // vertical movement shows it again.
                if (dy > 0) {
                    actionBar.setVisibility(View.GONE);
                } else {
                    actionBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 获取 RecyclerView 的广告图片资源
     */
    private void getAdList() {
        // Results are handled on the main thread, because the callbacks touch views and the
        // adapter.
        Subscription subscription = RetrofitHelper
                .createService(RecommendService.class)
                .getAdList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed ad request stops the chain, so the later requests never run,
                        // and the retry overlay may appear instead.
                        RecommendFragment.this.showNoNetError();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(AdResponse adResponse) {
                        // 在前一个接口只有数据 返回后继续加载一个接口 调取[不感兴趣]领域列表
                        getNoFocusSubjectsList();
                        if (adResponse != null) {
                            mAdapter.setBannerAdList(adResponse.records);
                        }
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取 [不感兴趣]领域列表
     */
    private void getNoFocusSubjectsList() {
        // Hides any earlier error overlay as the chain moves forward.
        dismissNoNetError();
        Subscription subscription = RetrofitHelper
                .createService(RecommendService.class)
                .getNoFocusSubjectsList(PreferencesUtils.getUserId(mContext), 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotFocusSubjectResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        showNoNetError();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(NotFocusSubjectResponse response) {
                        // 接着获取推荐列表。
                        getRecommendList(1);
                        if (response != null) {
                            // 添加到数据适配器。
                            mAdapter.setNoFoucsList(response.records);
                        }
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取推荐列表
     */
    private void getRecommendList(final int pageNow) {
        dismissNoNetError();
        // Only one page request runs at a time, and any page above 2 returns at once, so only
        // pages 1 and 2 are ever fetched. A page-1 reload is also dropped while a page request is
        // running. The spinner is still cleared so it does not keep spinning.
        if (isLoadingMore || pageNow > 2) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Set before the request is built, so a scroll event that fires while the request runs
        // takes the early-return branch.
        isLoadingMore = true;

        Subscription subscription = RetrofitHelper
                .createService(RecommendService.class)
                .getRecommendList(PreferencesUtils.getUserId(mContext), pageNow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        showNoNetError();
                        isLoadingMore = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RecommendListResponse response) {
                        dismissNoNetError();
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);

                        // A non-zero responseCode leaves the list and nextPage unchanged, but the
                        // flag and spinner above are already reset.
                        if (response != null && response.responseCode == 0) {
                            // Page 1 replaces the whole list, as after a refresh, while a later
                            // page is appended.
                            if (pageNow == 1) {
                                mAdapter.clearAddAll(response.records);
                                nextPage = 2;
                            } else {
                                mAdapter.addAll(response.records);
                                nextPage++;
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on even when the refresh is started from code, then reruns the full
        // chain.
        swipeRefreshLayout.setRefreshing(true);
        getAdList();
    }

    @Override
    public void focusSubject(final String subjectId, String userId, final int isFocus) {
        // userId is passed in by the caller, not read from preferences here.
        Subscription subscription = RetrofitHelper
                .createService(FocusSubjectService.class)
                .focusSubject(subjectId, userId, isFocus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only logs the error, so the item keeps its old isfocus.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(CommonResponse response) {
                        // The local list changes only after the server accepts the change, with
                        // responseCode 0. The broadcast then passes the new state to other
                        // listeners.
                        if (response != null && response.responseCode == 0) {
                            checkRecommedListSubjectStatus(subjectId, isFocus);
                            //发广播通知
                            BroadcastAction.sendSubjectStatusBroadCastAction(getContext(), subjectId, isFocus);
                        }

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 显示和处理无网络时的处理事件
     */
    private void showNoNetError() {
        // The overlay becomes visible only while the adapter has no items, so an error does not
        // cover content that is already loaded.
        if (mAdapter.getItemCount() == 0) {
            noNetError.setVisibility(View.VISIBLE);
        }
        // The listener is set again on each call. A tap reruns the whole chain from getAdList, not
        // just the request that failed.
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdList();
            }
        });
    }

    /**
     * 取消无网络时显示的view
     */
    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }

    /**
     * 检查onRecommendList的订阅状态是否需要修改
     */
    private void checkRecommedListSubjectStatus(String subId, int isfocus) {
        // A null or empty id is ignored, so the broadcast receiver can pass a missing SUBJECT_ID
        // without harm.
        if (!TextUtils.isEmpty(subId)) {
            List<RecommendBean> recommendBeen = mAdapter.getRecommendList();
            // For example, with subId "a" and isfocus 1, the first item whose subjectid is "a" and
            // whose isfocus is 0 becomes 1 and the list refreshes. If that item is already 1,
            // nothing is redrawn.
            for (RecommendBean rb : recommendBeen) {
                // 只处理第一个匹配的领域
                if (rb.subjectid.equals(subId)) {
                    if (rb.isfocus != isfocus) {
                        rb.isfocus = isfocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 注册订阅广播
     */
    private void registerSubjectStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.djlchina.action.subject.statechange");
        // Registered on the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager with this action reach the receiver.
        mLocalBroadcastManager.registerReceiver(mSubjectStatusBroadcastReceiver, intentFilter);
    }

    /**
     * 接受订阅广播的
     */
    private BroadcastReceiver mSubjectStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String id = intent.getStringExtra("SUBJECT_ID");
                // A missing state extra defaults to 0.
                int isfocus = intent.getIntExtra("SUBJECT_SUBSCRIBE_STATE", 0);
                intent.getIntExtra("SUBJECT_SUBSCRIBE_STATE", 0);
                LogUtils.e(TAG, "id >> " + id);
                LogUtils.e(TAG, "isfocus >> " + isfocus);
                checkRecommedListSubjectStatus(id, isfocus);
            }
        }
    };


    /**
     * 订阅广播
     */
    private void registerUserInitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.djlchina.action.user.init");
        mLocalBroadcastManager.registerReceiver(mUserInitReceiver, intentFilter);
    }

    /**
     * 接受登录广播
     */
    private BroadcastReceiver mUserInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 当登录状态不一致时，需要重新调取接口获取数据
             */
            LogUtils.e(TAG, "用户状态改变了");
            // A change in user state reloads ads, subjects and page 1, because the server results
            // depend on the stored user id.
            getAdList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the adapter's own subscriptions are cancelled here, and only when it has some.
        if (mAdapter != null
                && mAdapter.getCompositeSubscription() != null
                && mAdapter.getCompositeSubscription().hasSubscriptions()) {
            mAdapter.getCompositeSubscription().unsubscribe();
        }
        // Guarded because onDestroy can run without onCreateView ever having created the manager.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mSubjectStatusBroadcastReceiver);
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
        }
    }

    /**
     * API 接口
     */
    private interface RecommendService {
        @GET("/material/getRecommandMaterials.shtml")
        Observable<RecommendListResponse> getRecommendList(@Query("userId") String userId,
                                                           @Query("pageNow") int pageNow);

        @POST("/ad/getAds.shtml")
        Observable<AdResponse> getAdList();

        @GET("/subject/getNotfocusSubjectsRandom.shtml")
        Observable<NotFocusSubjectResponse> getNoFocusSubjectsList(@Query("userId") String userId,
                                                                   @Query("num") int num);
    }

}
