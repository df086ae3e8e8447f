/*
 * Shows the subscription feed of the user whose id is stored in preferences as a paged,
 * pull-to-refresh list, with groups of unfollowed subjects offered through the adapter. Every
 * network call goes through a Retrofit service from RetrofitHelper, runs on an IO thread, delivers
 * on the main thread and adds its subscription to mCompositeSubscription. Two flags, isLoadingMore
 * and isGettingFocus, keep feed requests and unfollowed-subject requests from overlapping, while
 * mPageNow holds the next feed page. Follow changes coming from the adapter or from local
 * broadcasts update the shown group and reload page 1. Video playback is released when its row
 * detaches and is paused and resumed with the fragment.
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
import android.view.ViewParent;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valsatra.R;
import com.valsatra.adapter.SubscribeAdapter;
import com.valsatra.base.BaseFragment;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.dialog.CustomShareDialog;
import com.valsatra.interfaces.FocusSubjectService;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnLikeMaterialListener;
import com.valsatra.interfaces.OnMaterialShareClickListener;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.NotFocusSubjectResponse;
import com.valsatra.response.SubscribeResponse;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;
import com.valsatra.utils.ShareUtils;
import com.valsatra.widget.JJPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the listener for the adapter's group-change, share, follow and like events, for share
 * results and for pull-to-refresh, so each of these routes back into the request methods below.
 */
