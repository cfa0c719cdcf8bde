/*
 * Settings screen with rows that open the personal info, password and courier application screens,
 * toggle whether the user can be found nearby, clear a cache and log out. onCreate binds the
 * views, registers the activity with ActivityController and copies the user's reachable flag into
 * the checkbox. The reachable, clear-cache and logout rows each ask for confirmation through
 * DialogUtils before acting. Clearing the cache shows a progress dialog that a Timer closes after
 * two seconds by messaging mHandler on the main thread, and onDestroy cancels that timer and
 * releases the radar manager.
 */
package com.zenmerel.handy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.DialogUtils;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.ProgressBarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends AppCompatActivity {

    /**
     * The bound view fields stay null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.setting_rl_change_personal_info)
    LayoutRipple mSettingRlChangePersonalInfo;
    @Bind(R.id.setting_rl_change_password)
    LayoutRipple mSettingRlChangePassword;
    @Bind(R.id.setting_rl_apply_courier)
    LayoutRipple mSettingRlApplyCourier;
    @Bind(R.id.setting_cb_near_man)
    CheckBox mSettingCbNearMan;
    @Bind(R.id.setting_rl_near_man)
    LayoutRipple mSettingRlNearMan;
    @Bind(R.id.setting_rl_clear_cache)
    LayoutRipple mSettingRlClearCache;
    @Bind(R.id.setting_rl_logout)
    LayoutRipple mSettingRlLogout;

    /**
     * Created on each cache-clear confirmation and cancelled by the handler once its single
     * message arrives, or in onDestroy.
     */
    private Timer mTimer;

    /**
     * Obtained in onCreate and destroyed and nulled in onDestroy; setReachable uses it to remove
     * the user from the radar.
     */
    private RadarSearchManager mRadarSearchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityController.addActivity(this);
        // Binding has to follow setContentView because it looks the views up in that content, and
        // the toolbar and ripple setup below need the bound fields.
        ButterKnife.bind(this);

        initToolbar();
        initRippleSpeed();
        // The initial check state comes from the local User singleton, not from the server.
        mSettingCbNearMan.setChecked(User.getInstance().isReachable());
        mRadarSearchManager = RadarSearchManager.getInstance();
    }

    /**
     * Gives the six clickable rows the same ripple speed of 50.
     */
    private void initRippleSpeed() {
        mSettingRlApplyCourier.setRippleSpeed(50);
        mSettingRlChangePassword.setRippleSpeed(50);
        mSettingRlChangePersonalInfo.setRippleSpeed(50);
        mSettingRlClearCache.setRippleSpeed(50);
        mSettingRlLogout.setRippleSpeed(50);
        mSettingRlNearMan.setRippleSpeed(50);
    }

    private void initToolbar() {

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.nav_setting));
        setSupportActionBar(mToolbar);
        // The back arrow starts MainActivity as a new screen; this activity is not finished here.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each of the three navigation handlers runs when its row is tapped and only starts the
     * matching screen.
     */
    @OnClick(R.id.setting_rl_change_personal_info)
    public void changePersonalInfo() {
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_rl_change_password)
    public void changePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_rl_apply_courier)
    public void applyCourier() {
        Intent intent = new Intent(this, ApplyCourierActivity.class);
        startActivity(intent);
    }

    /**
     * The current flag is read and captured when the row is tapped. The dialog asks to turn it off
     * when it is on and on when it is off, and confirming passes the old value to setReachable,
     * which saves its negation. For example, with reachable true the unreachable message shows and
     * setReachable(true) saves false.
     */
    @OnClick(R.id.setting_rl_near_man)
    public void reachableClick() {
        final boolean isReachable = User.getInstance().isReachable();
        final int messageId;
        if (isReachable)
            messageId = R.string.message_sure_to_be_unreachable;
        else
            messageId = R.string.message_sure_to_be_reachable;

        DialogUtils.showDialog(this, R.string.title_remind, messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReachable(isReachable);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog, so nothing is saved and the checkbox keeps
                // its state.
                dialog.dismiss();
            }
        });

    }

    /**
     * Confirming clears the AVOSCloud last-modify cache and then keeps a progress dialog up for a
     * fixed 2000 ms before reporting success.
     */
    @OnClick(R.id.setting_rl_clear_cache)
    public void clearCache() {
        DialogUtils.showDialog(this, R.string.title_remind, R.string.message_to_clear_cache, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressBarUtils.showDialog(SettingActivity.this);
                AVOSCloud.clearLastModifyCache();
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer's own thread, so it sends message 0 to
                        // mHandler instead of touching views here.
                        mHandler.sendEmptyMessage(0);
                    }
                }, 2000);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


    }

    /**
     * isReachable is the value before the change; the save writes its negation to the current
     * user's "reachable" field in the background.
     */
    private void setReachable(final boolean isReachable) {
        AVUser avUser = AVUser.getCurrentUser();

        final boolean willBeReachable = !isReachable;

        avUser.put("reachable", willBeReachable);
        avUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Local state changes only after the save succeeds, so on failure the checkbox and
                // the User singleton keep the old value and only an error snackbar shows.
                if (e == null) {
                    mSettingCbNearMan.setChecked(willBeReachable);
                    User.getInstance().setReachable(willBeReachable);
                    // no longer reachable: remove this user from the radar
                    if (isReachable) {
                        // The phone number serves as the radar user id and is set before
                        // clearUserInfo so the right entry is cleared.
                        mRadarSearchManager.setUserID(User.getInstance().getPhone());
                        mRadarSearchManager.clearUserInfo();
                    }

                    Snackbar.make(mToolbar, R.string.prompt_change_successfully, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("SettingAcSaveUsError", e.getMessage() + "===" + e.getCode());
                }
            }
        });
    }

    /**
     * Logging out happens only after the user confirms in the dialog; cancelling just closes it.
     */
    @OnClick(R.id.setting_rl_logout)
    public void attempToLogout() {
        DialogUtils.showDialog(this, R.string.title_remind,
                R.string.messege_sure_to_logout,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Signs out of AVUser, closes the IM client, finishes every other registered activity, opens
     * LoginActivity and then finishes this one, so only the login screen is left.
     */
    private void logout() {
        AVUser.logOut();
        ImClientManager.getInstance().close();
        ActivityController.finishAllExceptNow(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The radar manager is released and its reference dropped when the screen goes away.
        mRadarSearchManager.destroy();
        mRadarSearchManager = null;
        super.onDestroy();
        // Stops a pending cache-clear timer and drops its message so handleMessage does not touch
        // views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        // Unregistering keeps ActivityController from later finishing an activity that is already
        // destroyed.
        ActivityController.removeActivity(this);
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views.
     * Message 0, sent by the clear-cache timer, is the only one it handles.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The timer's single task has already fired, so it is cancelled before the
                // progress dialog is closed and success is shown.
                mTimer.cancel();
                ProgressBarUtils.dismissDialog();
                Snackbar.make(mToolbar, R.string.prompt_clear_successfully, Snackbar.LENGTH_SHORT).show();
            }
        }
    };
}
