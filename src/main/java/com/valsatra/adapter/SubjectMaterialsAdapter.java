/*
 * Fills a RecyclerView with one subject header at position 0, followed by one video row per
 * material. The header shows the subject's image, title and description, plus either a subscribe
 * button or a push switch. Taps on these go to the registered listeners with the subject id and
 * the current user id. Each material row sets up a JJPlayer, like and dislike controls and a
 * like-ratio bar, and a vote updates the MaterialBean in place before it is reported. Nothing is
 * shown until setSubject is called, because the item count is 0 while the subject is null;
 * materials arrive through addAll or clearAddAll. A guide popup over the first material row shows
 * until it is dismissed once, and that dismissal is remembered in the default SharedPreferences.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.bean.MaterialBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnLikeMaterialListener;
import com.valsatra.interfaces.OnMaterialShareClickListener;
import com.valsatra.interfaces.OnPushTypeModifyListener;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.widget.JJPlayer;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SubjectMaterialsAdapter extends RecyclerView.Adapter {
    /**
     * The view types come only from getItemViewType: position 0 is the header and every other
     * position is a material row.
     */
    private static final int TYP_HEAD = 1;
    private static final int TYP_ITEM = 2;

    /**
     * Holds the adapter's own list; addAll and clearAddAll copy the caller's elements into it.
     * Material index i is shown at adapter position i + 1, because the header takes position 0.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();
    private LayoutInflater inflater;
    private SubjectBean subject;

    private Context mContext;
    private OnFocusSubjectListener onFocusSubjectListener;
    private OnMaterialShareClickListener onShareClickListener;
    private OnLikeMaterialListener onLikeMaterialListener;

    /**
     * One instance of each animation is shared by every row, so the like and dislike taps of all
     * rows start the same two objects.
     */
    private Animation mDingTranslateAnimation;
    private Animation mBuryTranslateAnimation;

    private SharedPreferences preferences;
    private CompositeSubscription mCompositeSubscription;
    private OnPushTypeModifyListener onPushTypeModifyListener;

    public SubjectMaterialsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        // Moves horizontally from half the parent's width to the left to its resting place, with
        // no vertical movement; it plays when the like result appears.
        mDingTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);

        // Mirrors the like animation but slides in from half the parent's width to the right; it
        // plays when the dislike result appears.
        mBuryTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);

        mBuryTranslateAnimation.setDuration(500);
        mDingTranslateAnimation.setDuration(500);
        // Holds the SUBJECT_MATERIAL_GUIDE flag, which decides whether the first row still shows
        // the guide popup.
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Collects the timer subscriptions that delay the guide popup.
        mCompositeSubscription = new CompositeSubscription();
    }

    public void setOnPushTypeModifyListener(OnPushTypeModifyListener onPushTypeModifyListener) {
        this.onPushTypeModifyListener = onPushTypeModifyListener;
    }

    public void setOnChangeSubjectFocusListener(OnFocusSubjectListener onFocusSubjectListener) {
        this.onFocusSubjectListener = onFocusSubjectListener;
    }

    public void setOnShareClickListener(OnMaterialShareClickListener listener) {
        this.onShareClickListener = listener;
    }

    public void setOnLikeMaterialListener(OnLikeMaterialListener onLikeMaterialListener) {
        this.onLikeMaterialListener = onLikeMaterialListener;
    }

    public void setSubject(SubjectBean subject) {
        boolean first = this.subject == null;
        this.subject = subject;
        // The first subject brings in the header and every material row; after that the header is
        // always position 0, so only that row is rebound.
        if (first) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * A null list is ignored. Otherwise the items are appended after the current materials and
     * every row, including the header, is rebound.
     */
    public void addAll(List<MaterialBean> list) {
        if (list != null) {
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the current materials with the given list. A null list leaves the current materials
     * and the screen unchanged.
     */
    public void clearAddAll(List<MaterialBean> list) {
        if (list != null) {
            if (!mMaterialList.isEmpty()) {
                mMaterialList.clear();
            }
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no materials are loaded, so callers must check the result before using it.
     */
    public MaterialBean getFirstMaterial() {
        return (mMaterialList != null && !mMaterialList.isEmpty()) ? mMaterialList.get(0) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields TYP_HEAD or TYP_ITEM, so one of the cases always sets the
        // holder.
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case TYP_HEAD:
                v = inflater.inflate(R.layout.item_subject_head, parent, false);
                holder = new HeadHolder(v);
                break;

            case TYP_ITEM:
                v = inflater.inflate(R.layout.item_subject_materials, parent, false);
                holder = new ItemHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof HeadHolder) {
            final HeadHolder holder = (HeadHolder) vh;
            if (subject != null) {
                String subjectImgUrl = subject.subjectImgurl;
                // Shows the placeholder until the subject image loads; DiskCacheStrategy.ALL keeps
                // both the source and the resized image on disk.
                Glide.with(mContext)
                        .load(subjectImgUrl)
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_load_videothumb)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.mImgBg);

                holder.mTitle.setText(subject.subjectName);
                holder.mDescribe.setText(subject.subjectdescription);

                // The listener of an earlier bind must not take the checks below for a user's tap.
                holder.checkBox.setOnCheckedChangeListener(null);
                // isfocus 0 means not followed, which shows the subscribe button and hides the
                // push switch; followed is the other way round.
                if (subject.isfocus == 0) {
                    holder.mImgSubscribe.setVisibility(View.VISIBLE);
                    holder.pushView.setVisibility(View.GONE);
                } else {
                    holder.mImgSubscribe.setVisibility(View.GONE);
                    holder.pushView.setVisibility(View.VISIBLE);
                    if (subject.needPush == 1) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }

                // This block runs whether or not the subject is followed, and sets the checkbox
                // and label from needPush alone. Its setChecked therefore decides the final state,
                // replacing the one in the block above.
                if (subject.needPush == 0) {
                    holder.checkBox.setChecked(false);
                    holder.mTvSubscribe.setText("开启推送");
                } else {
                    holder.checkBox.setChecked(true);
                    holder.mTvSubscribe.setText("已开启");
                }

                // throttleFirst lets the first tap through and drops any further taps within the
                // next 2 seconds. The last argument, 1, is sent with every tap; a new click
                // subscription is made on each header bind.
                RxView.clicks(holder.mImgSubscribe)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                if (onFocusSubjectListener != null) {
                                    onFocusSubjectListener.focusSubject(
                                            subject.subjectId, PreferencesUtils.getUserId(mContext), 1);
                                }
                            }
                        });

                // The listener is attached only after the checkbox has been set, so only later
                // changes reach it. The setChecked calls inside it pass the state the box already
                // has, and CompoundButton notifies only on a real change, so they do not call the
                // listener again.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int needPush = 0;
                        if (isChecked) {
                            needPush = 1;
                            holder.checkBox.setChecked(true);
                            holder.mTvSubscribe.setText("已开启");
                        } else {
                            needPush = 0;
                            holder.checkBox.setChecked(false);
                            holder.mTvSubscribe.setText("打开推送");
                        }

                        if (onPushTypeModifyListener != null) {
                            onPushTypeModifyListener.modifyPushType(subject.subjectId,
                                    PreferencesUtils.getUserId(mContext),
                                    needPush);
                        }
                    }
                });
            }
        } else if (vh instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) vh;
            // The header takes position 0, so adapter position 1 maps to material index 0.
            final MaterialBean material = mMaterialList.get(position - 1);

            // The label shows how long ago ordertime was, relative to the current time, rather
            // than the raw time.
            holder.pubtime.setText(BkUtils.getDiffOfCurrentData(material.ordertime));
            // Visibility is set in both branches because holders are recycled: a name hidden for
            // one material must reappear for the next one that has a name.
            if (TextUtils.isEmpty(material.materialname)) {
                holder.materialname.setVisibility(View.GONE);
            } else {
                holder.materialname.setVisibility(View.VISIBLE);
                holder.materialname.setText(material.materialname);
            }
            if (TextUtils.isEmpty(material.materialdescription)) {
                holder.describe.setVisibility(View.GONE);
            } else {
                holder.describe.setVisibility(View.VISIBLE);
                holder.describe.setText(material.materialdescription);
            }

            // The thumbnail is not part of the row layout. It is created on the first bind of each
            // holder and reused on later binds.
            if (holder.thumbImg == null) {
                holder.thumbImg = new ImageView(mContext);
            }

            holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Glide.with(mContext)
                    .load(material.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_load_videothumb)
                    .into(holder.thumbImg);

            //先设置thumb图片，再调用setUp方法，这样控件就会使用我们自己设置的thumb控件
            if (holder.thumbImg.getParent() != null) {
                // A View can have only one parent, so the reused thumbnail is detached from
                // whatever holds it before the player is given it again.
                ViewGroup viewGroup = (ViewGroup) holder.thumbImg.getParent();
                viewGroup.removeView(holder.thumbImg);
            }

            holder.jjPlayer.setThumbImageView(holder.thumbImg);

            // The subject name is copied into the material, so the object passed to the player and
            // to the share and like listeners carries it. subject is non-null here, because item
            // rows are counted only while it is set.
            material.subjectname = subject.subjectName;
            String videoUrl = material.videourl;
            // When there is no video URL, setUp still runs with an empty string, so the player
            // gets the same title and material extras in both cases.
            if (!TextUtils.isEmpty(videoUrl)) {
                holder.jjPlayer.setUp(material.videourl, true,
                        null,
                        new Object[]{material.materialname, material});
            } else {
                holder.jjPlayer.setUp("", true,
                        null,
                        new Object[]{material.materialname, material});
            }

            // The inline player hides its title, back and share controls; the row's own share text
            // takes the place of the share control.
            holder.jjPlayer.getTitleTextView().setVisibility(View.GONE);
            holder.jjPlayer.getBackButton().setVisibility(View.GONE);
            holder.jjPlayer.getShareButton().setVisibility(View.GONE);
            // Replaces the fullscreen button's click handling on every bind with a call that opens
            // fullscreen on this holder's player.
            holder.jjPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.jjPlayer.startWindowFullscreen(mContext, false, true);
                }
            });
            holder.jjPlayer.setRotateViewAuto(false);
            holder.jjPlayer.setLockLand(true);
            holder.jjPlayer.setPlayTag("SubjectMaterialAdapter");
            holder.jjPlayer.setShowFullAnimation(false);
            holder.jjPlayer.setNeedLockFull(true);

            // This is the adapter position, not the list index, so the first material gets play
            // position 1.
            holder.jjPlayer.setPlayPosition(position);
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareClickListener != null) {
                        onShareClickListener.onShareClick(material);
                    }
                }
            });

            //判断是否已点赞、踩过
            if (material.likeOrNot == 0) {
                // A value of 0 means no vote yet, so the buttons show and the result icon hides.
                // The vote branches use INVISIBLE, so the buttons keep their space. A likeOrNot
                // value other than 0, 1 or -1 leaves whatever visibility the recycled view had.
                holder.dingcai_button.setVisibility(View.VISIBLE);
                holder.result.setVisibility(View.GONE);

            } else if (material.likeOrNot == 1) {
                holder.result.setVisibility(View.VISIBLE);
                holder.dingcai_button.setVisibility(View.INVISIBLE);
                holder.result.setImageResource(R.drawable.video_good_effect);
            } else if (material.likeOrNot == -1) {
                holder.result.setVisibility(View.VISIBLE);
                holder.dingcai_button.setVisibility(View.INVISIBLE);
                holder.result.setImageResource(R.drawable.video_rotten_effect);
            }

            // The vote is written into the MaterialBean held in the list, so a later rebind shows
            // it as already voted. The count is raised locally and the ratio bar redrawn before
            // the listener receives 1.
            holder.ding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.result.startAnimation(mDingTranslateAnimation);
                    material.likeOrNot = 1;
                    holder.result.setVisibility(View.VISIBLE);
                    holder.dingcai_button.setVisibility(View.INVISIBLE);
                    holder.result.setImageResource(R.drawable.video_good_effect);
                    material.likenum++;
                    refreshProgress(holder, material);
                    if (onLikeMaterialListener != null) {
                        onLikeMaterialListener.onLikeMaterial(material, 1);
                    }
                }
            });

            // Mirrors the like tap: it sets -1, raises dislikenum, redraws the bar and reports -1
            // to the listener.
            holder.cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.result.startAnimation(mBuryTranslateAnimation);
                    material.likeOrNot = -1;
                    holder.result.setVisibility(View.VISIBLE);
                    holder.dingcai_button.setVisibility(View.INVISIBLE);
                    holder.result.setImageResource(R.drawable.video_rotten_effect);
                    material.dislikenum++;
                    refreshProgress(holder, material);
                    if (onLikeMaterialListener != null) {
                        onLikeMaterialListener.onLikeMaterial(material, -1);
                    }
                }
            });

            // Once the video is prepared, the vote controls appear and the ratio bar hides; an
            // error or the end of playback swaps them back.
            holder.jjPlayer.setOnPlayStateChangeListener(new JJPlayer.OnPlayStateChangeListener() {
                @Override
                public void onPrepared() {
                    holder.dingcai.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.dingcai.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete() {
                    holder.dingcai.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            });

            // Sets the bar from the current counts on every bind, because a recycled holder still
            // shows the previous material's ratio.
            refreshProgress(holder, material);

            //只处理第一个
            if (mMaterialList.indexOf(material) == 0 && preferences.getBoolean("SUBJECT_MATERIAL_GUIDE", true)) {
                // Forces the bar to the midpoint while the guide is offered, replacing the ratio
                // set just above.
                holder.progressBar.setProgress(50);
                // interval plus take(1) gives a single tick after 100 ms. observeOn moves that
                // tick to the main thread, where the popup is inflated and shown.
                Subscription subscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                View popupView = inflater.inflate(R.layout.layout_guide_video_praise, null);
                                ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
                                // The popup spans the full width and is focusable; outside touches
                                // do not dismiss it, so it is closed through its image.
                                final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                mPopupWindow.setFocusable(true);
                                mPopupWindow.setTouchable(true);
                                mPopupWindow.setOutsideTouchable(false);

                                // The popup is anchored below the ratio bar and shifted up by 25
                                // pixels so that it overlaps the bar.
                                mPopupWindow.showAsDropDown(holder.progressBar, 0, -25);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPopupWindow.dismiss();
                                    }
                                });

                                // Any dismissal, not only a tap on the image, stores false, so the
                                // guide is not offered on later binds. apply writes the value in
                                // the background.
                                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        preferences.edit().putBoolean("SUBJECT_MATERIAL_GUIDE", false).apply();
                                    }
                                });
                            }
                        });
                // Keeping the subscription in the composite lets every pending guide timer be
                // unsubscribed together.
                mCompositeSubscription.add(subscription);
            }
        }
    }

    /**
     * Sets the bar to the share of likes in percent, using integer division, which truncates. For
     * example, 2 likes and 1 dislike give 200 / 3 = 66, and 0 votes of either kind give 50.
     */
    private void refreshProgress(ItemHolder holder, MaterialBean material) {
        //设置默认重量占比，1:1
        int total = material.likenum + material.dislikenum;
        if (total == 0) {
            holder.progressBar.setProgress(50);
        } else {
            int progress = (material.likenum * 100) / total;
            holder.progressBar.setProgress(progress);
        }
    }

    @Override
    public int getItemCount() {
        // The header exists only once a subject is set. With no subject the list is empty even if
        // materials are loaded; with a subject and 3 materials the count is 4.
        return subject == null ? 0 : mMaterialList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYP_HEAD : TYP_ITEM;
    }

    /**
     * Holds the header's views, looked up once when the holder is created. Each bind sets their
     * content and listeners again.
     */
    private static class HeadHolder extends RecyclerView.ViewHolder {
        ImageView mImgBg;
        TextView mTitle;
        TextView mDescribe;
        TextView mTvSubscribe;
        ImageView mImgSubscribe;
        View pushView;
        CheckBox checkBox;

        HeadHolder(View itemView) {
            super(itemView);
            mImgBg = (ImageView) itemView.findViewById(R.id.img_bg);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
            mTvSubscribe = (TextView) itemView.findViewById(R.id.tv_subscribe);
            mImgSubscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);

            pushView = itemView.findViewById(R.id.push_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Holds a material row's views. thumbImg is not looked up here; onBindViewHolder creates it
     * the first time the holder is bound.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        TextView pubtime;
        TextView materialname;
        TextView describe;
        ImageView thumbImg;
        JJPlayer jjPlayer;
        TextView share;
        ImageView ding;
        ImageView cai;
        ImageView result;
        View dingcai;
        View dingcai_button;
        ProgressBar progressBar;

        ItemHolder(View itemView) {
            super(itemView);
            pubtime = (TextView) itemView.findViewById(R.id.tv_pubtime);
            materialname = (TextView) itemView.findViewById(R.id.tv_materialname);
            describe = (TextView) itemView.findViewById(R.id.tv_describe);
            jjPlayer = (JJPlayer) itemView.findViewById(R.id.jjPlayer);
            share = (TextView) itemView.findViewById(R.id.tv_share);
            dingcai = itemView.findViewById(R.id.dingcai);

            // These four views are found inside the dingcai container, so hiding dingcai on error
            // or completion hides all of them together.
            ding = (ImageView) dingcai.findViewById(R.id.ding);
            cai = (ImageView) dingcai.findViewById(R.id.cai);
            dingcai_button = dingcai.findViewById(R.id.dingcai_button);
            result = (ImageView) dingcai.findViewById(R.id.result);
            // The bar is found in the item root rather than inside dingcai, so its visibility is
            // set on its own, opposite to dingcai's.
            progressBar = (ProgressBar) itemView.findViewById(R.id.dingcai_progressbar);
        }
    }
}