public class SubscribeFragment extends BaseFragment implements
                                                    SubscribeAdapter.OnChangeGroupClickListener,
                                                    OnMaterialShareClickListener,
                                                    PlatformActionListener,
                                                    SwipeRefreshLayout.OnRefreshListener,
                                                    OnFocusSubjectListener,
                                                    OnLikeMaterialListener{
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Next feed page to request. It advances only after a page loads successfully, so a failed
     * page is requested again on the next scroll.
     */
    private int mPageNow = 1;
    /**
     * Set while a feed request is in flight. getSubscribeList checks it, so a page-1 refresh asked
     * for during a page load is dropped, not queued.
     */
    private boolean isLoadingMore;
    private SubscribeAdapter mAdapter;
    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }
    /**
     * Guards the unfollowed-subject requests. getGuessLikeList and changeGroup share it, so only
     * one of them can be in flight at a time.
     */
    private boolean isGettingFocus;
    /**
     * Kept as a field because the scroll listener reads positions from it. It is set in init
     * before that listener is added.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final int visibleItemCount = mLinearLayoutManager.getChildCount();
            final int totalItemCount = mLinearLayoutManager.getItemCount();
            final int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // load the next page once the list is scrolled near its end
            if(!isLoadingMore && (visibleItemCount + pastVisiblesItems >= totalItemCount - 2)) {
                // Example: 5 rows visible, first visible position 14, 20 items in total gives 5 +
                // 14 = 19, which is at least 20 - 2 = 18, so page mPageNow is requested.
                getSubscribeList(mPageNow);
            }
        }
    };
    /**
     * Count of unfollowed subjects asked for in each request. The response handlers use at most
     * the first six records.
     */
    private static final int EVERY_GET_UNFOCUS_SUBJECT_NUMBER = 10;
    @Bind(R.id.noNetError)
    View mNoNetErrorView;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Handles follow-state broadcasts. The extras give the subject id and the new state, which
     * defaults to 0 when absent, and the shown group is updated to match. The feed is reloaded
     * from page 1 even when the intent is null.
     */
    private BroadcastReceiver mSubjectStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                String id = intent.getStringExtra("SUBJECT_ID");
                int isFocus = intent.getIntExtra("SUBJECT_SUBSCRIBE_STATE", 0);
                LogUtils.e(TAG, "id >> " + id);
                LogUtils.e(TAG, "isfocus >> " + isFocus);
                checkCurrentNoFocusStatus(id, isFocus);
            }
            LogUtils.e(TAG, "订阅状态发生改变 要进行刷新");
            getSubscribeList(1);
        }
    };

    /**
     * On a user-state broadcast both the suggestions and the feed are fetched again, since both
     * requests use the stored user id.
     */
    private BroadcastReceiver mUserInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtils.e(TAG, "用户状态改变了");
            getGuessLikeList();
            getSubscribeList(1);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        // Views must be bound before the receivers are registered and init runs, because init and
        // the receiver callbacks use recyclerView, swipeRefreshLayout and mNoNetErrorView.
        ButterKnife.bind(this, view);
        // Must run before registerUserInitReceiver, which reuses the mLocalBroadcastManager this
        // call sets.
        registerSubjectStatusReceiver();
        registerUserInitReceiver();
        init();
        return view;
    }

    private void init(){
        // Shows the spinner up front. The first feed response or error turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // Created before any request starts, because every request method adds its subscription to
        // it.
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new SubscribeAdapter(mContext);
        mAdapter.setOnChangeGroupClickListener(this);
        mAdapter.setOnShareClickListener(this);
        mAdapter.setOnFocusSubjectListener(this);
        mAdapter.setOnLikeMaterialListener(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        getGuessLikeList();
        getSubscribeList(1);
        // Only installs the row-detach listener that stops playback later. Nothing is released at
        // this point.
        releaseVideo();
    }

    @Override
    public void onRefresh() {
        // Playback is stopped before the reload, because page 1 replaces the adapter contents.
        JJPlayer.releaseAllVideos();
        getGuessLikeList();
        getSubscribeList(1);
    }

    /**
     * Sends the follow or unfollow request. Only on responseCode 0 is the shown group updated and
     * the feed reloaded from page 1. Errors are only printed.
     */
    @Override
    public void focusSubject(final String subjectId, final String userId, final int focusStatus) {
        Subscription subscription = RetrofitHelper.createService(FocusSubjectService.class)
                .focusSubject(subjectId, userId, focusStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(final CommonResponse response) {
                        if (response != null && response.responseCode == 0) {
                            checkCurrentNoFocusStatus(subjectId, focusStatus);
                            getSubscribeList(1);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Sends the like state of one material together with its subject id and the stored user id.
     * Nothing on screen is changed from the response.
     */
    @Override
    public void onLikeMaterial(MaterialBean material, int likeStatus) {
        Subscription subscription = RetrofitHelper.createService(SubscribeService.class)
                .likeMaterial(material.id, material.subjectId, PreferencesUtils.getUserId(mContext), likeStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CommonResponse commonResponse) {

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Loads one feed page. Page 1 replaces the adapter contents through clearAddAll, and later
     * pages are appended. On success mPageNow becomes pageNow + 1, so loading page 2 sets it to 3.
     * A call made while isLoadingMore is set returns without doing anything.
     */
    private void getSubscribeList(final int pageNow){
        if(!isLoadingMore) {
            isLoadingMore = true;
            // The error view is hidden on every attempt and shown again only if this request
            // fails.
            dismissNoNetError();
            Subscription subscription = RetrofitHelper.createService(SubscribeService.class)
                    .getSubscribeList(PreferencesUtils.getUserId(mContext), pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SubscribeResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(final Throwable e) {
                            e.printStackTrace();
                            // The spinner and the flag are reset on both failure and success so
                            // that a later refresh or scroll can load again.
                            swipeRefreshLayout.setRefreshing(false);
                            isLoadingMore = false;
                            showNoNetError();
                        }

                        @Override
                        public void onNext(final SubscribeResponse response) {
                            swipeRefreshLayout.setRefreshing(false);
                            isLoadingMore = false;
                            if (response != null && response.responseCode == 0) {
                                mPageNow = pageNow + 1;
                                if(pageNow == 1) {
                                    mAdapter.clearAddAll(response.records);
                                } else {
                                    mAdapter.addAll(response.records);
                                }
                            }
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * Fetches up to ten unfollowed subjects and fills both suggestion groups: records 0 to 2
     * become the current group and records 3 to 5 the next one. With 4 records only the current
     * group is replaced and the next group keeps its old contents. With fewer than 3 records
     * neither group changes.
     */
    private void getGuessLikeList() {
        if (!isGettingFocus) {
            isGettingFocus = true;
            Subscription subscription = RetrofitHelper.createService(SubscribeService.class)
                    .getNoFocusSubjectsList(PreferencesUtils.getUserId(mContext), EVERY_GET_UNFOCUS_SUBJECT_NUMBER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NotFocusSubjectResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            e.printStackTrace();
                            isGettingFocus = false;
                        }

                        @Override
                        public void onNext(final NotFocusSubjectResponse response) {
                            isGettingFocus = false;
                            if (response != null && response.responseCode == 0) {
                                if (response.records.size() >= 3) {
                                    mAdapter.setCurrentNoFocusList(response.records.subList(0, 3));
                                }
                                if (response.records.size() >= 6) {
                                    mAdapter.setNextNoFocusList(response.records.subList(3, 6));
                                }
                                // A redraw is requested even when neither group was replaced.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * Retrofit interface for the feed, suggestion and like endpoints. Each method builds a GET
     * with the shown query parameters and returns an Observable that the callers run on IO and
     * observe on the main thread.
     */
    private interface SubscribeService{
            @GET("/material/getSubscriptionMaterials.shtml")
            Observable<SubscribeResponse> getSubscribeList(@Query("userId")String userId, @Query("pageNow")int pageNow);
            @GET("/subject/getNotfocusSubjectsRandom.shtml")
            Observable<NotFocusSubjectResponse> getNoFocusSubjectsList(@Query("userId") String userId, @Query("num") int num);
        /**
         * likeOrNot carries the likeStatus passed to onLikeMaterial.
         */
        @GET("/material/setLikeType.shtml")
        Observable<CommonResponse> likeMaterial(@Query("id") String materialId, @Query("subjectId") String subjectId
                , @Query("userId") String userId, @Query("likeOrNot") int likeOrNot);
    }

    /**
     * Opens a share dialog for one material and does nothing when the material is null. Each of
     * the five buttons starts a share through ShareUtils with this fragment as the result
     * listener, then dismisses the dialog.
     */
    private void share(final MaterialBean material) {
        if (material != null) {
            final CustomShareDialog.Builder builder = new CustomShareDialog.Builder(mContext);
            builder.setTitle("分享视频");
            // Created before the button listeners so that each of them can refer to it and dismiss
            // it.
            final CustomShareDialog dialog = builder.create();
            builder.setQqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ShareUtils.doQqShare(getContext(), material, SubscribeFragment.this);
                    dialog.dismiss();
                }
            });
            builder.setQqZoneShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ShareUtils.doQzoneShare(getContext(), material, SubscribeFragment.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The boolean selects between the two targets of the same share call: false
                    // for this button, true for the next one.
                    ShareUtils.doWeixinShare(mContext, material, false, SubscribeFragment.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinPyqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ShareUtils.doWeixinShare(mContext, material, true, SubscribeFragment.this);
                    dialog.dismiss();
                }
            });
            builder.setWeiboShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ShareUtils.doWeiboShare(getContext(), material, SubscribeFragment.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onChangeGroupClick() {
        changeGroup();
    }

    /**
     * Fetches a fresh batch for the next suggestion group. It uses only the first three records,
     * and only when more than three arrive, so a batch of exactly three leaves the next group
     * unchanged. It shares isGettingFocus with getGuessLikeList.
     */
    private void changeGroup() {
        if (!isGettingFocus) {
            isGettingFocus = true;
            Subscription subscription = RetrofitHelper.createService(SubscribeService.class)
                    .getNoFocusSubjectsList(PreferencesUtils.getUserId(mContext), EVERY_GET_UNFOCUS_SUBJECT_NUMBER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NotFocusSubjectResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            e.printStackTrace();
                            isGettingFocus = false;
                        }

                        @Override
                        public void onNext(final NotFocusSubjectResponse response) {
                            isGettingFocus = false;
                            if (response != null && response.responseCode == 0) {
                                if (response.records != null && response.records.size() > 3) {
                                    mAdapter.setNextNoFocusList(response.records.subList(0, 3));
                                }
                            }
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void onShareClick(final MaterialBean material) {
        share(material);
    }

    /**
     * The share-result callbacks from ShareSDK only log which outcome happened.
     */
    @Override
    public void onComplete(final Platform platform, final int action, final HashMap<String, Object> hashMap) {
        LogUtils.printLog("onComplete");
    }

    @Override
    public void onError(final Platform platform, final int action, final Throwable throwable) {
        LogUtils.printLog("onError");
    }

    @Override
    public void onCancel(final Platform platform, final int action) {
        LogUtils.printLog("onCancel");
    }

    /**
     * Shows the error view only when the adapter holds at most one item, so a failure over loaded
     * content leaves that content visible. Tapping the view turns the spinner on and retries both
     * requests.
     */
    private void showNoNetError() {
        if(mAdapter.getItemCount() <= 1){
            mNoNetErrorView.setVisibility(View.VISIBLE);
        }
        mNoNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                getGuessLikeList();
                getSubscribeList(1);
            }
        });
    }

    /**
     * Called at the start of each feed request, so a retry hides the view at once.
     */
    private void dismissNoNetError() {
        mNoNetErrorView.setVisibility(View.GONE);
    }

    /**
     * When a row leaves the window and the active player sits directly in it or one level below
     * it, all videos are released. The active listener is cast to JJPlayer, so it is expected to
     * be of that type.
     */
    private void releaseVideo(){
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if(GSYVideoManager.instance().listener() != null) {
                    JJPlayer player = (JJPlayer) GSYVideoManager.instance().listener();
                    ViewParent viewParent = player.getParent();
                    if(viewParent == view){
                        LogUtils.i(TAG, "第1层");
                        JJPlayer.releaseAllVideos();
                    } else if(viewParent.getParent() == view){
                        LogUtils.i(TAG, "第2层");
                        JJPlayer.releaseAllVideos();
                    }
                }
            }
        });
    }

    /**
     * Playback follows the fragment's lifecycle: it is paused in onPause and resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    /**
     * Applies a follow change to the current suggestion group only. An empty id, or an id not in
     * that group, is ignored. Example: a stored isfocus of 0 and an incoming 1 for the same id
     * sets it to 1 and redraws, while an equal value causes no redraw.
     */
    private void checkCurrentNoFocusStatus(String id, int isFocus) {
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getCurrentNoFocusList();
            // only the first subject with a matching id is updated
            for (SubjectBean subjectBean : list) {
                if(subjectBean.id.equals(id)){
                    if(subjectBean.isfocus != isFocus){
                        subjectBean.isfocus = isFocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Both receivers use the app-local broadcast bus, so only broadcasts sent through
     * LocalBroadcastManager reach them.
     */
    private void registerSubjectStatusReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.djlchina.action.subject.statechange");
        mLocalBroadcastManager.registerReceiver(mSubjectStatusBroadcastReceiver, intentFilter);
    }

    /**
     * Depends on mLocalBroadcastManager having already been set by registerSubjectStatusReceiver.
     */
    private void registerUserInitReceiver(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.djlchina.action.user.init");
        mLocalBroadcastManager.registerReceiver(mUserInitReceiver, intentFilter);
    }

    /**
     * Cancels the adapter's own subscriptions when it has any and unregisters both receivers. The
     * null check covers a fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null && mAdapter.getCompositeSubscription() != null && mAdapter.getCompositeSubscription().hasSubscriptions()) {
            mAdapter.getCompositeSubscription().unsubscribe();
        }
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mSubjectStatusBroadcastReceiver);
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
        }
    }
}
