/*
 * Shows subject rows in a RecyclerView, each with a picture, name, description and subscribe icon.
 * Callers fill the backing list with addAll or clearAddAll. Each bind reads the row's SubjectBean,
 * draws its subscribed state and wires two clicks. The icon reports the wanted subscribe state
 * through OnFocusSubjectListener, and the row opens SubjectMaterialsActivity for that subject. The
 * adapter never changes isfocus itself, so the icon only changes once the caller updates the bean
 * and refreshes the list.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.activity.SubjectMaterialsActivity;
import com.valsatra.bean.SubjectBean;
import com.valsatra.interfaces.OnFocusSubjectListener;
import com.valsatra.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class AllSubjectAdapter extends RecyclerView.Adapter<AllSubjectAdapter.AllSubjectHolder> {

  /**
   * Backing rows in display order; the position passed to onBindViewHolder indexes straight into
   * it.
   */
  private List<SubjectBean> mSubjectList = new ArrayList<>();
  private LayoutInflater   inflater;
  private Context          mContext;
  private OnFocusSubjectListener onFocusSubjectListener;

  public AllSubjectAdapter(Context context) {
    mContext = context;
    inflater = LayoutInflater.from(context);
  }

  public void setOnFocusSubjectListener(OnFocusSubjectListener onFocusSubjectListener) {
    this.onFocusSubjectListener = onFocusSubjectListener;
  }

  /**
   * Appends after the current rows; a null or empty list changes nothing and triggers no refresh.
   */
  public void addAll(List<SubjectBean> list) {
    if (list != null && !list.isEmpty()) {
      mSubjectList.addAll(list);
      notifyDataSetChanged();
    }
  }

  /**
   * Returns the live backing list, not a copy, so a caller that edits it must notify the adapter
   * itself.
   */
  public List<SubjectBean> getAllSubjectList() {
    return mSubjectList;
  }

  /**
   * Replaces all rows, but only when the new list has items; a null or empty list keeps the old
   * rows on screen.
   */
  public void clearAddAll(List<SubjectBean> list) {
    if (list != null && !list.isEmpty()) {
      mSubjectList.clear();
      mSubjectList.addAll(list);
      notifyDataSetChanged();
    }
  }

  @Override public void onBindViewHolder(AllSubjectHolder holder, int position) {
    final SubjectBean record = mSubjectList.get(position);
    holder.title.setText(record.subjectname);
    // Set explicitly so a recycled row never keeps the previous subject's description.
    if (TextUtils.isEmpty(record.subjectdescription)) {
      holder.describe.setText("");
    } else {
      holder.describe.setText(record.subjectdescription);
    }
    //加载专题图片
    Glide.with(mContext)
        .load(record.simgurl)
        .placeholder(R.drawable.ic_default_load_my_subscribe)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(holder.img);
    //是否订阅
    if (record.isfocus == 1) {
      // Only isfocus equal to 1 counts as subscribed; any other value shows the plain icon.
      holder.subscribe.setImageResource(R.drawable.ic_subscription_success);
    } else {
      holder.subscribe.setImageResource(R.drawable.ic_subscription);
    }
    //订阅标签点击
    holder.subscribe.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //订阅专题
        //0: 确认取消,1:确认订阅
        int focusStatus;
        // Asks for the opposite of the current state: isfocus 0 sends 1, and 1 or any other value
        // sends 0.
        if (record.isfocus == 0) {
          focusStatus = 1;
        } else {
          focusStatus = 0;
        }
        // Without a listener the tap does nothing.
        if (onFocusSubjectListener != null) {
          onFocusSubjectListener.focusSubject(record.id,
              PreferencesUtils.getUserId(mContext), focusStatus);
        }
      }
    });
    //单元点击
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record.id);
      }
    });
  }

  @Override public int getItemCount() {
    return mSubjectList.size();
  }

  @Override
  public AllSubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false so RecyclerView adds the row itself while the parent's layout params
    // still apply.
    View view = inflater.inflate(R.layout.item_all_subject, parent, false);
    return new AllSubjectHolder(view);
  }

  static class AllSubjectHolder extends RecyclerView.ViewHolder {

    ImageView img;
    TextView  title;
    TextView  describe;
    ImageView subscribe;

    AllSubjectHolder(View itemView) {
      super(itemView);
      img = (ImageView) itemView.findViewById(R.id.img);
      title = (TextView) itemView.findViewById(R.id.tv_title);
      describe = (TextView) itemView.findViewById(R.id.tv_describe);
      subscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
    }
  }
}
