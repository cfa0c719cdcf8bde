/*
 * Shows bills in a RecyclerView, one card per bill, filling the text fields straight from the Bill
 * and then querying the "_User" table for the publisher's nickname and portrait. The query runs in
 * the background and writes its result into the Bill, so the data is kept even if the row has
 * since moved on. The holder's mBill field decides whether the row is updated as well. refresh
 * swaps the whole list and redraws, and a listener set with setOnItemClickListener receives card
 * clicks and long presses by position.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.utils.DataTranslateUtils;

import java.util.List;

public class HistoryBillAdapter extends RecyclerView.Adapter<HistoryBillAdapter.MyViewHolder> {

    private Context mContext;
    private List<Bill> mBillList;

    /**
     * Keeps the caller's list reference itself, so changes made to that list show up after the
     * next notify call.
     */
    public HistoryBillAdapter(Context context, List<Bill> billsList) {
        mContext = context;
        mBillList = billsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_history_bill, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Bill bill = mBillList.get(position);
        holder.mHistoryBillTvContent.setText(bill.getTaskDetail());
        // The price is stored as a string, and the prompt_yuan text is appended to it; for example
        // "12" becomes "12" followed by that unit.
        holder.mHistoryBillTvPrice.setText(bill.getPrice().concat(mContext.getString(R.string.prompt_yuan)));
        holder.mHistoryBillTvLocation.setText(bill.getReceivePosition());
        holder.mHistoryBillTvTime.setText(DataTranslateUtils.date2String(bill.getTimeEnd(), "MM/dd HH:mm"));
        holder.mHistoryBillLrCard.setRippleSpeed(50);
        // Only "period_3" and "period_5" write a status label; any other status leaves the status
        // view as it is.
        if (bill.getStatus().equals("period_3"))
            holder.mHistoryBillTvStatus.setText(mContext.getString(R.string.prompt_period_three));
        else if (bill.getStatus().equals("period_5"))
            holder.mHistoryBillTvStatus.setText(mContext.getString(R.string.prompt_period_five));
        // Recorded before the query starts, so the callback can compare the holder's current bill
        // against the bill it was started for.
        holder.mBill = bill;

        // Matches the username column against the bill's publisher student number. With
        // CACHE_THEN_NETWORK the callback may run twice, first with cached data and then with the
        // network result.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("username",bill.getPublisherStuNum());
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The bill always takes the result; the holder only while it still shows this bill,
                // since it may have been recycled for another row meanwhile.
                if (e == null){
                    if (list != null&& list.size()!=0){
                        AVObject avObject = list.get(0);
                        // Uses the "name" column when nickname is missing or is an empty string.
                        if(avObject.get("nickname") != null && !avObject.get("nickname").equals(""))
                            bill.setPublisherName((String) avObject.get("nickname"));
                        else
                            bill.setPublisherName((String) avObject.get("name"));
                        // Contact details and the user_helper object are copied onto the bill
                        // whichever row shows it now.
                        bill.setPublisherInstallationId((String) avObject.get("installation_id"));
                        bill.setUserHelper((AVObject) avObject.get("user_helper"));
                        bill.setPublisherPhone((String) avObject.get("phone"));
                        // A user without a head_portrait file leaves the bill without a portrait.
                        AVFile portrait = avObject.getAVFile("head_portrait");
                        bill.setPortraitUrl(portrait == null ? null : portrait.
                                getThumbnailUrl(false, 100, 100));

                        if (holder.mBill == bill) {
                            holder.mHistoryBillTvNickName.setText(bill.getPublisherName());
                            holder.mHistoryBillSdvHeadPortrait.setImageURI(bill.getPortraitUrl() == null
                                    ? null : Uri.parse(bill.getPortraitUrl()));
                        }
                    }else{
                        Log.e("HistoryBillAdaNoUser","Have not found the user");
                    }
                }else{
                    // CACHE_MISS is logged separately from other errors; with a cache-first policy
                    // it appears when nothing is cached yet.
                    if (e.getCode() == AVException.CACHE_MISS)
                        Log.e("HistoryBillAdaNoCache",e.getMessage()+"==="+e.getCode());
                    else
                        Log.e("HistoryBillAdaError",e.getMessage()+"==="+e.getCode());
                }
            }
        });

        // Handlers are attached only if a listener is already set when the row binds. They read
        // the field at click time, so a listener replaced later still receives the clicks.
        if (onItemClickListener != null) {
            holder.mHistoryBillLrCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // matches the row as it is currently laid out.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.mHistoryBillLrCard, pos);
                }
            });
            holder.mHistoryBillLrCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongCick(holder.mHistoryBillLrCard, pos);
                    // The long press is consumed, so no click fires after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mBillList == null ? 0 : mBillList.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{

        void onItemClick(View view, int position);

        void onItemLongCick(View view, int position);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.history_bill_sdv_head_portrait)
        SimpleDraweeView mHistoryBillSdvHeadPortrait;
        @Bind(R.id.history_bill_tv_nick_name)
        TextView mHistoryBillTvNickName;
        @Bind(R.id.history_bill_tv_status)
        TextView mHistoryBillTvStatus;
        @Bind(R.id.history_bill_tv_content)
        TextView mHistoryBillTvContent;
        @Bind(R.id.history_bill_tv_price)
        TextView mHistoryBillTvPrice;
        @Bind(R.id.history_bill_tv_location)
        TextView mHistoryBillTvLocation;
        @Bind(R.id.history_bill_tv_time)
        TextView mHistoryBillTvTime;
        @Bind(R.id.history_bill_rl_card)
        LayoutRipple mHistoryBillLrCard;
        /** The bill this holder was last bound to; a lookup for any other bill leaves it alone. */
        Bill mBill;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Replaces the list reference and rebinds every visible row, which also runs the publisher
     * query again for each of them.
     */
    public void refresh(List<Bill> billsList){
        mBillList = billsList;
        notifyDataSetChanged();
    }
}
