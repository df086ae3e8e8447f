/*
 * Feeds a RecyclerView home feed that mixes a banner header, recommended-material rows, a slot for
 * suggested subjects, a date divider and a footer, all built from three lists. getItemCount and
 * getItemViewType lay positions out around mRecommendList in a fixed plan, and getIndexRecommed
 * undoes the same offsets to find the bean for an item row, so the three must change together.
 * onCreateViewHolder inflates a layout per view type and onBindViewHolder fills it, opening
 * activities on clicks and forwarding follow toggles to OnFocusSubjectListener. A one-time guide
 * popup is scheduled through RxJava, and its subscriptions are collected in a
 * CompositeSubscription that the owner can fetch and cancel.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.activity.AllSubjectActivity;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.bean.RecommendBean;
import com.valsatra.bean.SubjectBean;
import com.valsatra.entity.BannerItem;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.utils.BkUtils;
import com.valsatra.utils.PreferencesUtils;
import com.valsatra.utils.ScreenUtils;
import com.valsatra.widget.SimpleImageBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class RecommendAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; the values
     * only need to be distinct.
     */
    private static final int TYPE_BANNER  = 1;
    private static final int TYPE_ITEM    = 2;
    private static final int TYPE_MORE    = 3;
    private static final int TYPE_EMPTY   = 4;
    private static final int TYPE_DATE    = 5;
    private static final int TYPE_FOOTER  = 6;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Default shared preferences, used here only for the INDEX_SUBSCRIBE_GUIDE flag that gates the
     * first-row guide popup.
     */
    private SharedPreferences preferences;
    private OnFocusSubjectListener onFocusSubjectListener;

    /**
     * Holds the delayed guide-popup subscriptions made in onBindViewHolder;
     * getCompositeSubscription hands it out so the owner can unsubscribe them.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Recommended rows in display order; their positions are computed from its size and indexes,
     * see getItemCount and getIndexRecommed.
     */
    private List<RecommendBean> mRecommendList = new ArrayList<>();
    private List<BannerItem> mBannerList = new ArrayList<>();
    /**
     * Either empty or exactly three subjects, because setNoFoucsList only fills it from lists of
     * at least three; getItemViewType shows the TYPE_MORE slot only when it holds three.
     */
    private List<SubjectBean> mNoFocusList = new ArrayList<>();

    public RecommendAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mCompositeSubscription = new CompositeSubscription();
    }

    public void setOnFocusSubjectListener(OnFocusSubjectListener listener) {
        onFocusSubjectListener = listener;
    }

    /**
     * Replaces the banner sources only when the new list has entries; null or empty input keeps
     * the previous banners. No notify is made, so the change shows when the banner row is next
     * bound.
     */
    public void setBannerAdList( final List<BannerItem> bannerAdList) {
        if (bannerAdList != null && !bannerAdList.isEmpty()) {
            if (!mBannerList.isEmpty()) {
                mBannerList.clear();
            }
            mBannerList.addAll(bannerAdList);
        }
    }

    /**
     * The list is always emptied first. Input with fewer than three subjects leaves it empty and
     * notifies, turning position 4 into an empty slot; otherwise the first three are copied (five
     * subjects keep indexes 0 to 2) and no notify is made here, so the TYPE_MORE slot appears on
     * the next refresh, such as from clearAddAll or addAll.
     */
    public void setNoFoucsList( final List<SubjectBean> list ) {
        if (!mNoFocusList.isEmpty()) {
            mNoFocusList.clear();
        }

        if (list == null || list.isEmpty() || list.size() < 3) {
            notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < 3; i++) {
            mNoFocusList.add(list.get(i));
        }
    }

    /**
     * Replaces the rows and refreshes; null or empty input is ignored, leaving the old rows in
     * place rather than clearing them.
     */
    public void clearAddAll(List<RecommendBean> list) {
        if (list != null && !list.isEmpty()){
            mRecommendList.clear();
            mRecommendList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends rows and refreshes everything; null or empty input is ignored. Growing past ten rows
     * changes which positions hold the date and footer rows, see getItemViewType.
     */
    public void addAll(List<RecommendBean> list) {
        if (list != null && !list.isEmpty()) {
            mRecommendList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so a caller that edits it changes what is shown without any
     * notify.
     */
    public List<RecommendBean> getRecommendList() {
        return mRecommendList;
    }

    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    /**
     * Inflates the layout for each view type; every value getItemViewType returns has a case here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_BANNER:
                View viewBanner = inflater.inflate(R.layout.banner, parent, false);
                viewHolder = new BannerHolder(viewBanner);
                break;

            case TYPE_ITEM:
                View viewItem = inflater.inflate(R.layout.item_recommend, parent, false);
                viewHolder = new RecommendItemHolder(viewItem);
                break;

            case TYPE_MORE:
                View viewMore = inflater.inflate(R.layout.item_recommend_more, parent, false);
                viewHolder = new MoreThemeHolder(viewMore);
                break;

            case TYPE_DATE:
                View viewDate = inflater.inflate(R.layout.item_layout_date, parent, false);
                viewHolder = new DateHolder(viewDate);
                break;
            case TYPE_EMPTY:
                View viewEmpty = inflater.inflate(R.layout.item_empty_view, parent, false);
                viewHolder = new EmptyHolder(viewEmpty);
                break;
            case TYPE_FOOTER:
                View viewFooter = inflater.inflate(R.layout.item_recommend_footer, parent, false);
                viewHolder = new FooterHolder(viewFooter);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The carousel is started only when banner sources exist, but the header date is set on
        // every bind.
        if (holder instanceof BannerHolder) {

            final BannerHolder bannerHolder = ((BannerHolder) holder);
            if (!mBannerList.isEmpty()) {
                bannerHolder.simpleImageBanner.setSource(mBannerList).startScroll();
            }
            bannerHolder.time.setText(BkUtils.getCurrentDateMMDD());

        } else if (holder instanceof RecommendItemHolder) {

            final RecommendItemHolder holderItem = ((RecommendItemHolder) holder);
            // Maps the adapter position back to a list index, skipping the banner, slot and date
            // rows.
            final RecommendBean recommend = getIndexRecommed(position);

            // Tapping the subject name opens that subject's materials, while tapping the thumbnail
            // also passes materialid to open that one material.
            holderItem.subjectName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, recommend.subjectid);
                }
            });

            holderItem.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, recommend.subjectid, recommend.materialid);
                }
            });


            holderItem.subjectName.setText(recommend.subjectname);
            holderItem.videoTitle.setText(recommend.materialname);

            Glide.with(mContext)
                    .load(recommend.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_load_videothumb)
                    .centerCrop()
                    .into(holderItem.thumb);


            // isfocus 0 means not followed and any other value shows the followed icon; it is set
            // on every bind because holders are reused across rows.
            if (recommend.isfocus==0){
                holderItem.mImgFocus.setImageResource(R.drawable.ic_index_subscribe);
            } else {
                holderItem.mImgFocus.setImageResource(R.drawable.ic_index_subscribed);
            }

            // Sends the requested new state (1 to follow, 0 to unfollow) with the stored user id
            // to the listener. Only the unfollow branch changes the icon here, and
            // recommend.isfocus is not updated in this handler.
            holderItem.mImgFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int focus;
                    if (recommend.isfocus == 0) {
                        focus = 1;
                    } else {
                        holderItem.mImgFocus.setImageResource(R.drawable.ic_index_subscribe);
                        focus = 0;
                    }

                    if (onFocusSubjectListener != null) {
                        onFocusSubjectListener.focusSubject(recommend.subjectid, PreferencesUtils.getUserId(mContext), focus);
                    }
                }
            });


            // Like share in percent using integer division, e.g. 2 likes and 1 dislike give 200 /
            // 3 = 66; with no votes the bar is set to 50 and the division is skipped, so it never
            // divides by zero.
            int allNum = recommend.likenum + recommend.dislikenum;
            if (allNum == 0) {
                holderItem.progressBar.setProgress(50);
            } else {
                int percent = (recommend.likenum * 100) / allNum;
                holderItem.progressBar.setProgress(percent);
            }


            // indexOf finds the first bean equal to this one, so only the first recommended row
            // can show the guide, and only while the flag is still true, its default.
            int index = mRecommendList.indexOf(recommend);
            if (index == 0 && preferences.getBoolean("INDEX_SUBSCRIBE_GUIDE", true)) {
                // Fires once after 100 ms on the main thread, so the focus icon has been laid out
                // by the time its measured width and height are read below to place the popup.
                Subscription subscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {

                                View popupView = inflater.inflate(R.layout.layout_guide_index_subscribe, null);
                                ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // A right margin of half the icon width moves the guide image in
                                // from the right edge.
                                params.setMargins(0, 0, (holderItem.mImgFocus.getMeasuredWidth() / 2), 0);
                                imageView.setLayoutParams(params);

                                final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                mPopupWindow.setFocusable(true);
                                mPopupWindow.setTouchable(true);
                                mPopupWindow.setOutsideTouchable(false);


                                // Drops down from the icon but is raised by half the icon's
                                // height, so the popup overlaps it.
                                mPopupWindow.showAsDropDown(holderItem.mImgFocus, 0, -holderItem.mImgFocus.getMeasuredHeight() / 2);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPopupWindow.dismiss();
                                    }
                                });

                                // The flag is cleared only on dismiss, so until then each bind of
                                // the first row schedules another popup.
                                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        preferences.edit().putBoolean("INDEX_SUBSCRIBE_GUIDE", false).apply();
                                    }
                                });

                            }
                        });

                // Kept so pending timers can be cancelled through getCompositeSubscription.
                mCompositeSubscription.add(subscription);
            }

        } else if (holder instanceof MoreThemeHolder) {

            MoreThemeHolder moreHolder = (MoreThemeHolder) holder;

            // Holders are reused, so the old cards are removed before rebuilding; without this
            // each bind would append another set.
            moreHolder.container.removeAllViews();
            // Card width and trailing gap in dp, turned into pixels with ScreenUtils.dip2px for
            // each card.
            int width = 253;
            int margin = 4;
            for ( final SubjectBean record : mNoFocusList) {
                View item = inflater.inflate(R.layout.item_recommend_more_subject, null);
                ImageView img = (ImageView) item.findViewById(R.id.img);
                TextView text = (TextView) item.findViewById(R.id.text);

                text.setText(record.subjectname);
                Glide.with(mContext)
                        .load(record.imgurl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_load_videothumb)
                        .into(img);

                moreHolder.container.addView(item);

                // These params replace the ones the container assigned in addView, giving each
                // card a fixed width and full height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, width), LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, ScreenUtils.dip2px(mContext, margin), 0);

                item.setLayoutParams(params);

                // Subject cards open materials by record.id, whereas item rows pass subjectid.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record.id);
                    }
                });

            }

            // A trailing 146 dp card after the subjects opens the full subject list, as does the
            // holder's own checkMore view.
            View view = inflater.inflate(R.layout.item_recommend_check_more_subject, null);
            moreHolder.container.addView(view);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 146), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, ScreenUtils.dip2px(mContext, margin), 0);

            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllSubjectActivity.startToAllSubjectActivity(mContext);
                }
            });

            moreHolder.checkMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllSubjectActivity.startToAllSubjectActivity(mContext);
                }
            });

        }else if (holder instanceof DateHolder) {

            DateHolder dateHolder = (DateHolder) holder;
            // Shows yesterday's date; this row only exists at position 12 when there are more than
            // ten rows.
            dateHolder.text.setText(BkUtils.getYesterdayMMDD());
        }
    }

    /**
     * Positions follow a fixed plan: 0 is the banner, 1 to 3 the first three rows, 4 the subject
     * slot, then rows again; with exactly ten rows position 12 is the footer, and with more than
     * ten it is the date row and the last position, size + 3, is the footer. With 15 rows,
     * positions 13 to 17 are items and 18 is the footer.
     */
    @Override
    public int getItemViewType( int position) {

        // position 4 stays an empty slot unless there are enough unfocused subjects
        int itemViewType = TYPE_EMPTY;
        int recommendListSize = mRecommendList.size();
        if (position == 0) {
            itemViewType = TYPE_BANNER;
            /*组头*/
        }else if (position == 4) {
            if (mNoFocusList.size() >= 3) {
                itemViewType = TYPE_MORE;
            }
        }else {
            if (recommendListSize == 10 && position==12){
                itemViewType = TYPE_FOOTER;
            } else if (recommendListSize > 10 && position==12){
                itemViewType = TYPE_DATE;
            } else if (recommendListSize > 10 && position == (recommendListSize + 3)) {
                itemViewType = TYPE_FOOTER;
            } else {
                itemViewType = TYPE_ITEM;
            }

        }
        return itemViewType;

    }

    /**
     * Adds the non-item rows of the plan: only the banner below three rows (2 rows give 3), plus
     * the slot at 4 up to nine rows (5 give 7), plus the footer at exactly ten (13), plus the date
     * row beyond ten (15 give 19). An empty list gives 0, so not even the banner shows.
     */
    @Override
    public int getItemCount() {

        int result = 0;
        int recommendListSize = mRecommendList.size();

        if (!mRecommendList.isEmpty()) {

            if (recommendListSize < 3) {

                result = recommendListSize + 1;

            } else if (recommendListSize < 10) {

                result = recommendListSize + 2;

            } else if (recommendListSize == 10) {

                result = recommendListSize + 3;

            } else if (recommendListSize > 10) {
                result = recommendListSize + 4;
            }
        }

        return result;
    }

    /**
     * Subtracts the non-item rows that come before the position: the banner below 4, banner and
     * slot up to 11, and also the date row from 13 on, e.g. position 13 gives index 10. Only item
     * positions reach it; positions 0, 4 and 12 never do.
     */
    private RecommendBean getIndexRecommed(int position) {
        RecommendBean recommendBean ;

        if (position < 4) {
            recommendBean = mRecommendList.get(position - 1);
        } else if (position < 12) {
            recommendBean = mRecommendList.get(position - 2);
        } else {
            recommendBean = mRecommendList.get(position - 3);
        }
        return recommendBean;
    }


    private static class BannerHolder extends RecyclerView.ViewHolder {
        SimpleImageBanner simpleImageBanner;
        TextView time;

        BannerHolder(View itemView) {
            super(itemView);
            simpleImageBanner = (SimpleImageBanner) itemView.findViewById(R.id.simpleImageBanner);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private static class RecommendItemHolder extends RecyclerView.ViewHolder {
        TextView subjectName;
        TextView videoTitle;
        ImageView mImgFocus;
        ImageView thumb;
        ProgressBar progressBar;

        RecommendItemHolder(View itemView) {
            super(itemView);
            subjectName = (TextView) itemView.findViewById(R.id.tv_subject_name);
            videoTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            mImgFocus = (ImageView) itemView.findViewById(R.id.img_focus);
            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {

        public TextView text;

        FooterHolder(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.text);

        }
    }

    private static class DateHolder extends RecyclerView.ViewHolder {
        public TextView text;
        DateHolder(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Horizontal strip whose container receives the subject cards and the trailing card built in
     * onBindViewHolder.
     */
    private static class MoreThemeHolder extends RecyclerView.ViewHolder {

        HorizontalScrollView horizontalScrollView;
        LinearLayout container;
        View checkMore;
        MoreThemeHolder(View itemView) {
            super(itemView);

            horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.horizontalScrollView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            checkMore = itemView.findViewById(R.id.checkMore);

        }
    }

    /**
     * Filler for position 4 when three subjects are not available; nothing is bound to it.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
