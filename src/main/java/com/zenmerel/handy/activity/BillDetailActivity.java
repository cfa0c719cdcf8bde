/*
 * Shows one bill from the shared history list on a detail screen. onCreate sets the layout,
 * registers the activity with ActivityController, binds the view fields, then sets up the toolbar
 * and fills the views, in that order because the fields are null until bound. initView picks the
 * bill by the "position" extra and copies its fields into the text views. When a picker student
 * number is stored, it queries the user table in the background and fills in the picker's name
 * once the answer arrives. onDestroy removes the activity from ActivityController again.
 */
package com.zenmerel.handy.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.data.HistoryBillsList;
import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.DataTranslateUtils;

import java.util.List;

public class BillDetailActivity extends AppCompatActivity
{
    /**
     * Fields are package-visible so the binder can assign them; each holds the view with the
     * matching id once ButterKnife.bind has run.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.activity_bd_sdv_head_portrait)
    SimpleDraweeView mActivityBdSdvHeadPortrait;
    @Bind(R.id.activity_bd_tv_publisher_name)
    TextView mActivityBdTvPublisherName;
    @Bind(R.id.activity_bd_tv_publisher_phone)
    TextView mActivityBdTvPublisherPhone;
    @Bind(R.id.activity_bd_tv_receive_location)
    TextView mActivityBdTvReceiveLocation;
    @Bind(R.id.activity_bd_tv_finish_time)
    TextView mActivityBdTvFinishTime;
    @Bind(R.id.activity_bd_tv_publish_time)
    TextView mActivityBdTvPublishTime;
    @Bind(R.id.activity_bd_tv_price)
    TextView mActivityBdTvPrice;
    @Bind(R.id.activity_bd_tv_receiver_name)
    TextView mActivityBdTvReceiverName;
    @Bind(R.id.activity_bd_tv_receive_phone)
    TextView mActivityBdTvReceivePhone;
    @Bind(R.id.activity_bd_tv_picker_name)
    TextView mActivityBdTvPickerName;
    /**
     * Label beside the picker name; initView switches it to the canceler text in some cases and
     * otherwise leaves the layout's text.
     */
    @Bind(R.id.activity_bd_tv_dont_know_what_name)
    TextView mActivityBdTvDontKnowWhatName;
    @Bind(R.id.activity_bd_tv_demand_description)
    TextView mActivityBdTvDemandDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        ActivityController.addActivity(this);
        // Binding needs setContentView first, because the views are looked up in the activity's
        // own layout.
        ButterKnife.bind(this);

        initToolbar();
        initView();
    }

    private void initToolbar()
    {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.title_bill_detail));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    private void initView()
    {
        // A missing extra gives position 0, so the first bill of HistoryBillsList is shown.
        int position = getIntent().getIntExtra("position", 0);
        Bill bill = HistoryBillsList.getInstance().get(position);

        // A publisher without a portrait (or one not looked up yet) shows none.
        mActivityBdSdvHeadPortrait.setImageURI(bill.getPortraitUrl() == null ? null : Uri.parse(bill.getPortraitUrl()));
        mActivityBdTvPublisherName.setText(bill.getPublisherName());
        mActivityBdTvPublisherPhone.setText(bill.getPublisherPhone());
        mActivityBdTvReceiveLocation.setText(bill.getReceivePosition());
        // Both times use this pattern, shown as year/month/day followed by a 24-hour hour:minute.
        mActivityBdTvFinishTime.setText(DataTranslateUtils.date2String(bill.getTimeEnd(), "yyyy/MM/dd HH:mm"));
        mActivityBdTvPublishTime.setText(DataTranslateUtils.date2String(bill.getCreateAtTime(), "yyyy/MM/dd HH:mm"));
        // Appends the prompt_yuan string to the stored price text, so "12" is shown as "12"
        // followed by that suffix.
        mActivityBdTvPrice.setText(bill.getPrice().concat(getString(R.string.prompt_yuan)));
        mActivityBdTvReceiverName.setText(bill.getReceiverName());
        mActivityBdTvReceivePhone.setText(bill.getReceiverPhone());
        mActivityBdTvDemandDescription.setText(bill.getTaskDetail());

        // With no picker number (null or the empty string), the label shows the canceler text and
        // the name is the current User's; no query is made.
        if (bill.getPickerStuNum() == null || bill.getPickerStuNum().equals(""))
        {
            mActivityBdTvDontKnowWhatName.setText(R.string.canceler);
            mActivityBdTvPickerName.setText(User.getInstance().getName());
        }
        else
        {
            // Status "period_5" switches the label to canceler, but the picker's name is still
            // looked up below.
            if (bill.getStatus().equals("period_5"))
            {
                mActivityBdTvDontKnowWhatName.setText(R.string.canceler);
            }

            // The picker is found by matching the stored picker student number against the
            // "username" column of the user table.
            AVQuery<AVObject> avQuery = new AVQuery<>("_User");
            avQuery.whereEqualTo("username", bill.getPickerStuNum());
            avQuery.findInBackground(new FindCallback<AVObject>()
            {
                @Override
                public void done(List<AVObject> list, AVException e)
                {
                    // Only the first matching user is used, and its "name" column is cast to
                    // String.
                    if (e == null && list != null && list.size() > 0)
                    {
                        mActivityBdTvPickerName.setText((String) list.get(0).get("name"));
                    }
                    else if (list == null || list.size() == 0)
                    {
                        // Reached for a null or empty list whatever e holds, so only a non-empty
                        // list paired with an error reaches the branch below.
                        Log.e("BillDetailNoUser", "Have not found the user");
                    }
                    else
                    {
                        // Here e is non-null, since the first branch failed while the list was
                        // non-empty.
                        assert e != null;
                        // A cache miss gets its own log tag; every other failure goes under
                        // BillDetailError, both as message===code.
                        if (e.getCode() == AVException.CACHE_MISS)
                        {
                            Log.e("BillDetailNoCache", e.getMessage() + "===" + e.getCode());
                        }
                        else
                        {
                            Log.e("BillDetailError", e.getMessage() + "===" + e.getCode());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen directly instead of calling the superclass handler.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addActivity call made in onCreate.
        ActivityController.removeActivity(this);
    }
}
