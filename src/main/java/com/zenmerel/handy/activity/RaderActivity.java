/*
 * Shows a radar-style screen that counts the couriers at the user's school. A button press
 * searches for nearby radar users around the current location and replaces the search panel with a
 * list of matches. onCreate binds the views, starts three staggered ripple rings, queries the
 * cloud backend for the courier count, starts location tracking and registers the activity as the
 * radar listener. A click reads the tracked coordinate, locks the button and sends the request.
 * The answer arrives in onGetNearbyInfoList, which either restores the panel or builds the list
 * from the ViewStub and animates it in.
 */
package com.zenmerel.handy.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.gc.materialdesign.views.ButtonFloat;
import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.RadarAdapter;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.LocationTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RaderActivity extends AppCompatActivity implements RadarSearchListener {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.activity_rader_btn_summon_now)
    ButtonFloat mActivityRaderBtnSummonNow;
    @Bind(R.id.activity_rader_tv_courier_num)
    TextView mActivityRaderTvCourierNum;
    @Bind(R.id.activity_rader_iv_circle_1)
    ImageView mActivityRaderIvCircle1;
    @Bind(R.id.activity_rader_iv_circle_2)
    ImageView mActivityRaderIvCircle2;
    @Bind(R.id.activity_rader_iv_circle_3)
    ImageView mActivityRaderIvCircle3;
    @Bind(R.id.activity_rader_tv_school)
    TextView mActivityRaderTvSchool;
    @Bind(R.id.activity_rader_lly_content)
    LinearLayout mActivityRaderLlyContent;
    @Bind(R.id.activity_rader_tv_summoning)
    TextView mActivityRaderTvSummoning;
    /**
     * Holds the stub, not the list. Inflating it yields the RecyclerView that is stored in
     * mRecyclerView.
     */
    @Bind(R.id.activity_radar_vs_list)
    ViewStub mActivityRadarVsList;
    @Bind(R.id.activity_radar_lly_main)
    LinearLayout mActivityRadarLlyMain;

    private Object mCourierNum;
    /**
     * Null until initStubView inflates the stub. The end callback in startShowStubAnim relies on
     * this being set first.
     */
    private RecyclerView mRecyclerView;
    private RadarAdapter mRadarAdapter;
    private LocationTransaction mLocationTransaction;
    /**
     * The shared radar singleton. This activity is added as its listener in initLocation and
     * removed in onDestroy, before the manager is destroyed.
     */
    private RadarSearchManager mRadarSearchManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.addActivity(this);
        setContentView(R.layout.activity_radar);
        // Binding must follow setContentView, because the ids are looked up in the layout that was
        // just set. Every init step below reads the bound fields.
        ButterKnife.bind(this);
        initToolbar();
        startRippleAnim();
        initView();
        // The listener is registered last, but no radar request is sent until the summon button is
        // clicked.
        initLocation();
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(R.string.nav_near_people);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaderActivity.this.finish();
            }
        });
    }

    private void initLocation() {
        mLocationTransaction = new LocationTransaction();
        // Starts location tracking. onClick later reads the current coordinate and does nothing
        // while none is available.
        mLocationTransaction.startTransaction(this, this);
        mRadarSearchManager = RadarSearchManager.getInstance();
        // Every user gets the nearby answers; only a reachable user's id is set for the radar.
        if (User.getInstance().isReachable()) {
            mRadarSearchManager.setUserID(User.getInstance().getPhone());
        }
        mRadarSearchManager.addNearbyInfoListener(this);
    }

    /**
     * Upload and clear results are not handled. This activity reacts only to nearby lists.
     */
    @Override
    public void onGetUploadState(RadarSearchError radarSearchError) {

    }

    private void initView() {
        mActivityRaderTvSchool.setText(User.getInstance().getSchool());
        mActivityRaderBtnSummonNow.setRippleSpeed(50.f);
        getCourierNum();
    }

    public void getCourierNum() {
        // Counts the _User rows that are flagged as couriers and whose school matches the current
        // user's school. Only the count is fetched, not the rows.
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("is_courier", true);
        avQuery.whereEqualTo("school", User.getInstance().getSchool());
        // With cache-then-network the callback can run twice, first with a cached count and then
        // with the fresh one, so the text may update twice.
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        avQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    mActivityRaderTvCourierNum.setText(
                            String.format(getString(R.string.prompt_how_many_courier_now), i));
                } else {
                    // A cache miss only means that no count was cached yet. It is ignored, so the
                    // user sees no error while the network answer is still pending.
                    if (e.getCode() != AVException.CACHE_MISS) {
                        Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                        Log.e("RaderActivityCountError", e.getMessage() + "===" + e.getCode());
                    }
                }
            }
        });
    }

    @Override
    public void onGetClearInfoState(RadarSearchError radarSearchError) {

    }

    @Override
    public void onGetNearbyInfoList(RadarNearbyResult radarNearbyResult, RadarSearchError radarSearchError) {
        // The list is only built when there is no error and at least one result of the user's
        // school, after the school filter.
        List<RadarNearbyInfo> infoList = radarSearchError == RadarSearchError.RADAR_NO_ERROR
                ? getCorrentList(radarNearbyResult) : new ArrayList<RadarNearbyInfo>();
        // On a non-empty list the button stays disabled and the panel is collapsed away. Only the
        // empty branch re-enables the button and restores the prompt that onClick hid.
        if (!infoList.isEmpty()) {
            // initStubView must run before the animation, because the animation's end step shows
            // and scales mRecyclerView.
            initStubView(infoList);
            startShowStubAnim();
        } else {
            mActivityRaderBtnSummonNow.setEnabled(true);
            mActivityRaderLlyContent.setVisibility(View.VISIBLE);
            mActivityRaderTvSummoning.setVisibility(View.GONE);
            if (radarSearchError != RadarSearchError.RADAR_NO_ERROR) {
                // On a radar error the raw enum constant name is shown as the message, not a
                // localized string.
                Snackbar.make(mToolbar, radarSearchError.name(),
                        Snackbar.LENGTH_SHORT).show();
                Log.e("RadarActivGetInfoError", radarSearchError.toString());
            } else {
                // Reached when there is no error but no same-school result, and shows the
                // no-courier message.
                Snackbar.make(mToolbar, R.string.error_no_online_courier_now, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void startShowStubAnim() {
        // Collapses the main panel vertically from 1 to 0 over 300 ms. With the pivot at (0, 0),
        // it shrinks toward its top edge.
        Animator scaleAnimLly = ObjectAnimator.ofFloat(mActivityRadarLlyMain, "scaleY", 1.0f, 0.0f);
        mActivityRadarLlyMain.setPivotX(0.f);
        mActivityRadarLlyMain.setPivotY(0.f);
        mActivityRadarLlyMain.invalidate();
        scaleAnimLly.setDuration(300);
        scaleAnimLly.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The list stayed INVISIBLE while the panel collapsed. It is shown only now and
                // grows from zero height over 600 ms, so the two steps run one after the other,
                // 900 ms in all.
                mRecyclerView.setVisibility(View.VISIBLE);
                Animator scaleAnimList = ObjectAnimator.ofFloat(mRecyclerView, "scaleY", 0.0f, 1.0f);
                // Pivot values are in pixels, so (1, 1) sits at the list's top-left corner and the
                // list unfolds downward.
                mRecyclerView.setPivotX(1.0f);
                mRecyclerView.setPivotY(1.0f);
                mRecyclerView.invalidate();
                scaleAnimList.setDuration(600);
                scaleAnimList.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimLly.start();
    }

    private void initStubView(List<RadarNearbyInfo> infoList) {
        // Inflating a ViewStub replaces it in the layout and returns the inflated view. The list
        // is looked up inside that view by id.
        mRecyclerView = (RecyclerView) mActivityRadarVsList.inflate().findViewById(R.id.vrl_radar_list);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mRadarAdapter = new RadarAdapter(this, infoList);
        mRecyclerView.setAdapter(mRadarAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private List<RadarNearbyInfo> getCorrentList(RadarNearbyResult radarNearbyResult) {
        List<RadarNearbyInfo> infoList = new ArrayList<>();
        if (radarNearbyResult != null) {
            // Keeps only the entries whose comments text equals the user's school, so users from
            // another school are dropped even when they are inside the radius.
            for (RadarNearbyInfo info : radarNearbyResult.infoList) {
                if (info.comments.equals(User.getInstance().getSchool()))
                    infoList.add(info);
            }
        }
        // Reverses the kept entries. For radar order [A, B, C], where B is from another school,
        // the result is [C, A]. A null result gives an empty list.
        Collections.reverse(infoList);
        return infoList;
    }

    @OnClick(R.id.activity_rader_btn_summon_now)
    public void onClick(View view) {
        // The coordinate is a two-string array, latitude first and longitude second, parsed here
        // to doubles. While it is null, the click does nothing and the button stays enabled.
        String[] coordinate = mLocationTransaction.getCurrentCoordinate();
        if (coordinate != null) {
            String latitude = coordinate[0];
            String longitude = coordinate[1];
            LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            // These three steps hold until onGetNearbyInfoList answers, and they are undone only
            // on an empty or failed answer.
            mActivityRaderBtnSummonNow.setEnabled(false);
            mActivityRaderLlyContent.setVisibility(View.GONE);
            mActivityRaderTvSummoning.setVisibility(View.VISIBLE);
            // Asks for the first page (0) of users within radius 2000 around the current point.
            RadarNearbySearchOption option = new RadarNearbySearchOption()
                    .centerPt(latLng)
                    .pageNum(0)
                    .radius(2000);
            mRadarSearchManager.nearbyInfoRequest(option);
        }
    }

    private void startRippleAnim() {
        float diameter = 205;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The rings are taken as 205 dp across and scaled to the screen width in dp. For a 1080 px
        // wide screen at density 3, px2dip gives 360.5 and scaleNum is about 1.76, so each ring
        // grows to about 1.76 times its size while fading from opaque to clear.
        float scaleNum = (px2dip(this, point.x) / diameter);
        ObjectAnimator scaleAnim_1_x = ObjectAnimator.ofFloat(mActivityRaderIvCircle1, "scaleX", 1.0f, scaleNum);
        ObjectAnimator scaleAnim_1_y = ObjectAnimator.ofFloat(mActivityRaderIvCircle1, "scaleY", 1.0f, scaleNum);
        ObjectAnimator scaleAnim_2_x = ObjectAnimator.ofFloat(mActivityRaderIvCircle2, "scaleX", 1.0f, scaleNum);
        ObjectAnimator scaleAnim_2_y = ObjectAnimator.ofFloat(mActivityRaderIvCircle2, "scaleY", 1.0f, scaleNum);
        ObjectAnimator scaleAnim_3_x = ObjectAnimator.ofFloat(mActivityRaderIvCircle3, "scaleX", 1.0f, scaleNum);
        ObjectAnimator scaleAnim_3_y = ObjectAnimator.ofFloat(mActivityRaderIvCircle3, "scaleY", 1.0f, scaleNum);
        ObjectAnimator alphaAnim_1 = ObjectAnimator.ofFloat(mActivityRaderIvCircle1, "alpha", 1, 0);
        ObjectAnimator alphaAnim_2 = ObjectAnimator.ofFloat(mActivityRaderIvCircle2, "alpha", 1, 0);
        ObjectAnimator alphaAnim_3 = ObjectAnimator.ofFloat(mActivityRaderIvCircle3, "alpha", 1, 0);
        scaleAnim_1_x.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim_1_y.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim_2_x.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim_2_y.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim_3_x.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim_3_y.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim_1.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim_2.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim_3.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet set_1 = new AnimatorSet();
        set_1.setInterpolator(new DecelerateInterpolator());
        // The two play/with calls tie one ring's x scale, y scale and alpha together, so all three
        // run at once.
        set_1.play(scaleAnim_1_x).with(scaleAnim_1_y);
        set_1.play(scaleAnim_1_y).with(alphaAnim_1);
        // The three sets differ only in their start delays of 300, 900 and 1500 ms, which puts the
        // rings 600 ms apart on an 1800 ms cycle. The delay applies only before the first cycle,
        // because the child animators repeat on their own.
        set_1.setStartDelay(300);
        set_1.setDuration(1800);

        AnimatorSet set_2 = new AnimatorSet();
        set_2.setInterpolator(new DecelerateInterpolator());
        set_2.play(scaleAnim_2_x).with(scaleAnim_2_y);
        set_2.play(scaleAnim_2_y).with(alphaAnim_2);
        set_2.setStartDelay(900);
        set_2.setDuration(1800);

        AnimatorSet set_3 = new AnimatorSet();
        set_3.setInterpolator(new DecelerateInterpolator());
        set_3.play(scaleAnim_3_x).with(scaleAnim_3_y);
        set_3.play(scaleAnim_3_y).with(alphaAnim_3);
        set_3.setStartDelay(1500);
        set_3.setDuration(1800);

        set_1.start();
        set_2.start();
        set_3.start();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registration with ActivityController. The listener is removed before
        // the radar manager is destroyed, so no result reaches this finishing activity.
        ActivityController.removeActivity(this);
        mRadarSearchManager.removeNearbyInfoListener(this);
        mRadarSearchManager.destroy();
        mRadarSearchManager = null;
        super.onDestroy();
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides pixels by density and adds 0.5, returning the float as it is. For example, 1080
        // px at density 3.0 gives 360.5.
        return (pxValue / scale + 0.5f);
    }
}
