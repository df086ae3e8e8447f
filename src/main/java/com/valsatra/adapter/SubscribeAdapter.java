/*
 * Binds a RecyclerView list that has one header row at position 0, followed by one row per
 * subscribed material; row p shows mSubscribeList entry p-1. The header shows three unfollowed
 * subjects taken from mCurrentNoFocusList, or an empty view when that list has no entries. The
 * header's images are fetched on an IO thread by an Rx chain, and each of those subscriptions goes
 * into the CompositeSubscription that getCompositeSubscription returns. Follow, share, like and
 * change-group actions go out through the optional listeners set by the setters. A like or dislike
 * first updates the material's counts and views in place.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnLikeMaterialListener;
import com.valsatra.interfaces.OnMaterialShareClickListener;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.LogUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.widget.JJPlayer;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 类描述：订阅页的列表adapter
 */

public class SubscribeAdapter extends RecyclerView.Adapter {

    /**
     * Log tag for the three records printed in rendingGuessLike.
     */
    private static final String TAG = "SubscribeAdapter";

    //猜你喜欢
    private static final int TYPE_GUESS_ITEM = 2;
    //订阅条目
    private static final int TYPE_SUBSCRIBE_ITEM = TYPE_GUESS_ITEM + 1;
    /**
     * Values 2, 3 and 4 only have to be distinct, because getItemViewType produces them and
     * onCreateViewHolder switches on them.
     */
    private static final int TYPE_EMPTY = TYPE_SUBSCRIBE_ITEM + 1;

    /**
     * Used for inflation, the Glide loads, building switcher children, starting
     * SubjectMaterialsActivity and reading the user id.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Decides whether a bind of the header reloads its images and text; see the comment in
     * onBindViewHolder.
     */
    private boolean shouldChange = true;
    /**
     * Each rendingGuessLike call adds its image-loading subscription here. The adapter only adds
     * to it, and the owner reaches it through getCompositeSubscription.
     */
    private CompositeSubscription mCompositeSubscription;

    private OnChangeGroupClickListener onChangeGroupClickListener;
    private OnMaterialShareClickListener onMaterialShareClickListener;
    private OnFocusSubjectListener onFocusSubjectListener;
    private OnLikeMaterialListener onLikeMaterialListener;
    /**
     * Slides the like result in from half the parent's width to the left; it runs on the result
     * icon.
     */
    private Animation mDingTranslateAnimation;
    /**
     * Slides the dislike result in from half the parent's width to the right.
     */
    private Animation mBuryTranslateAnimation;
    /**
     * One spin instance shared by the header's change icon. A click sets it to repeat forever, and
     * loaded bitmaps reset its repeat count to 0, so it stops at the end of the current turn.
     */
    private Animation mRefreshAnimation;

