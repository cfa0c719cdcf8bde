/*
 * Shows the notification list held by NotificationLab in a RecyclerView with two row layouts.
 * getItemViewType picks a type for each notification, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills that holder from the same list position. The list
 * reference is read in the constructor and again only in refresh, which also redraws every row.
 * Click and long-click events on ordinary rows go to an optional OnItemClickListener.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.object.Notification;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.StringUtils;

import java.util.List;

public class InformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Notification> mNotificationList;
    private OnItemClickListener onItemClickListener;

    /**
     * Takes the current list from the NotificationLab singleton. A different list handed out later
     * is only picked up by refresh.
     */
    public InformAdapter(Context context) {
        mContext = context;

        mNotificationList = NotificationLab.getInstance().getNotificationList();
    }

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        @Bind(R.id.item_inform_tv_time)
        TextView mItemInformTvTime;

        @Bind(R.id.item_inform_tv_alert)
        TextView mItemInformTvAlert;

        @Bind(R.id.item_inform_tv_bill_content)
        TextView mItemInformTvBillContent;

        @Bind(R.id.item_inform_lr_item)
        LayoutRipple mItemInformLrItem;

        ViewHolderNormal(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class ViewHolderSystem extends RecyclerView.ViewHolder {
        @Bind(R.id.iis_tv_time)
        TextView mIisTvTime;

        @Bind(R.id.iis_tv_content)
        TextView mIisTvContent;

        ViewHolderSystem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // INFORM_SYSTEM: system notification, INFORM_NORMAL: ordinary notification
        if (viewType == StringUtils.INFORM_SYSTEM) {
            // Both must match the values returned by getItemViewType; any other type gets
            // null here.
            return new ViewHolderSystem(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_inform_system, parent, false));
        } else if (viewType == StringUtils.INFORM_NORMAL) {
            return new ViewHolderNormal(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_inform, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position indexes the same list that getItemViewType used, so the holder class matches
        // this notification.
        final Notification notification = mNotificationList.get(position);

        if (holder instanceof ViewHolderNormal) {
            initViewHolderNormalView((ViewHolderNormal) holder, notification);
        } else if (holder instanceof ViewHolderSystem) {
            initViewHolderSystemView((ViewHolderSystem) holder, notification);
        }
    }

    private void initViewHolderNormalView(final ViewHolderNormal holder, Notification notification) {
        holder.mItemInformTvAlert.setText(notification.getContent());
        holder.mItemInformTvBillContent.setText(notification.getBillDetail());
        // The time label gets both the notification time and its age, which is now minus that time
        // in milliseconds. A notification from 60000 ms ago passes 60000 as the second argument.
        holder.mItemInformTvTime
                .setText(DataTranslateUtils.long2String(Long.valueOf(notification.getTime()),
                        System.currentTimeMillis() - Long.valueOf(notification.getTime())));
        holder.mItemInformLrItem.setRippleSpeed(50);
        // Listeners are attached only if one was set before this bind. Rows bound earlier get no
        // handlers until they are bound again.
        if (onItemClickListener != null) {
            holder.mItemInformLrItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows the row's current layout
                    // position rather than the one passed to onBindViewHolder.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.mItemInformLrItem, pos);
                }
            });

            holder.mItemInformLrItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongCick(holder.mItemInformLrItem, pos);
                    // The long press is consumed, so no click fires after it.
                    return true;
                }
            });
        }
    }

    private void initViewHolderSystemView(ViewHolderSystem holder, Notification notification) {
        holder.mIisTvTime.setText(DataTranslateUtils
                .long2String(Long.valueOf(notification.getTime()),
                        System.currentTimeMillis() - Long.valueOf(notification.getTime())));
        // LinkMovementMethod is what makes links inside the HTML content respond to taps.
        holder.mIisTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mIisTvContent.setText(Html.fromHtml(notification.getContent()));
    }


    @Override
    public int getItemViewType(int position) {
        // With a null list this returns 0, which matches neither layout type. getItemCount reports
        // no rows in that case, so no holder is requested.
        if (mNotificationList != null) {
            // notification type PUSH_TYPE_FOUR is shown with the system layout
            if (mNotificationList.get(position).getType() == StringUtils.PUSH_TYPE_FOUR) {
                return StringUtils.INFORM_SYSTEM;
            } else {
                return StringUtils.INFORM_NORMAL;
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mNotificationList != null ? mNotificationList.size() : 0;
    }

    public void refresh() {
        // The reference is reloaded before notifyDataSetChanged, so every row rebinds against the
        // current list.
        mNotificationList = NotificationLab.getInstance().getNotificationList();
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call get click handlers, because initViewHolderNormalView checks
     * for the listener at bind time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Callbacks for ordinary rows. Each receives the row's ripple layout and its layout position
     * at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongCick(View view, int position);
    }
}
