/*
 * Shows one subject's materials as a paged list whose first item acts as a header: scrolling it
 * fades in a toolbar title and background. The screen also offers share, subscribe, push and like
 * actions, each sent to the server through Retrofit and RxJava. onCreate reads the subject id and
 * an optional material id from the intent, wires the adapter and listeners, requests page 1, and
 * releases video when a playing item scrolls away. Every request is added to
 * mCompositeSubscription, and replies arrive on the main thread to update the shared subject,
 * which the adapter, the share dialogs and the subscribe sheet read. mPageNow, mPageCount and
 * isLoadingMore together control when the scroll listener fetches more pages.
 */
package com.valsatra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valsatra.R;
import com.valsatra.adapter.SubjectMaterialsAdapter;
import com.valsatra.base.BaseActivity;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.broadcast.BroadcastAction;
import com.valsatra.dialog.CustomShareDialog;
import com.valsatra.interfaces.FocusSubjectService;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnLikeMaterialListener;
import com.valsatra.interfaces.OnMaterialShareClickListener;
import com.valsatra.interfaces.OnPushTypeModifyListener;
import com.valsatra.response.CommonResponse;
import com.valsatra.response.FocusSubjectResponse;
import com.valsatra.response.SubjectMaterialResponse;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.RetrofitHelper;
import com.valsatra.utils.ShareUtils;
import com.valsatra.widget.ActionSheetDialog;
import com.valsatra.widget.JJPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;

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

/**
 * 子主题详情页
 */
