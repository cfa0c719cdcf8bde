/*
 * Binds a list of Bill records to two row layouts: a bill whose status is "period_1" gets the row
 * with only the publisher, any other status the row with publisher and picker. getView builds or
 * reuses the row's holder, marks it with the bill, then starts AVOSCloud queries on the _User and
 * ApplyCourier classes whose callbacks fill in names, phones and portrait thumbnails, writing them
 * into the Bill and into the holder while it still shows that bill. The second kind of row gets a
 * contact action once the user query returns; it opens showAlertDialog, which sends an SMS to or
 * dials the picker's phone. refreshData swaps the list and redraws.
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

import java.util.ArrayList;
import java.util.List;

public class MyBillAdapter extends BaseAdapter {

    private Context mContext;
    private List<Bill> mBillsList;
    /**
     * Only this exact status selects ITEM_TYPE_ONE; every other status string, PERIOD_TWO
     * included, selects ITEM_TYPE_TWO.
     */
    private static final String PERIOD_ONE = "period_1";
    private static final String PERIOD_TWO = "period_2";
    /**
     * Returned by getViewTypeCount so the list recycles each layout only into rows of the same
     * type, which is why getView can read a recycled view's holder by its type's tag.
     */
    private static final int TYPE_COUNT = 2;
    private static final int ITEM_TYPE_ONE = 0;
    private static final int ITEM_TYPE_TWO = 1;
    /**
     * Option picked in the open contact dialog: 0 sends an SMS, 1 dials. Each dialog starts it
     * at 0, its checked choice.
     */
    private int mWhich = 0;


    /**
     * Keeps the caller's list itself rather than a copy; getCount and getView read it on every
     * call.
     */
    public MyBillAdapter(Context context, List<Bill> billsList) {
        this.mContext = context;
        this.mBillsList = billsList;
    }

    @Override
    public int getCount() {
        return mBillsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the Bill at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type picks both the layout to inflate and the tag key its holder is stored under.
        int type = getItemViewType(position);
        ViewHolderOne holder1 = null;
        ViewHolderTwo holder2 = null;
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_ONE:
                    holder1 = new ViewHolderOne();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_bill, parent, false);
                    holder1.mSdvPublisherImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_publisher_image_my_bill);
                    holder1.mTvBillStatus = (TextView) convertView.findViewById(R.id.tv_bill_status);
                    holder1.mTvDealCode = (TextView) convertView.findViewById(R.id.tv_deal_code);
                    // Each layout stores its holder under its own key, TAG_ONE here and TAG_TWO
                    // below, and the reuse branch reads it back by the same key.
                    convertView.setTag(R.id.TAG_ONE, holder1);
                    break;
                case ITEM_TYPE_TWO:
                    holder2 = new ViewHolderTwo();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_bill_status_2, parent, false);
                    holder2.mSdvPublisherImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_publisher_image_my_bill_two);
                    holder2.mSdvreceiverImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_receiver_image_my_bill_two);
                    holder2.mTvDealCode = (TextView) convertView.findViewById(R.id.tv_deal_code_two);
                    holder2.mTvRobberName = (TextView) convertView.findViewById(R.id.tv_robber_name);
                    holder2.mTvRobberPhone = (TextView) convertView.findViewById(R.id.tv_robber_phone);
                    holder2.mLlyPhone = (LinearLayout) convertView.findViewById(R.id.lly_phone_my_bill);
                    convertView.setTag(R.id.TAG_TWO, holder2);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case ITEM_TYPE_ONE:
                    holder1 = (ViewHolderOne) convertView.getTag(R.id.TAG_ONE);
                    break;
                case ITEM_TYPE_TWO:
                    holder2 = (ViewHolderTwo) convertView.getTag(R.id.TAG_TWO);
                    break;
                default:
                    break;
            }
        }

        final Bill bill = mBillsList.get(position);

        switch (type) {
            case ITEM_TYPE_ONE:

                holder1.mTvBillStatus.setText(App.getContext().getString(R.string.have_not_been_robbed));
                holder1.mTvDealCode.setText(bill.getDealCode());
                // Marked before the query starts, so the callback can tell whether the row still
                // shows this bill.
                holder1.mBill = bill;
                // Runs on every bind of the row, so showing the same bill again starts a new
                // lookup of its publisher by student number.
                AVQuery<AVObject> avQuery = new AVQuery<>("_User");
                avQuery.whereEqualTo("username", bill.getPublisherStuNum());
                // Copied to a final local so the anonymous callback can capture it.
                final ViewHolderOne finalHolder = holder1;
                // The callback fires later; it fills the bill, and the holder only while it still
                // shows this bill, not after the row was recycled for another one.
                avQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // No user with this student number leaves the bill without a publisher.
                            if (list.size() == 0)
                                return;
                            bill.setPublisherName((String) list.get(0).get("name"));
                            bill.setPublisherPhone((String) list.get(0).get("phone"));
                            AVFile avFile = list.get(0).getAVFile("head_portrait");
                            // Requests a 100x100 thumbnail of the portrait, if the user has one.
                            bill.setPortraitUrl(avFile == null ? null : avFile.getThumbnailUrl(false, 100, 100));
                            // Compares by reference: a row recycled for another bill holds a
                            // different Bill object, so this bill's portrait is not drawn there.
                            if (finalHolder.mBill == bill)
                                finalHolder.mSdvPublisherImage.setImageURI(bill.getPortraitUrl() == null
                                        ? null : Uri.parse(bill.getPortraitUrl()));

                        } else {
                            // A failed lookup logs the message and error code and shows a network
                            // toast; the bill and row stay as they were.
                            Log.e("MyBillAdapterOneError", e.getMessage() + "===" + e.getCode());
                            App.toast(R.string.please_check_your_network);
                        }
                    }
                });

                break;

            case ITEM_TYPE_TWO:

                // Clickable but not focusable, so the contact area takes taps without taking focus
                // in the list.
                holder2.mLlyPhone.setClickable(true);
                holder2.mLlyPhone.setFocusable(false);
                holder2.mLlyPhone.setFocusableInTouchMode(false);
                holder2.mTvDealCode.setText(mBillsList.get(position).getDealCode());
                holder2.mBill = bill;
                // A recycled row drops the contact action of the bill it showed before.
                holder2.mLlyPhone.setOnClickListener(null);
                AVQuery<AVObject> publisher = AVQuery.getQuery("_User");
                publisher.whereEqualTo("username", bill.getPublisherStuNum());
                AVQuery<AVObject> robber = AVQuery.getQuery("_User");
                robber.whereEqualTo("username", bill.getPickerStuNum());
                List<AVQuery<AVObject>> userQueries = new ArrayList<>();
                userQueries.add(publisher);
                userQueries.add(robber);
                // Both users come back in one request; for example publisher 1001 and picker 1002
                // give a list of up to two users. If both numbers are equal, the one user matches
                // the publisher branch below and the picker's phone is not set.
                AVQuery<AVObject> avQueryTwo = AVQuery.or(userQueries);
                final ViewHolderTwo finalHolder1 = holder2;
                avQueryTwo.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // The bill takes both users; the holder only while it still shows this bill.
                            boolean shown = finalHolder1.mBill == bill;
                            for (AVObject avObject : list) {
                                // Any returned user whose username is not the publisher's number
                                // is taken as the picker.
                                if (avObject.get("username").equals(bill.getPublisherStuNum())) {
                                    AVFile publisherPortrait = avObject.getAVFile("head_portrait");
                                    bill.setPortraitUrl(publisherPortrait == null ? null : publisherPortrait.getThumbnailUrl(false, 100, 100));
                                    bill.setPublisherName((String) avObject.get("name"));
                                    bill.setPublisherPhone((String) avObject.get("phone"));
                                    if (shown)
                                        finalHolder1.mSdvPublisherImage.setImageURI(bill.getPortraitUrl() == null
                                                ? null : Uri.parse(bill.getPortraitUrl()));
                                } else {
                                    // The picker's phone is kept on the bill, where
                                    // showAlertDialog reads it for the SMS or dial intent.
                                    bill.setPickOnePhone((String) avObject.get("phone"));
                                    AVFile robberPortrait = avObject.getAVFile("head_portrait");
                                    if (shown) {
                                        finalHolder1.mSdvreceiverImage.setImageURI(robberPortrait == null
                                                ? null : Uri.parse(robberPortrait.getThumbnailUrl(false, 100, 100)));
                                        finalHolder1.mTvRobberPhone.setText(bill.getPickOnePhone());
                                    }
                                }
                            }

                            if (shown)
                                finalHolder1.mLlyPhone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog looks the bill up by this position in
                                        // whatever list the adapter holds when the choice is
                                        // confirmed.
                                        showAlertDialog(position);
                                    }
                                });

                        } else {
                            Log.e("MyBillAdapterErrorTwo", e.getMessage() + "===" + e.getCode());
                            App.toast(R.string.please_check_your_network);
                        }
                    }
                });

                // The picker's display name comes from the ApplyCourier record with that student
                // number, not from _User; the first match is used and no match leaves the name
                // text as it was.
                AVQuery<AVObject> couriers = AVQuery.getQuery("ApplyCourier");
                couriers.whereEqualTo("student_num", bill.getPickerStuNum());
                couriers.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            if (list.size() != 0) {
                                bill.setPickOneName((String) list.get(0).get("name"));
                                if (finalHolder1.mBill == bill)
                                    finalHolder1.mTvRobberName.setText(bill.getPickOneName());
                            }
                        } else {
                            Log.e("MyBillAdapterErrorThree", e.getMessage() + "===" + e.getCode());
                            App.toast(R.string.please_check_your_network);
                        }
                    }
                });


                break;

            default:
                break;
        }

        return convertView;
    }

    private void showAlertDialog(final int position) {
        // Reset so it agrees with item 0, which the dialog below shows as checked, when the user
        // confirms without touching the choices.
        mWhich = 0;
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.please_choose_your_want)
                .setSingleChoiceItems(R.array.send_messege_or_phone, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice; nothing is sent until the positive button is
                        // pressed.
                        mWhich = which;
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 opens an SMS composer to the picker's phone through
                        // ACTION_SENDTO with an smsto: URI; choice 1 opens the dialer with a tel:
                        // URI through ACTION_DIAL, which does not place the call itself.
                        if (mWhich == 0) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mBillsList.get(position).getPickOnePhone()));
                            mContext.startActivity(intent);
                        } else if (mWhich == 1) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mBillsList.get(position).getPickOnePhone()));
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
     * Holder for the row that shows only the publisher's portrait, the status text and the deal
     * code.
     */
    static class ViewHolderOne {
        /** The bill this row was last bound to; a lookup for any other bill leaves it alone. */
        private Bill mBill;
        private SimpleDraweeView mSdvPublisherImage;
        private TextView mTvBillStatus;
        private TextView mTvDealCode;
    }

    static class ViewHolderTwo {
        /**
         * The bill this row was last bound to; both callbacks compare it with their own bill
         * before writing to the views.
         */
        private Bill mBill;
        private SimpleDraweeView mSdvPublisherImage;
        private SimpleDraweeView mSdvreceiverImage;
        private TextView mTvRobberName;
        private TextView mTvDealCode;
        private TextView mTvRobberPhone;
        private LinearLayout mLlyPhone;
    }

    /**
     * Replaces the list reference and redraws, so every visible row is bound again and starts its
     * lookups anew.
     */
    public void refreshData(List<Bill> mMyBills) {
        this.mBillsList = mMyBills;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Yields 0 or 1, both below TYPE_COUNT as the list requires; for example a "period_2" bill
        // gives ITEM_TYPE_TWO.
        int type;
        if (mBillsList.get(position).getStatus().equals(PERIOD_ONE)) {
            type = ITEM_TYPE_ONE;
        } else {
            type = ITEM_TYPE_TWO;
        }
        return type;
    }
}
