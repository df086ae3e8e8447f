/*
 * Lists the user's liked materials, each row showing the material's picture, name, description and
 * the part of its order time before the first space. addAll appends records from MyLikeResponse
 * and clearAddAll replaces them. Each bind fills the row from one Record. Tapping a row opens
 * SubjectMaterialsActivity with both the record's subject id and its own id.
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
import com.valsatra.response.MyLikeResponse;

import java.util.ArrayList;
import java.util.List;

public class MyLikeAdapter extends RecyclerView.Adapter<MyLikeAdapter.LikeItemHolder> {

  private List<MyLikeResponse.Record> mLikeList = new ArrayList<>();
  private LayoutInflater inflater;
  private Context        mContext;

  public MyLikeAdapter(Context context) {
    mContext = context;
    inflater = LayoutInflater.from(context);
  }

  public void addAll(List<MyLikeResponse.Record> list) {
    if (list != null && !list.isEmpty()) {
      mLikeList.addAll(list);
      notifyDataSetChanged();
    }
  }

  /**
   * Swaps in a new set of records; null or empty input leaves the current rows untouched rather
   * than clearing them.
   */
  public void clearAddAll(List<MyLikeResponse.Record> list) {
    if (list != null && !list.isEmpty()) {
      mLikeList.clear();
      mLikeList.addAll(list);
      notifyDataSetChanged();
    }
  }

  @Override
  public LikeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.item_mylike, parent, false);
    return new LikeItemHolder(view);
  }

  @Override public void onBindViewHolder(LikeItemHolder holder, int position) {
    final MyLikeResponse.Record record = mLikeList.get(position);
    String title = record.materialname;
    String describe = record.materialdescription;
    String pubTime = record.ordertime;
    holder.title.setText(title);
    // Null or empty text is replaced with "" so recycled rows do not keep old values.
    if (TextUtils.isEmpty(describe)) {
      holder.describe.setText("");
    } else {
      holder.describe.setText(describe);
    }
    if (TextUtils.isEmpty(pubTime)) {
      holder.pubtime.setText("");
    } else {
      // Keeps only the text before the first space: a value "A B" shows "A", and a value with no
      // space is shown whole.
      holder.pubtime.setText(pubTime.split(" ")[0]);
    }
    //设置图片
    Glide.with(mContext)
        .load(record.imgurl)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_default_load_mylike)
        .into(holder.img);
    // record is final, so the listener captures this row's record at bind time; rebinding the
    // holder replaces the listener.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SubjectMaterialsActivity.startToSubjectMaterialActivity(mContext, record.subjectId,
            record.id);
      }
    });
  }

  protected static class LikeItemHolder extends RecyclerView.ViewHolder {

    ImageView img;
    TextView  title;
    TextView  describe;
    TextView  pubtime;

    public LikeItemHolder(View itemView) {
      super(itemView);
      img = (ImageView) itemView.findViewById(R.id.img);
      title = (TextView) itemView.findViewById(R.id.tv_title);
      pubtime = (TextView) itemView.findViewById(R.id.tv_pubtime);
      describe = (TextView) itemView.findViewById(R.id.tv_describe);
    }
  }

  @Override public int getItemCount() {
    return mLikeList.size();
  }
}
