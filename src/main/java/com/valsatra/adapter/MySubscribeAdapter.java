/*
 * Shows the user's subscribed subjects in rows that swipe open to reveal a push toggle and an
 * unsubscribe button. Binding draws each SubjectBean, registers the row with the swipe library's
 * item manager and wires three clicks. The push toggle calls OnPushTypeModifyListener and flips
 * needPush locally. The unsubscribe button drops the row and calls OnFocusSubjectListener with 0,
 * and the row body opens SubjectMaterialsActivity. The first row also shows a guide popup, timed
 * by an RxJava timer kept in mCompositeSubscription and gated by a flag in the default
 * preferences.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valsatra.R;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.bean.SubjectBean;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.interfaces.OnPushTypeModifyListener;
import com.valsatra.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MySubscribeAdapter extends RecyclerSwipeAdapter<MySubscribeAdapter
    .MySubcribeHolder> {

  private List<SubjectBean> mSubjectList = new ArrayList<>();
  private LayoutInflater    inflater;
  private Context           mContext;
  private OnPushTypeModifyListener onPushTypeModifyListener;
  private OnFocusSubjectListener   onFocusSubjectListener;
  /**
   * Holds every guide timer started in onBindViewHolder; getCompositeSubscription exposes it so
   * pending timers can be unsubscribed together.
   */
  private CompositeSubscription    mCompositeSubscription;
  /**
   * Default shared preferences, used here only for the MY_SUBSCRIBE_GUIDE flag.
   */
  private SharedPreferences        preferences;

  public CompositeSubscription getCompositeSubscription() {
    return mCompositeSubscription;
  }

  public MySubscribeAdapter(Context context) {
    mContext = context;
    inflater = LayoutInflater.from(context);
    preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    mCompositeSubscription = new CompositeSubscription();
  }

  /**
   * Sets the listener the unsubscribe button calls, always with status 0.
   */
  public void setOnCancelFocusSubjectListener(
      OnFocusSubjectListener onFocusSubjectListener) {
    this.onFocusSubjectListener = onFocusSubjectListener;
  }

  public void setOnPushTypeModifyListener(
      OnPushTypeModifyListener onPushTypeModifyListener) {
    this.onPushTypeModifyListener = onPushTypeModifyListener;
  }

  public void addAll(List<SubjectBean> list) {
    if (list != null && !list.isEmpty()) {
      mSubjectList.addAll(list);
      notifyDataSetChanged();
    }
  }

  /**
   * Replaces all rows only when given items; null or empty input keeps the old list.
   */
  public void clearAddAll(List<SubjectBean> list) {
    if (list != null && !list.isEmpty()) {
      mSubjectList.clear();
      mSubjectList.addAll(list);
      notifyDataSetChanged();
    }
  }

  /**
   * Returns the live list, so edits made through it bypass the adapter's notifications.
   */
  public List<SubjectBean> getSubjectList() {
    return mSubjectList;
  }

  @Override
  public MySubcribeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.item_mysubscribe, parent, false);
    return new MySubcribeHolder(view);
  }

  @Override public void onBindViewHolder(final MySubcribeHolder holder, int position) {
    final SubjectBean subject = mSubjectList.get(position);
    // Lets the swipe library's item manager track this row's open or closed state by position, so
    // recycled rows show the right swipe state.
    mItemManger.bindView(holder.itemView, position);
    //推送按钮
    if (subject.needPush == 1) {
      holder.mPush.setText(R.string.close_push);
      holder.mImgPush.setVisibility(View.INVISIBLE);
    } else {
      holder.mPush.setText(R.string.open_push);
    }
    holder.mPush.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //关闭swipe
        mItemManger.closeAllItems();
        // Without a listener nothing is sent, and the button and the bean stay as they were.
        if (onPushTypeModifyListener != null) {
          if (subject.needPush == 1) {
            onPushTypeModifyListener.modifyPushType(subject.id,
                PreferencesUtils.getUserId(mContext), 0);
            holder.mPush.setText(R.string.open_push);
            holder.mImgPush.setVisibility(View.VISIBLE);
            // Updating the bean keeps the new state when the row is rebound, since nothing reloads
            // the list here.
            subject.needPush = 0;
          } else {
            onPushTypeModifyListener.modifyPushType(subject.id,
                PreferencesUtils.getUserId(mContext), 1);
            holder.mPush.setText(R.string.close_push);
            holder.mImgPush.setVisibility(View.INVISIBLE);
            subject.needPush = 1;
          }
        }
      }
    });
    //订阅按钮
    holder.mFocus.setText(R.string.cancel_subscribe);
    holder.mFocus.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //关闭swipe
        closeAllItems();
        //从订阅列表中删除该专题
        mSubjectList.remove(holder.getLayoutPosition());
        notifyItemRemoved(holder.getLayoutPosition());
        // The row is gone locally before the listener is told, so the list does not wait for the
        // request.
        if (onFocusSubjectListener != null) {
          onFocusSubjectListener.focusSubject(subject.id,
              PreferencesUtils.getUserId(mContext), 0);
        }
      }
    });
    //设置标题
    holder.mTitle.setText(subject.subjectname);
    //设置描述
    holder.mDescribe.setText(subject.subjectdescription);
    //设置推送图标
    if (subject.needPush == 1) {
      holder.mImgPush.setVisibility(View.INVISIBLE);
    } else {
      holder.mImgPush.setVisibility(View.VISIBLE);
    }
    //设置图片
    Glide.with(mContext)
        .load(subject.simgurl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_default_load_my_subscribe)
        .into(holder.mImg);
    //设置项点击事件--专题点击
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, subject.id);
      }
    });
    //首次启动添加推送引导
    if (mSubjectList.indexOf(subject) == 0) {
      // The flag defaults to true and is cleared only when a popup is dismissed, so until then
      // every bind of the top row schedules another popup.
      if (preferences.getBoolean("MY_SUBSCRIBE_GUIDE", true)) {
        // Waits 100 ms and takes one tick on the main thread, giving the row time to be laid out
        // so its measured height is usable when the popup is placed.
        Subscription subscription = Observable.interval
            (100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
            .subscribe(new Action1<Long>() {
              @Override public void call(Long aLong) {
                View popupView =
                    inflater.inflate(R.layout.layout_guide_my_subscribe, null);
                // Measuring with unspecified sizes gives the image a measured height before the
                // popup is shown.
                ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
                //预测量
                imageView.measure(0, 0);
                //创建PopupWindow
                final PopupWindow mPopupWindow =
                    new PopupWindow(popupView,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                // Focusable with outside touches off, so the guide stays until its image is tapped
                // or the popup is dismissed another way, such as with Back.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(false);

                // Drops below the container, then shifts up by half its height and half the
                // image's height to centre the image on the row. With a 200 px row and an 80 px
                // image the offset is -100 - 40 = -140, so the image spans 60 to 140 inside the
                // row.
                mPopupWindow.showAsDropDown(holder.container, 0,
                    -holder.container.getMeasuredHeight() / 2
                        - imageView.getMeasuredHeight() / 2);
                imageView.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    mPopupWindow.dismiss();
                  }
                });
                // Writing false on any dismiss stops the guide from showing on later binds.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                  @Override public void onDismiss() {
                    preferences.edit().putBoolean("MY_SUBSCRIBE_GUIDE",
                        false).apply();
                  }
                });
              }
            });
        mCompositeSubscription.add(subscription);
      }
    }
  }

  @Override public int getItemCount() {
    return mSubjectList.size();
  }

  static class MySubcribeHolder extends RecyclerView.ViewHolder {

    ImageView     mImg;
    TextView      mTitle;
    SwipeLayout   mSwipeLayout;
    TextView      mDescribe;
    TextView      mPush;
    TextView      mFocus;
    View          container;
    ImageView     mImgPush;

    public MySubcribeHolder(View itemView) {
      super(itemView);
      mImg = (ImageView) itemView.findViewById(R.id.img);
      mTitle = (TextView) itemView.findViewById(R.id.tv_title);
      mDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
      mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
      mPush = (TextView) itemView.findViewById(R.id.tv_push);
      mFocus = (TextView) itemView.findViewById(R.id.tv_focus);
      container = itemView.findViewById(R.id.container);
      mImgPush = (ImageView) itemView.findViewById(R.id.img_push);
    }
  }

  /**
   * Every row uses the same SwipeLayout id, which the swipe library uses to find the layout it
   * opens and closes.
   */
  @Override public int getSwipeLayoutResourceId(int position) {
    return R.id.swipe;
  }
}
