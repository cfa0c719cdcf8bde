/*
 * Decides what the launch screen shows: when the "has_installed" flag in the "is_first"
 * preferences is true, it shows the welcome layout and routes the user after two seconds;
 * otherwise it shows three guide pages and does no routing. Routing refreshes the cached AVUser
 * from the cloud, copies it into the local user, opens the IM client, calls
 * NotificationUtils.startGetNotificationTransaction and opens MainActivity; with no cached user or
 * a failed refresh it opens LoginActivity. This class only reads the flag.
 */
package com.zenmerel.handy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.adapter.MyGuideViewPager;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面
 */
public class WelcomeFragment extends Fragment {

    /**
     * Cached so the layout choice and its setup happen only on the first onCreateView.
     */
    private View mRootView = null;
    private SharedPreferences mPreferences;
    private ViewPager mViewPager;
    /**
     * Only created on the welcome path; it stays null when the guide is shown, hence the null
     * check in onDestroy.
     */
    private Timer mTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences are read on every onCreateView, but they only matter while mRootView is
        // still null.
        mPreferences = App.getContext().getSharedPreferences("is_first", Context.MODE_PRIVATE);
        if (mRootView == null) {
            if (mPreferences.getBoolean("has_installed", false)) {
                mRootView = inflater.inflate(R.layout.fragment_welcome, container, false);
                init();
            } else {
                mRootView = inflater.inflate(R.layout.fragment_guide, container, false);
                initGuide();
            }
        }
        return mRootView;
    }

    private void init() {
        /*
        延时后初始化用户，用户未登录的话自动跳转到登录页面
         */
        mTimer = new Timer();
        // The task runs on the Timer's own thread after 2000 ms, so initUser starts off the main
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                initUser();
            }
        }, 2000);
    }

    private void initGuide() {
        mViewPager = (ViewPager)mRootView.findViewById(R.id.vp_guide);

        List<Fragment> list = new ArrayList<>();
        list.add(new GuideFirstFragment());
        list.add(new GuideSecondFragment());
        list.add(new GuideThirdFragment());

        // The guide pages are added through the fragment's own fragment manager, not a child
        // manager.
        MyGuideViewPager myGuideViewPager = new MyGuideViewPager(getFragmentManager(), list);
        mViewPager.setAdapter(myGuideViewPager);
    }

    /**
     * With a cached user the refresh decides between the main screen and login; without one, login
     * opens at once.
     */
    public void initUser() {
        if (AVUser.getCurrentUser() != null) {
            AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    // The refresh can finish after the fragment has left its activity; then
                    // nothing is opened.
                    if (getActivity() == null) return; // the user has left the screen meanwhile
                    if (e == null) {
                        // The refreshed cloud record must be copied into the local user before
                        // MainActivity reads it.
                        DataTranslateUtils.avObject2User(avObject);
                        // Opens the IM client with a null callback, so its result is not waited
                        // for here.
                        ImClientManager.getInstance().open(null);
                        NotificationUtils.startGetNotificationTransaction();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        // 异常处理
                        Log.e("AppError", e.getMessage() + "===" + e.getCode());
                        App.toast(R.string.please_check_your_network);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops the delayed routing if the fragment is destroyed before the two seconds
        // pass.
        if (mTimer != null) mTimer.cancel();
    }
}
