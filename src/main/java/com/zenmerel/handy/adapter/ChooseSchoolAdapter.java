/*
 * RecyclerView adapter that shows each string of a fixed array as a row with a text label and a
 * flat button. Rows are inflated from item_perfect_info_choose_school, and each row's button
 * forwards taps and long presses to the one OnItemClickListener with the row's current layout
 * position. The listener has to be set before rows are bound, because binding attaches the button
 * handlers only while it is non-null.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.zenmerel.handy.R;

public class ChooseSchoolAdapter extends RecyclerView.Adapter<ChooseSchoolAdapter.MyViewHolder> {

    private OnItemClickListener onItemClickListener;

    /**
     * Looks up the label and the button once per inflated row so binding can reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ButtonFlat mBtnSchool;
        private TextView mTvSchool;

        public MyViewHolder(View itemView) {
            super(itemView);

            mBtnSchool = (ButtonFlat) itemView.findViewById(R.id.item_perfect_info_btn_school);
            mTvSchool = (TextView) itemView.findViewById(R.id.item_perfect_info_tv_school);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongCick(View view, int position);

    }


    private Context mContext;
    /**
     * Held as passed in; positions index into it directly and its length is the item count.
     */
    private String[] mSchools;

    public ChooseSchoolAdapter(Context context, String[] schools) {
        mContext = context;
        mSchools = schools;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_perfect_info_choose_school, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.mTvSchool.setText(mSchools[position]);
        // The same ripple speed of 30 is applied on every bind, including to recycled rows.
        holder.mBtnSchool.setRippleSpeed(30);

        if (onItemClickListener != null) {
            holder.mBtnSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it matches where the row sits at that moment.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.mBtnSchool, pos);
                }
            });

            holder.mBtnSchool.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongCick(holder.mBtnSchool, pos);
                    // Returning false leaves the long press unconsumed, so a normal click can
                    // still follow it.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mSchools.length;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
