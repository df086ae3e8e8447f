/*
 * Shows a RecyclerView of subjects, each with a subscribe toggle icon, and gathers the chosen ones
 * for submission. setSubjectList appends beans, onBindViewHolder draws each from its isSelect
 * flag, and the click handler flips that flag, updates mSelectedList and tells
 * OnHotSubjectSelectListener. getSelectedSize and getFocusSubjectIds then read the chosen set.
 */
package com.valsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsatra.R;
import com.valsatra.bean.SubjectBean;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectAdapter.SubjectHolder> {

    private List<SubjectBean> mSubjectList = new ArrayList<>();
    /**
     * Subjects chosen through the click handler, in click order; beans passed in with isSelect
     * already true are not added, so they are not counted or returned.
     */
    private List<SubjectBean> mSelectedList = new ArrayList<>();
    private Context mContext;

    /**
     * Called after every toggle so the owner can react, for example by reading getSelectedSize.
     */
    public interface OnHotSubjectSelectListener {
        void onHotSubjectSelect();
    }

    private OnHotSubjectSelectListener onHotSubjectSelectListener;

    public SelectSubjectAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends rather than replaces, so calling it twice shows both lists; null is ignored.
     */
    public void setSubjectList(List<SubjectBean> list) {
        if (list != null) {
            mSubjectList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnHotSubjectSelectListener(OnHotSubjectSelectListener onHotSubjectSelectListener) {
        this.onHotSubjectSelectListener = onHotSubjectSelectListener;
    }

    public int getSelectedSize(){
        return mSelectedList.size();
    }


    /**
     * Puts a comma after each selected id, e.g. ids 3 and 7 give "3,7,", trailing comma included;
     * with nothing selected the result is an empty string.
     */
    public String getFocusSubjectIds () {

        StringBuilder sb = new StringBuilder();

        for (SubjectBean record : mSelectedList) {
            sb.append(record.id).append(",");
        }
        return sb.toString();
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_subject, parent, false);
        return new SubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {

        final SubjectBean subject = mSubjectList.get(position);

        Glide.with(mContext).load(subject.simgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new RoundedCornersTransformation(mContext, 4, 0,RoundedCornersTransformation.CornerType.ALL))
                .placeholder(R.drawable.ic_default_load_my_subscribe)
                .into(holder.img);

        holder.text.setText(subject.subjectname);

        // The icon is restored from the bean on each bind, so a reused holder does not keep
        // another subject's state.
        if (subject.isSelect) {
            holder.subscribe.setImageResource(R.drawable.ic_subscription_success);
        }else {
            holder.subscribe.setImageResource(R.drawable.ic_subscription);
        }

        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag, the icon and membership in mSelectedList together; removal
                // matches by equals on SubjectBean.
                if (subject.isSelect) {
                    subject.isSelect = false;
                    holder.subscribe.setImageResource(R.drawable.ic_subscription);
                    mSelectedList.remove(subject);

                }else {
                    subject.isSelect = true;
                    holder.subscribe.setImageResource(R.drawable.ic_subscription_success);
                    mSelectedList.add(subject);
                }

                if (onHotSubjectSelectListener != null) {
                    onHotSubjectSelectListener.onHotSubjectSelect();
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mSubjectList.size();
    }

    static class SubjectHolder extends  RecyclerView.ViewHolder {

        ImageView img;
        TextView text;
        ImageView subscribe;

        public SubjectHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img);
            text = (TextView) itemView.findViewById(R.id.text);
            subscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
        }
    }
}