    public SubscribeAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mCompositeSubscription = new CompositeSubscription();
        // The X offsets are fractions of the parent's width (-0.5 and 0.5), ending at 0, with Y
        // fixed at 0, so only the start side differs between the two animations.
        mDingTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mBuryTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mBuryTranslateAnimation.setDuration(500);
        mDingTranslateAnimation.setDuration(500);
        // One full 0 to 360 degree turn about the view's centre, with a linear interpolator and
        // 800 ms per turn, so repeated turns join at an even speed.
        mRefreshAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRefreshAnimation.setInterpolator(new LinearInterpolator());
        mRefreshAnimation.setDuration(800);
    }

    /**
     * Each of the four listeners is optional: every place that calls one checks it for null first.
     */
    public void setOnChangeGroupClickListener(OnChangeGroupClickListener onChangeGroupClickListener) {
        this.onChangeGroupClickListener = onChangeGroupClickListener;
    }

    public void setOnShareClickListener(OnMaterialShareClickListener onShareClickListener) {
        this.onMaterialShareClickListener = onShareClickListener;
    }

    public void setOnFocusSubjectListener(OnFocusSubjectListener onFocusSubjectListener) {
        this.onFocusSubjectListener = onFocusSubjectListener;
    }

    public void setOnLikeMaterialListener(OnLikeMaterialListener onLikeMaterialListener) {
        this.onLikeMaterialListener = onLikeMaterialListener;
    }

    /* 未关注的学科分组列表 */
    private List<SubjectBean> mCurrentNoFocusList = new ArrayList<>();
    /* 换组之后的未关注的学科分组列表 */
    private List<SubjectBean> mNextNoFocusList = new ArrayList<>();

    /**
     * Copies the given subjects into the adapter's own list and arms shouldChange, so the next
     * header bind reloads its images. A null argument is ignored and the old group stays. No
     * notify call is made here, so the caller must refresh the list itself.
     */
    public void setCurrentNoFocusList(List<SubjectBean> currentNoFocusList) {
        if (null == currentNoFocusList) {
            return;
        }

        if (!mCurrentNoFocusList.isEmpty()) {
            mCurrentNoFocusList.clear();
        }
        mCurrentNoFocusList.addAll(currentNoFocusList);
        shouldChange = true;
    }

    /**
     * Returns the internal list itself, so changes made through it also change what the header
     * reads.
     */
    public List<SubjectBean> getCurrentNoFocusList() {
        return mCurrentNoFocusList;
    }

    /**
     * Stores the group that the next change click will show. A null argument keeps the previous
     * one. This method neither redraws anything nor touches shouldChange.
     */
    public void setNextNoFocusList(List<SubjectBean> nextNoFocusList) {
        if (null == nextNoFocusList) {
            return;
        }

        if (!mNextNoFocusList.isEmpty()) {
            mNextNoFocusList.clear();
        }
        mNextNoFocusList.addAll(nextNoFocusList);
    }

    /**
     * Moves the stored next group into the current group only when it holds at least three
     * subjects, because the header reads indexes 0 to 2. Otherwise the current group stays, and
     * the click just redraws it. The next list is not emptied, so another click with no new
     * setNextNoFocusList call shows the same group again.
     */
    private void changeGroup() {
        if (mNextNoFocusList.size() < 3) {
            return;
        }

        mCurrentNoFocusList.clear();
        mCurrentNoFocusList.addAll(mNextNoFocusList);
    }

    //订阅的素材列表
    private List<MaterialBean> mSubscribeList = new ArrayList<>();

    /**
     * Appends a page of materials. Null or empty input is ignored without a notify call.
     */
    public void addAll(List<MaterialBean> subscribeList) {
        if (null != subscribeList && !subscribeList.isEmpty()) {
            mSubscribeList.addAll(subscribeList);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every material. An empty list is accepted and leaves only the header row, while
     * null leaves the current rows untouched.
     */
    public void clearAddAll(List<MaterialBean> subscribeList) {
        if (null == subscribeList) {
            return;
        }
        mSubscribeList.clear();
        mSubscribeList.addAll(subscribeList);
        notifyDataSetChanged();
    }

    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own layout and holder class.
        switch (viewType) {
            case TYPE_GUESS_ITEM:
                View guessLikeView = inflater.inflate(R.layout.item_subscribe_guess_like, parent, false);
                // A new header holder has none of the group rendered yet.
                shouldChange = true;
                return new GuessLikeHolder(guessLikeView);

            case TYPE_SUBSCRIBE_ITEM:
                View subscribeItemView = inflater.inflate(R.layout.item_subscribe, parent, false);
                return new SubcribeItemHolder(subscribeItemView);

            case TYPE_EMPTY:
                View emptyView = inflater.inflate(R.layout.item_empty_view, parent, false);
                return new EmptyHolder(emptyView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header branch. Material rows are handled further down, and EmptyHolder matches neither
        // branch, so it binds nothing.
        if (holder instanceof GuessLikeHolder) {
            final GuessLikeHolder guessHolder = (GuessLikeHolder) holder;

            // getItemViewType chooses this holder whenever the list has at least one entry. With
            // one or two entries the bind stops here and the views keep whatever they showed
            // before, because indexes 0 to 2 are required.
            if (mCurrentNoFocusList.size() < 3) {
                return;
            }

            final SubjectBean record1 = mCurrentNoFocusList.get(0);
            final SubjectBean record2 = mCurrentNoFocusList.get(1);
            final SubjectBean record3 = mCurrentNoFocusList.get(2);


            //设置是否关注
            if (record1.isfocus == 1) {
                // An isfocus of 1 shows the followed icon; any other value shows the follow icon.
                guessHolder.subscribe1.setImageResource(R.drawable
                        .ic_subscription_subscribed);
            } else {
                guessHolder.subscribe1.setImageResource(R.drawable
                        .ic_subscription_subscribe);
            }

            //设置是否关注
            if (record2.isfocus == 1) {
                guessHolder.subscribe2.setImageResource(R.drawable
                        .ic_subscription_subscribed);
            } else {
                guessHolder.subscribe2.setImageResource(R.drawable
                        .ic_subscription_subscribe);
            }

            //设置是否关注
            if (record3.isfocus == 1) {
                guessHolder.subscribe3.setImageResource(R.drawable
                        .ic_subscription_subscribed);
            } else {
                guessHolder.subscribe3.setImageResource(R.drawable
                        .ic_subscription_subscribe);
            }
            // shouldChange is set to true by setCurrentNoFocusList and onCreateViewHolder and
            // cleared at the end of rendingGuessLike. A rebind of the same group in the same holder
            // therefore only refreshes the focus icons above, without reloading images or
            // restarting the switcher animations.
            if (shouldChange) {
                rendingGuessLike(guessHolder);
            }

            // throttleFirst passes the first click in each one-second window and drops the rest.
            // For example, clicks at 0 s, 0.4 s and 1.2 s fire at 0 s and 1.2 s. This subscription
            // is made again on every bind of the header.
            RxView.clicks(guessHolder.change)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // changeGroup must run before rendingGuessLike so that the new records
                            // are drawn. The listener is called last, which lets it supply a fresh
                            // next group through setNextNoFocusList.
                            changeGroup();
                            rendingGuessLike(guessHolder);
                            if (mRefreshAnimation != null) {
                                guessHolder.img_change.startAnimation(mRefreshAnimation);
                                // The repeat count is made infinite here so the icon spins until
                                // onNext in rendingGuessLike sets it back to 0.
                                mRefreshAnimation.setRepeatCount(Animation.INFINITE);
                                mRefreshAnimation.startNow();
                            }

                            if (null != onChangeGroupClickListener) {
                                onChangeGroupClickListener.onChangeGroupClick();
                            }
                        }
                    });

        } else if (holder instanceof SubcribeItemHolder) {
            final SubcribeItemHolder subcribeHolder = (SubcribeItemHolder) holder;
            // The header takes position 0, so position 1 maps to index 0.
            final MaterialBean materialBean = mSubscribeList.get(position - 1);
            refreshProgress(subcribeHolder, materialBean);

            // Text is cleared rather than skipped, so a recycled holder does not keep the previous
            // row's subject name.
            if (TextUtils.isEmpty(materialBean.subjectname)) {
                subcribeHolder.subjectname.setText("");
            } else {
                subcribeHolder.subjectname.setText(materialBean.subjectname);
            }

            if (TextUtils.isEmpty(materialBean.materialname)) {
                subcribeHolder.materialname.setVisibility(View.GONE);
            } else {
                subcribeHolder.materialname.setVisibility(View.VISIBLE);
                subcribeHolder.materialname.setText(materialBean.materialname);
            }

            if (TextUtils.isEmpty(materialBean.materialdescription)) {
                subcribeHolder.describe.setVisibility(View.GONE);

            } else {
                subcribeHolder.describe.setVisibility(View.VISIBLE);
                subcribeHolder.describe.setText(materialBean.materialdescription);
            }

            // Listeners are replaced on every bind so that they capture this row's bean instead of
            // the bean from the holder's previous row.
            subcribeHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onMaterialShareClickListener) {
                        onMaterialShareClickListener.onShareClick(materialBean);
                    }

                }
            });

            subcribeHolder.subjectname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, materialBean.subjectId);
                }
            });

            // The thumbnail view is created once per holder and reused on later binds.
            if (subcribeHolder.thumbImg == null) {
                subcribeHolder.thumbImg = new ImageView(mContext);
            }

            subcribeHolder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The view is detached from any previous parent first, because a View can be added to
            // a ViewGroup only while it has no parent.
            if (subcribeHolder.thumbImg.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) subcribeHolder.thumbImg.getParent();
                viewGroup.removeView(subcribeHolder.thumbImg);
            }

            // Loads imgurl with a placeholder until it is ready. DiskCacheStrategy.ALL caches both
            // the source data and the resized result.
            Glide.with(mContext)
                    .load(materialBean.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_load_videothumb)
                    .into(subcribeHolder.thumbImg);

            subcribeHolder.jjPlayer.setThumbImageView(subcribeHolder.thumbImg);
            // The two calls differ only in the URL: an empty or null videourl becomes "". The
            // Object array carries the material name and the bean.
            if (TextUtils.isEmpty(materialBean.videourl)) {
                subcribeHolder.jjPlayer.setUp("", true, null, new Object[]{materialBean.materialname, materialBean});
            } else {
                subcribeHolder.jjPlayer.setUp(materialBean.videourl, true, null, new Object[]{materialBean.materialname, materialBean});
            }
            // Inside the list, the player hides its title, back and share controls, and its
            // fullscreen button is rewired just below.
            subcribeHolder.jjPlayer.getTitleTextView().setVisibility(View.GONE);
            subcribeHolder.jjPlayer.getBackButton().setVisibility(View.GONE);
            subcribeHolder.jjPlayer.getShareButton().setVisibility(View.GONE);
            subcribeHolder.jjPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subcribeHolder.jjPlayer.startWindowFullscreen(mContext, false, true);
                }
            });

            subcribeHolder.jjPlayer.setRotateViewAuto(false);
            subcribeHolder.jjPlayer.setLockLand(true);
            subcribeHolder.jjPlayer.setPlayTag("SubjectMaterialAdapter");
            subcribeHolder.jjPlayer.setShowFullAnimation(false);
            subcribeHolder.jjPlayer.setNeedLockFull(true);
            // Gives the player this row's adapter position.
            subcribeHolder.jjPlayer.setPlayPosition(position);
            //是否赞过，踩过
            if (materialBean.likeOrNot == 0) {
                subcribeHolder.dingcai_button.setVisibility(View.VISIBLE);
                subcribeHolder.result.setVisibility(View.GONE);
            } else if (materialBean.likeOrNot == 1) {//赞过
                subcribeHolder.result.setVisibility(View.VISIBLE);
                subcribeHolder.dingcai_button.setVisibility(View.INVISIBLE);
                subcribeHolder.result.setImageResource(R.drawable.video_good_effect);

            } else if (materialBean.likeOrNot == -1) {//踩过
                subcribeHolder.result.setVisibility(View.VISIBLE);
                subcribeHolder.dingcai_button.setVisibility(View.INVISIBLE);
                subcribeHolder.result.setImageResource(R.drawable.video_rotten_effect);
            }

            // Like click: sets likeOrNot on the bean itself so later binds show the result, adds
            // one to likenum and redraws the ratio, then reports a vote of 1. For example, with 3
            // likes and 1 dislike, likes become 4 and the bar shows 4*100/5 = 80.
            subcribeHolder.ding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subcribeHolder.result.startAnimation(mDingTranslateAnimation);
                    materialBean.likeOrNot = 1;
                    subcribeHolder.result.setVisibility(View.VISIBLE);
                    subcribeHolder.dingcai_button.setVisibility(View.INVISIBLE);
                    subcribeHolder.result.setImageResource(R.drawable.video_good_effect);
                    materialBean.likenum += 1;
                    refreshProgress(subcribeHolder, materialBean);
                    if (onLikeMaterialListener != null) {
                        onLikeMaterialListener.onLikeMaterial(materialBean, 1);
                    }
                }
            });

            // Dislike click mirrors the like click: it raises dislikenum and reports -1. With 3
            // likes and 1 dislike, the bar shows 3*100/5 = 60.
            subcribeHolder.cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subcribeHolder.result.startAnimation(mBuryTranslateAnimation);
                    materialBean.likeOrNot = -1;
                    subcribeHolder.result.setVisibility(View.VISIBLE);
                    subcribeHolder.dingcai_button.setVisibility(View.INVISIBLE);
                    subcribeHolder.result.setImageResource(R.drawable.video_rotten_effect);
                    materialBean.dislikenum += 1;
                    refreshProgress(subcribeHolder, materialBean);
                    if (onLikeMaterialListener != null) {
                        onLikeMaterialListener.onLikeMaterial(materialBean, -1);
                    }

                }
            });

            // While a video is prepared, the vote panel shows and the ratio bar hides. On an error
            // or on completion, the bar shows again and the panel hides.
            subcribeHolder.jjPlayer.setOnPlayStateChangeListener(new JJPlayer.OnPlayStateChangeListener() {
                @Override
                public void onPrepared() {
                    subcribeHolder.dingcai.setVisibility(View.VISIBLE);
                    subcribeHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    subcribeHolder.dingcai.setVisibility(View.GONE);
                    subcribeHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete() {
                    subcribeHolder.dingcai.setVisibility(View.GONE);
                    subcribeHolder.progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 刷新赞 progressbar的进度
     *
     * @param subcribeHolder
     * @param materialBean
     */
    private void refreshProgress(SubcribeItemHolder subcribeHolder, MaterialBean materialBean) {
        // Returns the share of likes as an integer percent. If there are no votes, the bar sits at
        // 50. Integer division truncates, so 2 likes and 1 dislike give 200/3 = 66.
        int dingtotal = materialBean.likenum + materialBean.dislikenum;
        if (dingtotal == 0) {
            subcribeHolder.progressBar.setProgress(50);
        } else {
            int cur = materialBean.likenum * 100 / dingtotal;
            subcribeHolder.progressBar.setProgress(cur);

        }
    }

    /**
     * 显示猜你喜欢的动画
     *
     * @param switcher
     */
    private void setImageSwitcher(ImageSwitcher switcher) {
        // setFactory adds two child views built by the factory, and a ViewSwitcher holds at most
        // two children. The child count therefore shows whether this switcher was already set up,
        // and the check lets later renders skip the setup.
        if (switcher.getChildCount() != 0) {
            return;
        }

        switcher.setFactory(imageSwitcherFactory);

        switcher.setInAnimation(mContext, R.anim.imgswitcher_in);

        switcher.setOutAnimation(mContext, R.anim.imgswitcher_out);
    }

    /**
     * 显示猜你喜欢的动画
     *
     * @param switcher
     */
    private void setTextSwitcher(TextSwitcher switcher) {
        // Same one-time setup guard as setImageSwitcher, using the text factory and the same in
        // and out animations.
        if (switcher.getChildCount() != 0) {
            return;
        }

        switcher.setFactory(textSwitcherFactory);

        switcher.setInAnimation(mContext, R.anim.imgswitcher_in);
        switcher.setOutAnimation(mContext, R.anim.imgswitcher_out);
    }

    /**
     * 渲染猜你喜欢
     */
    private void rendingGuessLike(final GuessLikeHolder holder) {
        // Requires at least three subjects. It is reached only after the size check in
        // onBindViewHolder, or from the change-button handler that is wired after that check.
        final SubjectBean record1 = mCurrentNoFocusList.get(0);
        final SubjectBean record2 = mCurrentNoFocusList.get(1);
        final SubjectBean record3 = mCurrentNoFocusList.get(2);
        LogUtils.e(TAG, "record1 > " + record1.toString());
        LogUtils.e(TAG, "record2 > " + record2.toString());
        LogUtils.e(TAG, "record3 > " + record3.toString());

        //设置是否关注
        if (record1.isfocus == 1) {
            holder.subscribe1.setImageResource(R.drawable
                    .ic_subscription_subscribed);
        } else {
            holder.subscribe1.setImageResource(R.drawable
                    .ic_subscription_subscribe);
        }

        //设置是否关注
        if (record2.isfocus == 1) {
            holder.subscribe2.setImageResource(R.drawable
                    .ic_subscription_subscribed);
        } else {
            holder.subscribe2.setImageResource(R.drawable
                    .ic_subscription_subscribe);
        }

        //设置是否关注
        if (record3.isfocus == 1) {
            holder.subscribe3.setImageResource(R.drawable
                    .ic_subscription_subscribed);
        } else {
            holder.subscribe3.setImageResource(R.drawable
                    .ic_subscription_subscribe);
        }

        // A click asks for a follow (1) when isfocus is 0 and an unfollow (0) for any other value.
        // The record and icon are not changed here; the icon changes only after a new list arrives
        // through setCurrentNoFocusList and the header is bound again.
        holder.subscribe1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int focusStatus = 0;
                if (record1.isfocus == 0) {
                    focusStatus = 1;
                }
                focusSubject(record1.id, focusStatus);
            }
        });

        holder.subscribe2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int focusStatus = 0;
                if (record2.isfocus == 0) {
                    focusStatus = 1;
                }

                focusSubject(record2.id, focusStatus);
            }
        });

        holder.subscribe3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int focusStatus = 0;
                if (record3.isfocus == 0) {
                    focusStatus = 1;
                }

                focusSubject(record3.id, focusStatus);
            }
        });

        // Tapping a subject opens its materials screen, identified by the subject id.
        holder.guess1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record1.id);
            }
        });

        holder.guess2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record2.id);
            }
        });

        holder.guess3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record3.id);
            }
        });

        String url1 = record1.simgurl;
        String url2 = record2.simgurl;
        String url3 = record3.simgurl;

        // The order of this list matches the switcher indexes 0, 1 and 2 used in onNext.
        List<String> urls = new ArrayList<>();
        urls.add(url1);
        urls.add(url2);
        urls.add(url3);

        // The setup calls are guarded inside, so only the first render of a holder configures its
        // switchers.
        setImageSwitcher(holder.switcher1);
        setImageSwitcher(holder.switcher2);
        setImageSwitcher(holder.switcher3);

        setTextSwitcher(holder.text1);
        setTextSwitcher(holder.text2);
        setTextSwitcher(holder.text3);

        // The URL list is emitted on an IO thread, and the map step fetches the three bitmaps one
        // after another through BkUtils. The result reaches onNext on the main thread. An error is
        // only printed, and in that case the spin's repeat count is not reset.
        Subscription subscription = Observable.just(urls)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<String>, List<Bitmap>>() {
                    @Override
                    public List<Bitmap> call(List<String> strings) {
                        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        for (String s : strings) {
                            bitmaps.add(BkUtils.getImgBitmapByGlide(mContext, s));
                        }
                        return bitmaps;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Bitmap>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Bitmap> bitmaps) {
                        // Lets the change icon finish its current turn and then stop.
                        if (null != mRefreshAnimation) {
                            mRefreshAnimation.setRepeatCount(0);
                        }
                        if (bitmaps != null) {
                            // Slot 0 updates at once, slot 1 after 100 ms and slot 2 after 200 ms,
                            // so the three switchers play their in and out animations one after
                            // another. A null bitmap shows the default image instead.
                            for (int i = 0; i < bitmaps.size(); i++) {
                                final Bitmap bitmap = bitmaps.get(i);
                                switch (i) {
                                    case 0:
                                        if (bitmap == null) {
                                            holder.switcher1.setImageResource(R.drawable.ic_default_load_subscribe);
                                        } else {
                                            holder.switcher1.setImageDrawable(new BitmapDrawable(bitmap));
                                        }
                                        holder.text1.setText(record1.subjectname);
                                        break;
                                    case 1:
                                        if (bitmap == null) {
                                            holder.switcher2.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.switcher2.setImageResource(R.drawable.ic_default_load_subscribe);
                                                }
                                            }, 100);
                                        } else {

                                            holder.switcher2.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.switcher2.setImageDrawable(new BitmapDrawable(bitmap));
                                                }
                                            }, 100);
                                        }
                                        holder.text2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.text2.setText(record2.subjectname);
                                            }
                                        }, 100);

                                        break;
                                    case 2:
                                        if (bitmap == null) {
                                            holder.switcher3.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.switcher3.setImageResource(R.drawable.ic_default_load_subscribe);
                                                }
                                            }, 200);
                                        } else {

                                            holder.switcher3.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.switcher3.setImageDrawable(new BitmapDrawable(bitmap));
                                                }
                                            }, 200);
                                        }
                                        holder.text3.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.text3.setText(record3.subjectname);
                                            }
                                        }, 200);
                                        break;
                                }
                            }
                        }
                    }
                });

        // Added so the owner can unsubscribe this load through getCompositeSubscription.
        mCompositeSubscription.add(subscription);

        // Cleared after the load has started, so ordinary rebinds of the same group skip this
        // method.
        shouldChange = false;
    }

    //----------------------------------------- 处理猜你喜欢的组合操作 ---------------------------------------------------------------------------------

    private void focusSubject(String subjectId, int status) {

        // The adapter only passes on the subject id, the stored user id and the wanted status; it
        // does not update isfocus itself.
        if (null != onFocusSubjectListener) {
            onFocusSubjectListener.focusSubject(subjectId, PreferencesUtils.getUserId(mContext), status);
        }

        //接口回调处理是否关注的问题
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always either the header or the empty view; every other position is a
        // material row. For example, with two materials, getItemCount is 3 and positions 1 and 2
        // show indexes 0 and 1.
        int type;
        if (position == 0) {
            if (mCurrentNoFocusList.size() == 0) {
                type = TYPE_EMPTY;
            } else {
                type = TYPE_GUESS_ITEM;
            }
        } else {
            type = TYPE_SUBSCRIBE_ITEM;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, which is counted even when there are no materials.
        return mSubscribeList.size() + 1;
    }

    //用于显示猜你喜欢的image
    private ViewSwitcher.ViewFactory imageSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            ImageView iView = new ImageView(mContext);
            iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iView.setBackgroundResource(R.drawable.ic_default_load_subscribe);
            return iView;
        }
    };

    //用于显示猜你喜欢的text
    private ViewSwitcher.ViewFactory textSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_black_dark));
            textView.setGravity(Gravity.START);
            textView.setMaxLines(2);
            textView.setLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        }
    };

    //--------------------------------------- 内部接口 -----------------------------------------------------------------------
    //猜你喜欢的换组
    public interface OnChangeGroupClickListener {
        void onChangeGroupClick();
    }


    //--------------------------------------- ViewHolder -----------------------------------------------------------------------
    private static class GuessLikeHolder extends RecyclerView.ViewHolder {
        View guess1;
        View guess2;
        View guess3;

        ImageSwitcher switcher1;
        ImageSwitcher switcher2;
        ImageSwitcher switcher3;

        TextSwitcher text1;
        TextSwitcher text2;
        TextSwitcher text3;

        ImageView subscribe1;
        ImageView subscribe2;
        ImageView subscribe3;

        View change;
        ImageView img_change;

        GuessLikeHolder(View itemView) {
            super(itemView);
            guess1 = itemView.findViewById(R.id.guess1);
            guess2 = itemView.findViewById(R.id.guess2);
            guess3 = itemView.findViewById(R.id.guess3);

            switcher1 = (ImageSwitcher) guess1.findViewById(R.id.imageSwitcher);
            switcher2 = (ImageSwitcher) guess2.findViewById(R.id.imageSwitcher);
            switcher3 = (ImageSwitcher) guess3.findViewById(R.id.imageSwitcher);

            text1 = (TextSwitcher) guess1.findViewById(R.id.text);
            text2 = (TextSwitcher) guess2.findViewById(R.id.text);
            text3 = (TextSwitcher) guess3.findViewById(R.id.text);

            subscribe1 = (ImageView) guess1.findViewById(R.id.img_subscribe);
            subscribe2 = (ImageView) guess2.findViewById(R.id.img_subscribe);
            subscribe3 = (ImageView) guess3.findViewById(R.id.img_subscribe);

            change = itemView.findViewById(R.id.view_change);
            img_change = (ImageView) itemView.findViewById(R.id.img_change);
        }
    }

    /**
     * The vote controls and the result icon are looked up inside the dingcai container. thumbImg
     * stays null until the first bind creates it.
     */
    private static class SubcribeItemHolder extends RecyclerView.ViewHolder {
        TextView subjectname;
        TextView materialname;
        TextView describe;
        TextView share;
        JJPlayer jjPlayer;
        ImageView thumbImg;
        View dingcai;
        ImageView ding;
        ImageView cai;
        View dingcai_button;   //赞 踩
        ImageView result;  //赞 踩 后的结果
        ProgressBar progressBar;

        SubcribeItemHolder(View itemView) {
            super(itemView);
            subjectname = (TextView) itemView.findViewById(R.id.tv_subject_name);
            materialname = (TextView) itemView.findViewById(R.id.tv_materialname);
            describe = (TextView) itemView.findViewById(R.id.tv_describe);
            share = (TextView) itemView.findViewById(R.id.tv_share);
            jjPlayer = (JJPlayer) itemView.findViewById(R.id.jjPlayer);
            dingcai = itemView.findViewById(R.id.dingcai);
            ding = (ImageView) dingcai.findViewById(R.id.ding);
            cai = (ImageView) dingcai.findViewById(R.id.cai);
            dingcai_button = dingcai.findViewById(R.id.dingcai_button);
            result = (ImageView) dingcai.findViewById(R.id.result);
            progressBar = (ProgressBar) itemView.findViewById(R.id.dingcai_progressbar);
        }
    }

    /**
     * Used when there are no unfollowed subjects; onBindViewHolder binds nothing to it.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
