/*
 * Shows a feedback conversation where each FeedbackBean becomes one row, drawn from either the
 * user layout or the system layout. getItemViewType turns the bean's type into a view type, and
 * onCreateViewHolder inflates the matching layout. Both layouts share one holder that looks up the
 * same view ids. Rows only ever grow, by addAll for a batch or add for a single message.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatra.R;
import com.valsatra.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.BaseFeedbackHolder> {

  /**
   * The values carried in FeedbackBean.type double as view-type ids.
   */
  private static final int TYPE_USER = FeedbackBean.TYPE_USER;
  private static final int TYPE_SYSTEM = FeedbackBean.TYPE_SYSTEM;

  private Context mContext;
  private LayoutInflater inflater;
  private List<FeedbackBean> mList = new ArrayList<>();

  public FeedbackAdapter(Context context) {
    mContext = context;
    inflater = LayoutInflater.from(mContext);
  }

  public void addAll(List<FeedbackBean> feedbackList) {
    if (feedbackList != null && !feedbackList.isEmpty()) {
      mList.addAll(feedbackList);
      notifyDataSetChanged();
    }
  }

  /**
   * Appends one message and notifies only that insertion; with 3 rows before the call, the new
   * item lands at index 3, the size after adding minus one.
   */
  public void add(FeedbackBean feedback) {
    if (feedback != null) {
      mList.add(feedback);
      notifyItemInserted(mList.size() - 1);
    }
  }

  @Override
  public BaseFeedbackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseFeedbackHolder holder = null;
    switch (viewType) {
      case TYPE_USER:
        View userView = inflater.inflate(R.layout.item_feedback_user, parent, false);
        // Both layouts use the same view ids, so one holder class serves either type.
        holder = new BaseFeedbackHolder(userView);
        break;
      case TYPE_SYSTEM:
        View systemView = inflater.inflate(R.layout.item_feedback_system, parent, false);
        holder = new BaseFeedbackHolder(systemView);
        break;
    }
    return holder;
  }

  @Override public void onBindViewHolder(BaseFeedbackHolder holder, int position) {
    FeedbackBean feedback = mList.get(position);
    // Only the message text is bound; time and avatar keep whatever the layout shows.
    holder.message.setText(feedback.message);
  }

  @Override public int getItemViewType(int position) {
    FeedbackBean feedback = mList.get(position);
    // The bean's type is returned directly as the view type, which is how onCreateViewHolder knows
    // which layout to inflate.
    switch (feedback.type) {
      case TYPE_USER:
        return TYPE_USER;
      case TYPE_SYSTEM:
        return TYPE_SYSTEM;
    }
    // A type matching neither constant falls back to RecyclerView's default view type.
    return super.getItemViewType(position);
  }

  @Override public int getItemCount() {
    return mList.size();
  }

  static class BaseFeedbackHolder extends RecyclerView.ViewHolder {

    TextView time;
    ImageView avatar;
    TextView message;

    public BaseFeedbackHolder(View itemView) {
      super(itemView);
      time= (TextView) itemView.findViewById(R.id.tv_time);
      avatar= (ImageView) itemView.findViewById(R.id.img_avatar);
      message= (TextView) itemView.findViewById(R.id.tv_message);
    }
  }

}
