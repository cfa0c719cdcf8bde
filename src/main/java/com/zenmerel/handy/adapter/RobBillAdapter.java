/*
 * Shows bills as cards in a RecyclerView. Each row is first filled from the bill's own fields,
 * then a background query on the user table by the publisher's student number supplies name,
 * phone, installation id, helper object and portrait. Those results are written onto the shared
 * Bill objects, and a row shows them only while its holder still points at that bill. Clicks and
 * long clicks on a card go to an optional listener with the row's current position, and refresh
 * swaps the whole list.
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

public class RobBillAdapter extends RecyclerView.Adapter<RobBillAdapter.MyViewHolder> {

    /**
     * Held by reference and read on every bind, so callers that change it must call refresh or a
     * notify method.
     */
    private List<Bill> mBillList;
    private Context mContext;

    public RobBillAdapter(Context context, List<Bill> billsList) {
        mContext = context;
        mBillList = billsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rob_bill_center, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Bill bill = mBillList.get(position);
        holder.mRobBillCenterTvContent.setText(bill.getTaskDetail());
        // The price string gets the unit text appended, e.g. "15" followed by the prompt_yuan
        // string, so getPrice must not be null.
        holder.mRobBillCenterTvPrice.setText(bill.getPrice().concat(mContext.getString(R.string.prompt_yuan)));
        holder.mRobBillCenterTvLocation.setText(bill.getReceivePosition());
        // The deadline shows as month/day and 24-hour time, e.g. 03/05 14:30.
        holder.mRobBillCenterTvTime.setText(DataTranslateUtils.date2String(bill.getTimeEnd(), "MM/dd HH:mm"));
        holder.mRobBillCenterLrCard.setRippleSpeed(50);
        // Until a distance is set a loading prompt shows; a value such as "120" shows as "120m".
        if (bill.getDistance() != null) {
            holder.mRobBillCenterTvDistance.setText((bill.getDistance()).concat("m"));
        } else {
            holder.mRobBillCenterTvDistance.setText(R.string.prompt_loading_en);
        }
        // Recorded before the query starts, so the callback can tell whether this holder still
        // shows the same bill.
        holder.mBill = bill;

        // The username column is matched against the bill's publisher student number.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("username", bill.getPublisherStuNum());
        // With CACHE_THEN_NETWORK the callback can run twice, once for the cached result and once
        // for the network one, so everything it does must be safe to repeat.
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The bill always takes the result; the holder only while it still shows this
                // bill, since it may have been recycled for another row by the time it arrives.
                if (e == null) {
                    // An empty result only logs, and the bill and row keep whatever publisher data
                    // they already had.
                    if (list == null || list.size() == 0) {
                        Log.e("RobBillCenterAdaNoUser", "Have not found the user");
                        return;
                    }
                    AVObject avObject = list.get(0);

                    // A null or empty nickname falls back to the name field.
                    if (avObject.get("nickname") == null || avObject.get("nickname").equals("")) {
                        bill.setPublisherName((String) avObject.get("name"));
                    } else {
                        bill.setPublisherName((String) avObject.get("nickname"));
                    }
                    bill.setPublisherInstallationId((String) avObject.get("installation_id"));
                    bill.setUserHelper((AVObject) avObject.get("user_helper"));
                    bill.setPublisherPhone((String) avObject.get("phone"));
                    // The portrait is requested as a 100 by 100 thumbnail; a user with no
                    // head_portrait file leaves the bill without a portrait.
                    AVFile portrait = avObject.getAVFile("head_portrait");
                    bill.setPortraitUrl(portrait == null ? null : portrait.getThumbnailUrl(false, 100, 100));
                    if (holder.mBill == bill) {
                        holder.mRobBillCenterTvNickName.setText(bill.getPublisherName());
                        holder.mRobBillCenterSdvHeadPortrait.setImageURI(bill.getPortraitUrl() == null
                                ? null : Uri.parse(bill.getPortraitUrl()));
                    }

                } else {
                    // Under this cache policy a cache miss only means nothing was cached yet, so
                    // it is logged under its own tag.
                    if (e.getCode() == AVException.CACHE_MISS) {
                        Log.e("RobBillCenterAdaNoCache", e.getMessage() + "===" + e.getCode());
                    } else {
                        Log.e("RobBillCenterAdaError", e.getMessage() + "===" + e.getCode());
                    }
                }
            }
        });

        // Listeners are attached only if one was set before this row was bound; setting it later
        // reaches only rows bound afterwards.
        if (onItemClickListener != null) {
            holder.mRobBillCenterLrCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, not bind time, so the position matches the row's place
                    // even if items moved without a rebind.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.mRobBillCenterLrCard, pos);
                }
            });
            holder.mRobBillCenterLrCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongCick(holder.mRobBillCenterLrCard, pos);
                    // The long click is consumed, so no click fires after it.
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.rob_bill_center_rl_card)
        LayoutRipple mRobBillCenterLrCard;
        @Bind(R.id.rob_bill_center_sdv_head_portrait)
        SimpleDraweeView mRobBillCenterSdvHeadPortrait;
        @Bind(R.id.rob_bill_center_tv_nick_name)
        TextView mRobBillCenterTvNickName;
        @Bind(R.id.rob_bill_center_tv_distance)
        TextView mRobBillCenterTvDistance;
        @Bind(R.id.rob_bill_center_tv_content)
        TextView mRobBillCenterTvContent;
        @Bind(R.id.rob_bill_center_tv_price)
        TextView mRobBillCenterTvPrice;
        @Bind(R.id.rob_bill_center_tv_location)
        TextView mRobBillCenterTvLocation;
        @Bind(R.id.rob_bill_center_tv_time)
        TextView mRobBillCenterTvTime;
        /** The bill this holder was last bound to; a lookup for any other bill leaves it alone. */
        Bill mBill;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields, so they are usable as soon as the constructor returns.
            ButterKnife.bind(this, itemView);
        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongCick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list and redraws every row; lookups still running keep writing to the old Bill
     * objects.
     */
    public void refresh(List<Bill> billsList) {
        mBillList = billsList;
        notifyDataSetChanged();
    }
}
