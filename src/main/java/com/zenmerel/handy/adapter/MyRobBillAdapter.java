/*
 * Fills each row of a list with one Bill. Receiver, express, time window and delivery position
 * come straight from the bill, while the publisher's name, phone and portrait are looked up in the
 * "_User" class by the publisher's student number in a background query. The query callback first
 * stores the publisher fields on the Bill, then writes them into the row only if its ViewHolder
 * still records that same bill, because a recycled row may have been rebound meanwhile. Tapping
 * the receiver or publisher phone area opens a dialog whose choice, kept in mWhich, starts either
 * an SMS or a dial screen. refreshData swaps the whole list and redraws.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.myobject.Bill;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyRobBillAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * The caller's list itself, not a copy; getCount and getView index it directly, and
     * refreshData replaces the reference.
     */
    private List<Bill> mBillsList;
    /**
     * Index picked in the open dialog: 0 sends an SMS and 1 opens the dialer; showAlertDialog
     * resets it to 0 to match the preselected item.
     */
    private int mWhich = 0;


    public MyRobBillAdapter(Context context, List<Bill> billsList) {
        mContext = context;
        mBillsList = billsList;
    }

    @Override
    public int getCount() {
        return mBillsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Bill, so callers must read mBillsList to get the
        // bill.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // A new row is inflated and its views looked up once, with the holder kept in the tag; a
        // recycled row reuses that holder, and every field below is overwritten.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_rob_bill, parent, false);
            viewHolder.mSdvPublisherImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_publisher_image_my);
            viewHolder.mTvPublisherName = (TextView) convertView.findViewById(R.id.tv_publisher_name_my);
            viewHolder.mTvPublisherPhone = (TextView) convertView.findViewById(R.id.tv_publisher_phone_my);
            viewHolder.mTvReceiverName = (TextView) convertView.findViewById(R.id.tv_receiver_name_my);
            viewHolder.mTvReceiverPhone = (TextView) convertView.findViewById(R.id.tv_receiver_phone_my);
            viewHolder.mTvExpressName = (TextView) convertView.findViewById(R.id.tv_express_name_my);
            viewHolder.mTvTimeFrom = (TextView) convertView.findViewById(R.id.tv_time_from_my);
            viewHolder.mTvTimeTo = (TextView) convertView.findViewById(R.id.tv_time_to_my);
            viewHolder.mTvReceivePosition = (TextView) convertView.findViewById(R.id.tv_receive_position_my);
            viewHolder.mLlyPublisherPhone = (LinearLayout) convertView.findViewById(R.id.lly_publisher_phone_my_rob_bill);
            viewHolder.mLlyReceiverPhone = (LinearLayout) convertView.findViewById(R.id.lly_receiver_phone_my_rob_bill);
            viewHolder.mTvTextTime = (TextView) convertView.findViewById(R.id.tv_text_time);
            viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Bill bill = mBillsList.get(position);

        viewHolder.mTvReceiverName.setText(bill.getReceiverName());
        viewHolder.mTvReceiverPhone.setText(bill.getReceiverPhone());
        viewHolder.mTvExpressName.setText(bill.getExpressName());
        // Splits the start time at the localized month string and shows the piece after the first
        // occurrence; the start time must contain that string, otherwise index 1 is out of range.
        viewHolder.mTvTimeFrom.setText(bill.getTimeFrom().split(App.getContext().getString(R.string.month))[1]);
        viewHolder.mTvTimeTo.setText(bill.getTimeEnd());
        // The class of the hosting context picks the time row: inside HistoryTaskActivity it shows
        // the finish time with the year, elsewhere the creation time without it.
        if (!mContext.getClass().getSimpleName().equals("HistoryTaskActivity")) {
            viewHolder.mTvTextTime.setText(R.string.create_time);

            // 将订单创建日期转换成 格式
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH时mm分 E", Locale.CHINESE);
            // The E field adds the weekday name, which Locale.CHINESE renders in Chinese.
            viewHolder.mTvTime.setText(format.format(bill.getCreateAtTime()));
        } else {
            viewHolder.mTvTextTime.setText(R.string.finish_time);

            // 将订单完成日期转换成 格式
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分 E", Locale.CHINESE);
            viewHolder.mTvTime.setText(format.format(bill.getFinishAtTime()));
        }
        viewHolder.mTvReceivePosition.setText(bill.getReceivePosition());

        // Recorded before the query starts so the callback can tell whether this row still shows
        // the bill it was started for.
        viewHolder.mBill = bill;
        // A recycled row drops the publisher phone action of the bill it showed before.
        viewHolder.mLlyPublisherPhone.setOnClickListener(null);
        // Clickable but not focusable, so these layouts take taps without taking focus from the
        // list row.
        viewHolder.mLlyPublisherPhone.setClickable(true);
        viewHolder.mLlyPublisherPhone.setFocusable(false);
        viewHolder.mLlyPublisherPhone.setFocusableInTouchMode(false);

        viewHolder.mLlyReceiverPhone.setClickable(true);
        viewHolder.mLlyReceiverPhone.setFocusable(false);
        viewHolder.mLlyReceiverPhone.setFocusableInTouchMode(false);

        // Set on every bind and replaces the previous listener, so the dialog always uses the
        // phone of the bill just bound.
        viewHolder.mLlyReceiverPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(position, bill.getReceiverPhone());
            }
        });

        // A query is started on every bind, including when a recycled view is rebound while
        // scrolling, so a row can get several callbacks; each fills its own bill, and the holder
        // only while it still shows that bill.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        // Matches users whose username equals the publisher's student number.
        avQuery.whereEqualTo("username", bill.getPublisherStuNum());
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Uses the first matching user; none leaves the bill without a publisher.
                    if (list.size() == 0)
                        return;
                    // Stored on the Bill even when the row has moved on, so the Bill object
                    // carries the data for any later reader.
                    bill.setPublisherName((String) list.get(0).get("name"));
                    bill.setPublisherPhone((String) list.get(0).get("phone"));
                    // Asks for a 100x100 thumbnail; false means no original-ratio scaling. A user
                    // without a head_portrait file leaves the bill without a portrait.
                    AVFile portrait = list.get(0).getAVFile("head_portrait");
                    bill.setPortraitUrl(portrait == null ? null : portrait.getThumbnailUrl(false, 100, 100));
                    // The row may show another bill by now; then it is left alone.
                    if (viewHolder.mBill != bill)
                        return;

                    // Uri.parse is skipped for a missing URL, and null is passed to the view
                    // instead.
                    viewHolder.mSdvPublisherImage.setImageURI(bill.getPortraitUrl() == null
                            ? null : Uri.parse(bill.getPortraitUrl()));
                    viewHolder.mTvPublisherName.setText(bill.getPublisherName());
                    viewHolder.mTvPublisherPhone.setText(bill.getPublisherPhone());

                    // The publisher phone gets its listener only here, after a successful lookup
                    // for the bill still shown, so until then tapping it does nothing.
                    viewHolder.mLlyPublisherPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlertDialog(position, bill.getPublisherPhone());
                        }
                    });
                } else {
                    // On failure the bill and the row keep their current publisher fields, and the
                    // user is asked to check the network.
                    Log.e("MyBillAdapterOneError", e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                }
            }
        });

        return convertView;
    }


    /*
    * 让用户选择给该号码发短信还是打电话
    * */
    private void showAlertDialog(int position, final String phoneNum) {

        // 与对话框默认选中的第一项保持一致
        mWhich = 0;

        // The list items come from the send_messege_or_phone array with item 0 preselected.
        // Choosing an item only updates mWhich, and the positive button acts on it; Cancel does
        // nothing.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.please_choose_your_want)
                .setSingleChoiceItems(R.array.send_messege_or_phone, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWhich = which;
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 opens an SMS composer addressed through smsto:, and 1 opens the dialer
                        // with the number filled in through tel: without placing the call; any
                        // other index does nothing.
                        if (mWhich == 0) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                            mContext.startActivity(intent);
                        } else if (mWhich == 1) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                            mContext.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    /**
     * Replaces the list reference and has the list redraw, which binds the visible rows again and
     * so starts a new publisher lookup for each.
     */
    public void refreshData(List<Bill> billsList) {
        mBillsList = billsList;
        notifyDataSetChanged();
    }

    /**
     * Cached view references for one inflated row, stored in its tag by getView.
     */
    static class ViewHolder {
        /** The bill this row was last bound to; a lookup for any other bill leaves it alone. */
        private Bill mBill;
        private SimpleDraweeView mSdvPublisherImage;
        private TextView mTvPublisherName;
        private TextView mTvPublisherPhone;
        private TextView mTvReceiverName;
        private TextView mTvReceiverPhone;
        private TextView mTvExpressName;
        private TextView mTvTimeFrom;
        private TextView mTvTimeTo;
        private TextView mTvReceivePosition;
        private LinearLayout mLlyPublisherPhone;
        private LinearLayout mLlyReceiverPhone;
        private TextView mTvTextTime;
        private TextView mTvTime;

    }
}
