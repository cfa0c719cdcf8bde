/*
 * Shows one of three tab fragments (tasks, personal center, my bill) inside R.id.container,
 * switched by a bar of three clickable LinearLayouts. Every click goes through
 * setFragmentSelection, which first paints all three labels and icons as unselected, then in one
 * transaction hides every tab fragment that exists and shows or adds the chosen one. Each tab's
 * fragment is created once, tagged with its class name, and afterwards only hidden and shown. The
 * activity registers itself with ActivityController in onCreate and removes itself in onDestroy.
 */
package com.zenmerel.handy.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerel.handy.R;
import com.zenmerel.handy.fragment.MyBillFragment;
import com.zenmerel.handy.fragment.PersonalCenterFragment;
import com.zenmerel.handy.fragment.TaskFragment;
import com.zenmerel.handy.utils.ActivityController;

public class MainActivity extends FragmentActivity {

    private Context mContext;

    private LinearLayout mLlytTask;
    private LinearLayout mLlytPersonalCenter;
    private LinearLayout mLlytMyBill;
    private ImageView mIvTask;
    private ImageView mIvPersonalCenter;
    private ImageView mIvMyBill;
    private TextView mTvTask;
    private TextView mTvPersonalCenter;
    private TextView mTvMyBill;
    /**
     * Tab ids passed to setFragmentSelection; any other value leaves every tab drawn unselected
     * and every fragment hidden.
     */
    private static final int TASK_SELECTION = 1;
    private static final int PERSONAL_CENTER_SELECTION = 2;
    private static final int MY_BILL_SELECTION = 3;
    /**
     * Null until its tab is first chosen or found again after a restore; hideAllFragment and
     * setFragmentSelection test for null before touching it.
     */
    private Fragment mTaskFragment;
    private Fragment mPersonalCenterFragment;
    private Fragment mMyBillFragment;
    private FragmentManager mManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ActivityController.addActivity(this);

        mContext = this;
        mManager = getSupportFragmentManager();
        // Must run before setFragmentSelection, which writes to the label and icon views that init
        // looks up.
        init();
        // A restored instance takes back the tab fragments the manager restored, by their tags,
        // so they are hidden and shown again rather than added a second time.
        if (savedInstanceState != null) {
            mTaskFragment = mManager.findFragmentByTag(TaskFragment.class.getName());
            mPersonalCenterFragment = mManager.findFragmentByTag(PersonalCenterFragment.class.getName());
            mMyBillFragment = mManager.findFragmentByTag(MyBillFragment.class.getName());
        }
        // The task tab is shown on every start, including a restore where another tab had been
        // showing.
        setFragmentSelection(TASK_SELECTION);

    }

    private void init() {
        mLlytTask = (LinearLayout) findViewById(R.id.llyt_task);
        mLlytPersonalCenter = (LinearLayout) findViewById(R.id.llyt_personal_center);
        mLlytMyBill = (LinearLayout) findViewById(R.id.llyt_my_bill);
        mIvTask = (ImageView) findViewById(R.id.iv_task);
        mIvPersonalCenter = (ImageView) findViewById(R.id.iv_personal_center);
        mIvMyBill = (ImageView) findViewById(R.id.iv_my_bill);
        mTvTask = (TextView) findViewById(R.id.tv_task);
        mTvPersonalCenter = (TextView) findViewById(R.id.tv_personal_center);
        mTvMyBill = (TextView) findViewById(R.id.tv_my_bill);

        mLlytTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentSelection(TASK_SELECTION);
            }
        });

        mLlytPersonalCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentSelection(PERSONAL_CENTER_SELECTION);
            }
        });

        mLlytMyBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentSelection(MY_BILL_SELECTION);
            }
        });
    }

    /**
     * @param index 这里的index是我自己定义的int型值，用来表示选中的是哪一个TAB
     */
    private void setFragmentSelection(int index) {
        // Resetting all tabs first means only the chosen tab ends up green with its selected icon.
        clearSeclection();
        FragmentTransaction transaction = mManager.beginTransaction();
        // Hiding comes before show or add so only the chosen fragment stays visible; a fragment
        // created below was still null here, so it is not hidden.
        hideAllFragment(transaction);
        switch (index) {
            case TASK_SELECTION:
                mTvTask.setTextColor(getResources().getColor(R.color.green));
                mIvTask.setImageResource(R.drawable.task_selected);
                if (mTaskFragment == null) {
                    mTaskFragment = new TaskFragment();
                    // The class-name tag is what onCreate looks up to take this fragment back
                    // after a restore.
                    transaction.add(R.id.container, mTaskFragment, TaskFragment.class.getName());
                } else {
                    transaction.show(mTaskFragment);
                }
                break;

            case PERSONAL_CENTER_SELECTION:
                mTvPersonalCenter.setTextColor(getResources().getColor(R.color.green));
                mIvPersonalCenter.setImageResource(R.drawable.personal_center_selected);
                if (mPersonalCenterFragment == null) {
                    mPersonalCenterFragment = new PersonalCenterFragment();
                    transaction.add(R.id.container, mPersonalCenterFragment, PersonalCenterFragment.class.getName());
                } else {
                    transaction.show(mPersonalCenterFragment);
                }
                break;

            case MY_BILL_SELECTION:
                mTvMyBill.setTextColor(getResources().getColor(R.color.green));
                mIvMyBill.setImageResource(R.drawable.my_bill_selected);
                if (mMyBillFragment == null) {
                    mMyBillFragment = new MyBillFragment();
                    transaction.add(R.id.container, mMyBillFragment, MyBillFragment.class.getName());
                } else {
                    transaction.show(mMyBillFragment);
                }
                break;

        }
        // The hides, shows and adds above take effect together when this transaction is applied.
        transaction.commit();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearSeclection() {
        mTvTask.setTextColor(getResources().getColor(R.color.white));
        mTvPersonalCenter.setTextColor(getResources().getColor(R.color.white));
        mTvMyBill.setTextColor(getResources().getColor(R.color.white));

        mIvTask.setImageResource(R.drawable.task_normal);
        mIvPersonalCenter.setImageResource(R.drawable.personal_center_normal);
        mIvMyBill.setImageResource(R.drawable.my_bill_normal);
    }

    /**
     * Only fragments already created are hidden; a null field means that tab was never added.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (mTaskFragment != null) {
            fragmentTransaction.hide(mTaskFragment);
        }
        if (mPersonalCenterFragment != null) {
            fragmentTransaction.hide(mPersonalCenterFragment);
        }
        if (mMyBillFragment != null) {
            fragmentTransaction.hide(mMyBillFragment);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the activity after the default back handling, even where that handling only pops
        // a fragment back stack entry.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so ActivityController drops this instance
        // once it is destroyed.
        ActivityController.removeActivity(this);
    }
}
