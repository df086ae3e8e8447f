/*
 * Shows the user's liked materials as a paged list. Page 1 loads on open, on swipe-to-refresh and
 * on a retry tap, and replaces the adapter contents. Scrolling near the end requests mPageNow and
 * appends. isLoadingMore keeps the scroll listener from starting overlapping requests, and the
 * server's pageCount limits how far paging goes. An empty first page shows the empty-state stub,
 * and a failure with nothing listed shows a tappable network-error view.
 */
package com.valsatra.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valsatra.R;
import com.valsatra.adapter.MyLikeAdapter;
import com.valsatra.base.CustomActionBarActivity;
import com.valsatra.response.MyLikeResponse;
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

public class MyLikeActivity extends CustomActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.noLikeView)
    ViewStub noLikeView;
    @Bind(R.id.noNetError)
    View noNetError;

    private MyLikeAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private boolean isLoadingMore;
    /**
     * Next page to request; it is set to pageNow + 1 after each successful response.
     */
    private int mPageNow = 1;
    /**
     * Total pages the server last reported. It starts at 1 so that the first page-1 request passes
     * the bound check.
     */
    private int mPageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylike);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initCustomActionBar(R.string.mylike);
        //先测量，使刷新动画能立即显示
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new MyLikeAdapter(mContext);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        getLikeMaterialList(1);
    }

    @Override
    public void onRefresh() {
        getLikeMaterialList(1);
    }

    /**
     * <p>获取用户素材收藏列表</p>
     *
     * @param pageNow 当前加载页码
     */
    private void getLikeMaterialList(final int pageNow) {
        // Example: with pageCount 3, page 3 sets mPageNow to 4, and a later call with 4 sends
        // nothing.
        if (pageNow <= mPageCount) {
            isLoadingMore = true;
            // Each new request hides a previous error view, and onError shows it again if this
            // request fails as well.
            dismissNoNetError();
            Subscription subscription = RetrofitHelper.createService(GetLikeMaterialService.class)
                    .getLikeMaterialList(PreferencesUtils.getUserId(this), pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MyLikeResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            showNoNetError();
                        }

                        @Override
                        public void onNext(MyLikeResponse response) {
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            if (response != null) {
                                // pageCount is taken from any non-null response, even one whose
                                // responseCode is not 0.
                                mPageCount = response.pageCount;
                                if (response.responseCode == 0) { //成功
                                    if (pageNow == 1) { //加载第一页
                                        mAdapter.clearAddAll(response.records);
                                    } else {
                                        mAdapter.addAll(response.records);
                                    }
                                    mPageNow = pageNow + 1;
                                    // The empty state is considered only for an empty first page;
                                    // empty later pages leave the view unchanged.
                                    if (pageNow == 1 && response.records.size() == 0) {
                                        showNoLikeVew();
                                    }
                                }
                            }
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (!isLoadingMore) {
                // Loads when the last visible item is within three of the end. Example: 10 items,
                // first visible 3, 5 visible gives 8 ≥ 7, so the next page loads.
                if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                    // Set before the call so that further scroll events do not request the same
                    // page again.
                    isLoadingMore = true;
                    //现在加载
                    getLikeMaterialList(mPageNow);
                }
            }
        }
    };

    private interface GetLikeMaterialService {
        @GET("/material/findByUserLikes.shtml")
        Observable<MyLikeResponse> getLikeMaterialList(@Query("userId") String userId
                , @Query("pageNow") int pageNow);
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    private void showNoLikeVew() {
        // Decides from the adapter's item count, so the empty view appears only when the list is
        // actually empty.
        if (mAdapter.getItemCount() == 0) { //无收藏记录
            noLikeView.setVisibility(View.VISIBLE);
        } else {
            noLikeView.setVisibility(View.GONE);
        }
    }

    private void showNoNetError() {
        // When items are already listed they stay visible and no error view is shown; the click
        // listener is still set for later retries.
        if (mAdapter.getItemCount() == 0) { //无收藏记录
            noNetError.setVisibility(View.VISIBLE);
        }
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                // A retry starts again from page 1, which replaces the adapter contents instead of
                // appending.
                getLikeMaterialList(1);
            }
        });
    }

    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }
}
