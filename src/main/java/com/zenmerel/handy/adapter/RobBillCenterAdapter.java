/*
 * Shows each Bill in a list row with its task detail, price and express name, then looks up the
 * publisher in the "_User" class by student number in a background query to fill in the name and
 * portrait. The callback stores the publisher fields on the Bill and updates the row only while
 * its ViewHolder still records that bill, because a recycled row may have been rebound to another
 * bill meanwhile. refreshData replaces the list and redraws.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.List;

public class RobBillCenterAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Bill> mBillsList;

    public RobBillCenterAdapter(Context context, List<Bill> billsList) {
        mContext = context;
        mBillsList = billsList;
    }


    @Override
    public int getCount() {
        return mBillsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Bill; the bill itself is read from mBillsList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Views are looked up once per inflated row, and recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rob_bill_center, parent, false);
            viewHolder.mSdvPublisherImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_publisher_image);
            viewHolder.mTvBillDetail = (TextView) convertView.findViewById(R.id.tv_bill_detail);
            viewHolder.mTvBillPrice = (TextView) convertView.findViewById(R.id.tv_bill_price);
            viewHolder.mTvPublisherName = (TextView) convertView.findViewById(R.id.tv_publisher_name);
            viewHolder.mTvExpressName = (TextView) convertView.findViewById(R.id.tv_express_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Bill bill = mBillsList.get(position);

        viewHolder.mTvBillDetail.setText(bill.getTaskDetail());
        viewHolder.mTvBillPrice.setText(bill.getPrice());
        viewHolder.mTvExpressName.setText(bill.getExpressName());
        // Set before the query so the callback can check that the row still shows this bill.
        viewHolder.mBill = bill;

        // Runs on every bind, so scrolling repeats the query; a late callback fills its own bill,
        // and the holder only while it still shows that bill.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        // Matches users whose username equals the publisher's student number; only the first match
        // is used.
        avQuery.whereEqualTo("username", bill.getPublisherStuNum());
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // No user with this student number leaves the bill without a publisher.
                    if (list.size() == 0)
                        return;
                    bill.setPublisherName((String) list.get(0).get("name"));
                    // The phone is stored on the Bill even though this row does not display it.
                    bill.setPublisherPhone((String) list.get(0).get("phone"));
                    AVFile portrait = list.get(0).getAVFile("head_portrait");
                    // Asks for a 100x100 thumbnail; a user without a head_portrait file leaves the
                    // portrait URL null.
                    bill.setPortraitUrl(portrait == null ? null : portrait.getThumbnailUrl(false, 100, 100));

                    if (viewHolder.mBill == bill) {
                        viewHolder.mTvPublisherName.setText(bill.getPublisherName());
                        viewHolder.mSdvPublisherImage.setImageURI(bill.getPortraitUrl() == null
                                ? null : Uri.parse(bill.getPortraitUrl()));
                    }
                } else {
                    // On failure the row keeps its current publisher name and image, and the user
                    // is asked to check the network.
                    Log.e("MyBillAdapterOneError", e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                }
            }
        });

        return convertView;
    }

    /**
     * Swaps in the new list and redraws, so each visible row is bound again and its publisher is
     * queried again.
     */
    public void refreshData(List<Bill> billsList) {
        mBillsList = billsList;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        /** The bill this row was last bound to; a lookup for any other bill leaves it alone. */
        private Bill mBill;
        private SimpleDraweeView mSdvPublisherImage;
        private TextView mTvPublisherName;
        private TextView mTvBillDetail;
        private TextView mTvBillPrice;
        private TextView mTvExpressName;
    }
}