public class SubjectMaterialsActivity extends BaseActivity
        implements OnPushTypeModifyListener, View.OnClickListener,
        OnFocusSubjectListener, PlatformActionListener,
        OnMaterialShareClickListener, OnLikeMaterialListener {

    private static final String TAG = "SubjectMaterialsActivity";

    /**
     * Intent extra keys, written by startToSubjectMaterialActivity and read back in getData.
     */
    public static final String SUBJECT_ID = "SUBJECT_ID";
    public static final String MATERIAL_ID = "MATERIAL_ID";
    /**
     * These fields are assigned directly by the generated ViewBinder during ButterKnife.bind, so
     * they must not be private.
     */
    @Bind(R.id.layout)
    View layout;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.background)
    ImageView background;
    @Bind(R.id.img_back)
    ImageView mImgBack;
    @Bind(R.id.img_share)
    ImageView mImgShare;
    @Bind(R.id.img_more)
    ImageView mImgMore;
    /**
     * Shown and hidden only through setVisibility; a ViewStub inflates its layout the first time
     * it is made visible.
     */
    @Bind(R.id.loading)
    ViewStub loading;
    @Bind(R.id.noNetError)
    View noNetError;
    /**
     * Next page to request; it starts at 1 and becomes pageNow + 1 only after a successful reply,
     * so a failed page is asked for again on a later scroll.
     */
    private int mPageNow = 1;
    /**
     * Starting at 1 lets the first request pass the pageNow <= mPageCount guard before the server
     * has reported the real count.
     */
    private int mPageCount = 1;
    private LinearLayoutManager mLinearLayoutManager;
    private String subjectId;
    /**
     * Empty string when no material was requested; it is still sent as the id form field on every
     * page request.
     */
    private String materiaId;
    /**
     * True from the start of a page request until onNext or onError runs; the scroll listener
     * checks it so that overlapping requests are not started.
     */
    private boolean isLoadingMore;
    private SubjectMaterialsAdapter mAdapter;
    /**
     * One-shot flag: set only when a material id was passed, and cleared the first time
     * recyclerViewScrollToCenter sees the header fully visible.
     */
    private boolean scrollToCenter;
    /**
     * Null until page 1 arrives; doShareMaterial, doShareSubject and doFocus all test it before
     * use.
     */
    private SubjectBean subject;

    public static void startToSubjectMaterialActivity(Context mContext, String id) {
        // Passing "" is treated by getData the same as a missing material id, so no centering
        // scroll happens.
        startToSubjectMaterialActivity(mContext, id, "");
    }

    public static void startToSubjectMaterialActivity(Context mContext, String id, String materiaId) {
        // Any playing videos are released before the new screen is started.
        JJPlayer.releaseAllVideos();
        Intent intent = new Intent();
        intent.setClass(mContext, SubjectMaterialsActivity.class);
        intent.putExtra(SUBJECT_ID, id);
        intent.putExtra(MATERIAL_ID, materiaId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bind fills the view fields that init uses, getData sets subjectId and
        // materiaId for the request, and init creates mAdapter and mCompositeSubscription, which
        // getSubjectMaterials needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        ButterKnife.bind(this);
        getData();
        init();
        getSubjectMaterials(1);
        releaseVideo();
    }

    private void getData() {
        Intent intent = getIntent();
        subjectId = intent.getStringExtra(SUBJECT_ID);
        materiaId = intent.getStringExtra(MATERIAL_ID);
        LogUtils.e(TAG, "subjectId >> " + subjectId);
        LogUtils.e(TAG, "materiaId >> " + materiaId);
        // TextUtils.isEmpty is true for both null and "", so an absent extra (null from
        // getStringExtra) becomes "" with scrollToCenter false.
        if (TextUtils.isEmpty(materiaId)) {
            materiaId = "";
            scrollToCenter = false;
        } else {
            scrollToCenter = true;
        }
    }

    private void init() {
        // Collects the subscription of every request started from this screen.
        mCompositeSubscription = new CompositeSubscription();
        mImgBack.setOnClickListener(this);
        mImgShare.setOnClickListener(this);
        mImgMore.setOnClickListener(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // The activity itself serves as the adapter's push-type, share, focus and like listener,
        // so item actions come back to the methods below.
        mAdapter = new SubjectMaterialsAdapter(this);
        mAdapter.setOnPushTypeModifyListener(this);
        mAdapter.setOnShareClickListener(this);
        mAdapter.setOnChangeSubjectFocusListener(this);
        mAdapter.setOnLikeMaterialListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void doShareMaterial(final MaterialBean material) {
        // A null material does nothing. Before page 1 has loaded, the subject name is stamped as
        // "-".
        if (material != null) {
            if (subject != null) {
                material.subjectname = subject.subjectname;
            } else {
                material.subjectname = "-";
            }
            CustomShareDialog.Builder builder = new CustomShareDialog.Builder(mContext);
            builder.setTitle("分享视频");
            // The dialog is created first so that each platform handler can capture it and dismiss
            // it after starting the share.
            final CustomShareDialog dialog = builder.create();
            builder.setQqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doQqShare(mContext, material, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setQqZoneShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doQzoneShare(mContext, material, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeixinShare(mContext, material, false, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinPyqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeixinShare(mContext, material, true, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeiboShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeiboShare(mContext, material, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void doShareSubject(final MaterialBean material) {
        // Both values are needed: the title and summary come from the subject, while the link
        // (built by BkUtils from the material id) and the thumbnail image come from the material.
        if (subject != null && material != null) {
            final String title = "推荐关注:" + subject.subjectName;
            final String url = BkUtils.getShareUrl(this, material.id);
            final String summary = subject.subjectdescription;
            final String thumb = material.imgurl;
            CustomShareDialog.Builder builder = new CustomShareDialog.Builder(mContext);
            builder.setTitle("分享主题");
            final CustomShareDialog dialog = builder.create();
            builder.setQqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doQqShare(title, url, summary, thumb, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setQqZoneShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doQzoneShare(title, url, "", url, summary, thumb, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeixinShare(title, summary, thumb, url, false, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeixinPyqShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeixinShare(title, summary, thumb, url, true, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setWeiboShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.doWeiboShare(title, url, SubjectMaterialsActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void doFocus() {
        // Offers the opposite of the current state. For example, isfocus 1 shows "取消订阅" and would
        // send 0; any other value shows "订阅" and would send 1.
        if (subject != null) {
            String focusStatus;
            int changeStatus;
            if (subject.isfocus == 1) {
                focusStatus = "取消订阅";
                changeStatus = 0;
            } else {
                focusStatus = "订阅";
                changeStatus = 1;
            }
            // Copied into a final local so that the anonymous sheet listener can capture it.
            final int finalChangeStatus = changeStatus;
            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(focusStatus, ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // The request is only sent when the sheet item is tapped, using the current
                    // user id from preferences.
                    changeFocusStatus(subjectId, PreferencesUtils.getUserId(mContext), finalChangeStatus);
                }
            }).show();
        }
    }

    /**
     * firstItemHeight must be non-zero because of the integer division.
     * Example: height 600, dy 150 gives 150*300/600 = 75, so value 0.75 and the title shows. The
     * title appears once dy exceeds height/6.
     */
    private void alphaToolbar(int firstItemHeight, int dy) {// 上移 dy : 内容上移距离
        // Multiplying before dividing keeps two decimal digits. For example, height 600 and dy 50
        // give 25, then value 0.25, so the title stays invisible and the background alpha is 0.5.
        int alpha = (Math.abs(dy) * 300) / firstItemHeight;
        float value = (float) (alpha / 100.0);
        if (value > 0.5) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.INVISIBLE);
        }
        // Because of the factor 2, the background reaches alpha 1.0 at value 0.5, the same point
        // at which the title becomes visible.
        background.setAlpha(2 * value);
        mTitle.setAlpha(value);
    }

    @Override
    public void modifyPushType(String id, String userId, final int needPush) {
        LogUtils.e(TAG, "needPush >> " + needPush);
        Subscription subscription = RetrofitHelper.createService(SubjectMaterialService.class)
                .modifyPushType(id, userId, needPush)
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
                        if (commonResponse != null && commonResponse.responseCode == 0) {
                            // 成功
                            subject.needPush = needPush;
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void focusSubject(String id, String userId, int isFocus) {
        changeFocusStatus(id, userId, isFocus);
    }

    /**
     * On responseCode 0 the reply updates subject's focus flag and its needPush value from the
     * server, hands the subject back to the adapter, and broadcasts the new status under this
     * subject id.
     */
    private void changeFocusStatus(final String id, String userId, final int isFocus) {
        Subscription subscription = RetrofitHelper.createService(FocusSubjectService.class)
                .focusSubject(id, userId, isFocus)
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
                        if (response != null) {
                            if (response.responseCode == 0) {
                                subject.isfocus = isFocus;
                                subject.needPush = response.needPush;
                                mAdapter.setSubject(subject);
                                BroadcastAction.sendSubjectStatusBroadCastAction(mContext, id, subject.isfocus, subject.needPush);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share:
                // The adapter's first material supplies the link and thumbnail for the subject
                // share.
                MaterialBean material = mAdapter.getFirstMaterial();
                doShareSubject(material);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_more:
                doFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onShareClick(MaterialBean material) {
        // A share started from a list item shares that single material rather than the subject.
        doShareMaterial(material);
    }

    @Override
    public void onLikeMaterial(MaterialBean material, int likeOrNot) {
        Subscription subscription = RetrofitHelper.createService(SubjectMaterialService.class)
                .likeMaterial(material.id, subjectId, PreferencesUtils.getUserId(mContext), likeOrNot)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(CommonResponse response) {

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private void getSubjectMaterials(final int pageNow) {
        // Pages past the reported count are skipped. For example, with pageCount 3, a reply to
        // page 3 sets mPageNow to 4, and later scrolls send nothing.
        if (pageNow <= mPageCount) {
            // Set before the request starts so that scroll callbacks arriving during the load do
            // not start a second one.
            isLoadingMore = true;
            showLoading();
            // Any new attempt hides the error view first.
            dismissNoNetError();
            Subscription subscription = RetrofitHelper.createService(SubjectMaterialService.class)
                    .getSubjectMaterials(subjectId, PreferencesUtils.getUserId(this), materiaId, pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SubjectMaterialResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            isLoadingMore = false;
                            throwable.printStackTrace();
                            dismissLoading();
                            showNoNetError();
                        }

                        @Override
                        public void onNext(SubjectMaterialResponse response) {
                            isLoadingMore = false;
                            dismissLoading();
                            if (response != null && response.responseCode == 0) {
                                // The page count is refreshed from every successful reply.
                                mPageCount = response.pageCount;
                                mPageNow = pageNow + 1;
                                // Page 1 carries the subject record and replaces the whole list;
                                // later pages are appended.
                                if (pageNow == 1) {
                                    subject = response.record;
                                    mTitle.setText(subject.subjectName);
                                    mAdapter.setSubject(subject);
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

    private void showNoNetError() {
        // The error view appears only while the list is empty, so a failure on a later page keeps
        // the loaded items on screen. Tapping it always retries from page 1.
        if (mAdapter.getItemCount() == 0) {
            noNetError.setVisibility(View.VISIBLE);
        }
        noNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubjectMaterials(1);
            }
        });
    }

    private void dismissNoNetError() {
        noNetError.setVisibility(View.GONE);
    }

    private void showLoading() {
        // The loading view shows only when the list is empty, that is, during the first load.
        if (mAdapter.getItemCount() == 0) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void dismissLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When backFromWindowFull returns true, the press is consumed and the activity stays open;
        // otherwise the activity finishes.
        if (JJPlayer.backFromWindowFull(mContext)) {
            return;
        }
        finish();
    }

    private void releaseVideo() {
        // When a list item is detached, the current video player is found through
        // GSYVideoManager's listener. If that player's parent or grandparent is the detached item,
        // all videos are released. A player nested deeper is not matched.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (GSYVideoManager.instance().listener() != null) {
                    JJPlayer player = (JJPlayer) GSYVideoManager.instance().listener();
                    ViewParent viewParent = player.getParent();
                    if (viewParent == view) {
                        LogUtils.i(TAG, "第1层");
                        JJPlayer.releaseAllVideos();
                    } else if (viewParent.getParent() == view) {
                        LogUtils.i(TAG, "第2层");
                        JJPlayer.releaseAllVideos();
                    }
                }
            }
        });
    }

    /**
     * 列表滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The header fade runs only while item 0 is the first visible position.
            int position = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (position == 0) {
                View firstView = mLinearLayoutManager.getChildAt(0);
                if (firstView != null) {
                    int firstItemHeight = firstView.getHeight();
                    // getTop is zero or negative while the header is scrolled up, so its absolute
                    // value is the distance scrolled.
                    int top = Math.abs(firstView.getTop()); // top 不会 > 0 , 所以需要 getTop() 返回负值
                    alphaToolbar(firstItemHeight, top);
                }
            }
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Loads when the visible range reaches within two of the end. For example, 20 items,
            // first visible 12 and 6 visible give 18 >= 18, so page mPageNow is requested.
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 2)) {
                getSubjectMaterials(mPageNow);
            }
            // Runs on every scroll, but it acts only once, because it clears scrollToCenter.
            recyclerViewScrollToCenter();
        }
    };

    private void recyclerViewScrollToCenter() {
        // Once the header (position 0) is fully visible, the second attached child is scrolled so
        // that its centre meets the centre of the root layout. For example, y 900, height 400 and
        // layout height 1600 give 900 + 200 - 800 = 300, so the list scrolls 300 px. The flag is
        // cleared even when the child is missing or no scroll is needed.
        if (scrollToCenter) {
            int position = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == 0) {
                View view = recyclerView.getChildAt(1);
                if (view != null) {
                    float y = view.getY();
                    LogUtils.e(TAG, "y = " + y);
                    int measuredHeight = view.getMeasuredHeight();
                    LogUtils.e(TAG, "measuredHeight = " + measuredHeight);
                    int screenHeight = getLayoutMeasuredHeight();
                    LogUtils.e(TAG, "screenHeight = " + screenHeight);
                    float offset = (y + measuredHeight / 2) - screenHeight / 2;
                    LogUtils.e(TAG, "offset = " + offset);
                    if (offset > 0) {
                        recyclerView.smoothScrollBy(0, (int) offset);
                    } else {
                        LogUtils.e(TAG, "not need");
                    }
                } else {
                    LogUtils.e(TAG, "view = null ");
                }
                scrollToCenter = false;
            }
        }
    }

    private int getLayoutMeasuredHeight() {
        // The root layout's measured height stands in for the screen height in the centering
        // calculation.
        return layout.getMeasuredHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the video manager.
        GSYVideoManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the video manager.
        GSYVideoManager.onPause();
    }

    /**
     * Retrofit endpoints used by this screen. The paths start with "/", so Retrofit resolves them
     * from the root of the base URL's host. getSubjectMaterials posts form fields and sends
     * materiaId as id ("" when none was given); the other two send query parameters with GET.
     */
    public interface SubjectMaterialService {
        @GET("/subject/modifyPushType.shtml")
        Observable<CommonResponse> modifyPushType(@Query("id") String id, @Query("userId") String userId, @Query("needPush") int needPush);

        @GET("/material/setLikeType.shtml")
        Observable<CommonResponse> likeMaterial(@Query("id") String materiaId,
                                                @Query("subjectId") String subjectId,
                                                @Query("userId") String userId,
                                                @Query("likeOrNot") int likeOrNot);

        @FormUrlEncoded
        @POST("/material/getSubjectMaterials.shtml")
        Observable<SubjectMaterialResponse> getSubjectMaterials(@Field("subjectId") String subjectId, @Field("userId") String userId, @Field("id") String materiaId, @Field("pageNow") int pageNow);
    }
}
