/*
 * Shows a paged list of subjects from the server, with pull-to-refresh, loading more on scroll,
 * and subscribe toggling for each item. Every page request goes through getAllSubjectList.
 * onCreate and onRefresh pass page 1 and the scroll listener passes mPageNow. A page-1 result
 * replaces the adapter's list and later pages are appended to it. mPageNow, mPageCount and
 * isLoadingMore are shared by the scroll listener and the request callbacks, and all of them run
 * on the main thread. Every Subscription is added to mCompositeSubscription, which init creates
 * before the first request.
 */
package com.valsatra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsatra.R;
import com.valsatra.adapter.AllSubjectAdapter;
import com.valsatra.base.CustomActionBarActivity;
import com.valsatra.bean.SubjectBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.interfaces.FocusSubjectService;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.response.AllSubjectResponse;
import com.valsatra.response.FocusSubjectResponse;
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

/**
 * 全部栏目：分页列出所有栏目，可订阅/取消订阅，点击进入栏目详情
 */
public class AllSubjectActivity extends CustomActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnFocusSubjectListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noNetError;

    // 下一次请求的页码
    private int mPageNow = 1;
    /**
     * Total number of pages last reported by the server. It starts at 1 so that the first request
     * passes the pageNow <= mPageCount check. Any non-null response overwrites it, even one whose
     * responseCode is not 0.
     */
    private int mPageCount = 1;

    private AllSubjectAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True from the moment a page request is issued until its onNext or onError runs. The scroll
     * listener checks it so that scrolling during a request does not fire a second one.
     */
    private boolean isLoadingMore;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: 10 visible rows starting at position 27 of 40 items gives 27 + 10 = 37 >=
            // 40 - 3, so the next page is requested. Starting at position 20 gives 30 < 37, so
            // nothing happens.
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // 滑到最后 3 条以内时加载下一页
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                // mPageNow only advances on a successful response, so after a failure the next
                // scroll asks for the same page again. Once mPageNow passes mPageCount, the call
                // does nothing.
                getAllSubjectList(mPageNow);
            }
        }
    };

    /**
     * Opens this screen with a plain intent that carries no extras, so the list always starts from
     * page 1.
     */
    public static void startToAllSubjectActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AllSubjectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_subject);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noNetError = findViewById(R.id.noNetError);
        // init must run before the first request because it creates mCompositeSubscription and the
        // adapter, and getAllSubjectList uses both.
        init();
        getAllSubjectList(1);
    }

    private void init() {
        initCustomActionBar(R.string.all_subject);
        // The layout is measured before setRefreshing(true) so that the spinner can appear during
        // the first load, before any layout pass has run.
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
        // Created here, not in BaseActivity. BaseActivity only unsubscribes it in onDestroy, and
        // only when it is non-null.
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new AllSubjectAdapter(mContext);
        // Registers this activity as the adapter's OnFocusSubjectListener, so focusSubject below
        // receives its subscribe requests.
        mAdapter.setOnFocusSubjectListener(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1, and the page-1 branch in onNext replaces the whole list.
        getAllSubjectList(1);
    }

    @Override
    public void focusSubject(final String subjectId, String userId, final int isFocus) {
        Subscription subscription = RetrofitHelper.createService(FocusSubjectService.class)
                .focusSubject(subjectId, userId, isFocus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FocusSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FocusSubjectResponse response) {
                        if (response != null && response.responseCode == 0) {
                            // 更新对应条目并重绘
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                SubjectBean subject = mAdapter.getAllSubjectList().get(i);
                                if (subjectId.equals(subject.id)) {
                                    subject.isfocus = isFocus;
                                    // needPush is taken from the server's reply, not from the
                                    // request, so the row shows the push setting the server
                                    // returned.
                                    subject.needPush = response.needPush;
                                    mAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            //发广播通知
                            BroadcastAction.sendSubjectStatusBroadCastAction(mContext, subjectId, isFocus, response.needPush);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Requests one page of subjects for the user id from PreferencesUtils.getUserId, which is the
     * logged-in id or the temporary one. A page number greater than mPageCount is ignored.
     */
    private void getAllSubjectList(final int pageNow) {
        // 超过总页数不再请求
        if (pageNow <= mPageCount) {
            isLoadingMore = true;
            // The error view is hidden before every request. onError shows it again only if the
            // list is still empty.
            dismissNoNetError();
            Subscription subscription = RetrofitHelper.createService(AllSubjectService.class)
                    .getAllSubjects(PreferencesUtils.getUserId(mContext), pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AllSubjectResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag lets the next scroll retry the same page.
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
                                // pageCount is read even when responseCode is not 0, so a failed
                                // reply can still change how many pages may be requested.
                                mPageCount = allSubjectResponse.pageCount;
                                if (allSubjectResponse.responseCode == 0) {
                                    // 第一页替换整个列表，后面的页追加
                                    if (pageNow == 1)
                                        mAdapter.clearAddAll(allSubjectResponse.records);
                                    else
                                        mAdapter.addAll(allSubjectResponse.records);
                                    // Example: after pages 1 to 3 have loaded, mPageNow is 4. A
                                    // refresh then loads page 1 and resets mPageNow to 2.
                                    mPageNow = pageNow + 1;
                                }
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

    /**
     * When a later page fails, the rows already loaded stay on screen and the error view stays
     * hidden. A retry reloads page 1, which replaces the list.
     */
    private void showNoNetError() {
        // 列表为空时才显示无网络视图，点击从第一页重试
        if (mAdapter.getItemCount() == 0) {
            noNetError.setVisibility(View.VISIBLE);
        }
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                getAllSubjectList(1);
            }
        });
    }

    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }

    /**
     * Retrofit declaration for one page of subjects. RetrofitHelper.createService builds it
     * against the current base URL on each call.
     */
    private interface AllSubjectService {

        @GET("/subject/getAllSubjects.shtml")
        Observable<AllSubjectResponse> getAllSubjects(@Query("userId") String userId, @Query("pageNow") int pageNow);

    }

}
