/*
 * Robolectric tests of the radar screen's summon flow, from the location checks through the
 * nearby-courier list to opening a chat. Each test resets the radar store, signs couriers up and
 * puts their points on it with courier, places the device with placeMe or leaves it unplaced, and
 * then signs in and presses summon through summon. Couriers are set north of HERE by a fraction of
 * a degree of latitude, so distance alone decides who is in range, and the school written into
 * each upload decides who counts as a classmate.
 */
package com.zenmerel.handy.later;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ImActivity;
import com.zenmerel.handy.activity.RaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadarTest extends HandyTestBase {
    private static final String SCHOOL = "某大学";
    private static final LatLng HERE = new LatLng(30.0, 120.0);
    /**
     * Shadow of the app's location manager, used to switch the network provider and set the last
     * known position.
     */
    private ShadowLocationManager locations;
    private AVUser me;

    /** Signs me up left at the default reachable false. */
    @Before
    public void signIn() {
        // Starts each test with no radar uploads left from another test.
        RadarSearchManager.resetForTest();
        me = signUp("2013001", "pw123", "张三", "13800000001", SCHOOL);
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /** A courier account (with these fields) whose device is on the radar latNorth degrees north of here. */
    private static LatLng courier(String stu, String school, double latNorth, Object... fields) {
        // The phone is "139" followed by the student number, e.g. 20130003 gives 13920130003, and
        // it doubles as the radar user ID below.
        AVUser user = signUp(stu, "pw123", stu, "139" + stu, school);
        user.put("is_courier", true);
        // fields holds key, value pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            user.put((String) fields[i], fields[i + 1]);
        }
        save(user);
        RadarUploadInfo info = new RadarUploadInfo();
        info.pt = new LatLng(HERE.latitude + latNorth, HERE.longitude);
        // The upload's comments carry the school, so a courier of 别的大学 sits on the radar beside
        // the others.
        info.comments = school;
        RadarSearchManager.getInstance().setUserID("139" + stu);
        RadarSearchManager.getInstance().uploadInfoRequest(info);
        return info.pt;
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void placeMe() {
        grantLocation();
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(HERE.latitude);
        here.setLongitude(HERE.longitude);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Signs in (after the couriers' sign-ups, which sign out), opens the radar and summons. */
    private static RaderActivity summon() {
        logIn("2013001", "pw123");
        RaderActivity radar = Robolectric.buildActivity(RaderActivity.class).setup().get();
        idle();
        click(radar, R.id.activity_rader_btn_summon_now);
        return radar;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertRow(View row, String name, int genderIcon, LatLng at, int finished, String description) {
        assertEquals(name, text(row, R.id.irl_tv_name));
        ImageView gender = (ImageView) row.findViewById(R.id.irl_iv_gender);
        assertEquals(genderIcon, shadowOf(gender.getDrawable()).getCreatedFromResId());
        // Distance text is the rounded DistanceUtil metres with an "m" suffix, e.g. about 1334m
        // for 0.012 degrees north.
        assertEquals(Math.round(DistanceUtil.getDistance(HERE, at)) + "m", text(row, R.id.irl_tv_distance));
        assertEquals("已完成 " + finished + " 单", text(row, R.id.irl_tv_finish_num));
        TextView about = (TextView) row.findViewById(R.id.irl_tv_description);
        // A hidden description view reads as null, so null means the row shows no description.
        assertEquals(description, about.getVisibility() == View.VISIBLE ? about.getText().toString() : null);
    }

    @Test
    public void summoningListsReachableUsersOfYourSchoolWithin2000Metres() {
        LatLng near = courier("20130002", SCHOOL, 0.004, "name", "李四", "nickname", "小李", "gender", "男",
                "finished_bill_num", 3, "description", "随叫随到");
        LatLng far = courier("20130003", SCHOOL, 0.012, "name", "王芳", "gender", "女");
        // Closer than anyone but at another school, so this courier is neither counted nor listed.
        courier("20130004", "别的大学", 0.002);
        // 0.02 degrees of latitude is about 2224 m, past the 2000 m limit: counted among the
        // school's 3 couriers but not listed.
        courier("20130005", SCHOOL, 0.02);
        placeMe();
        RaderActivity radar = summon();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list slides in
        assertEquals(SCHOOL, text(radar.getWindow().getDecorView(), R.id.activity_rader_tv_school));
        assertEquals("本校目前有 3 位快递员",
                text(radar.getWindow().getDecorView(), R.id.activity_rader_tv_courier_num));

        RecyclerView list = (RecyclerView) radar.findViewById(R.id.vrl_radar_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only the two same-school couriers in range are listed: 小李 at about 445 m and 王芳 at about
        // 1334 m.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // 王芳 has no nickname, so her name shows; with no finished_bill_num she shows 0, and with
        // no description that view is hidden. The farther courier is expected first.
        assertRow(first, "王芳", R.drawable.ic_girl, far, 0, null);
        assertRow(list.findViewHolderForAdapterPosition(1).itemView, "小李", R.drawable.ic_boy, near, 3, "随叫随到");

        first.performClick();
        Intent chat = nextStarted(radar);
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the courier's phone, 139 plus the student number, while its name
        // extra is expected empty.
        assertEquals("", chat.getStringExtra("name"));
        assertEquals("13920130003", chat.getStringExtra("phone"));
    }

    @Test
    public void withNobodyOfYourSchoolNearbyTheMessageShowsAndTheButtonWorksAgain() {
        me.put("reachable", true);
        save(me);
        // Neither courier qualifies: one is at another school, the other beyond 2000 m.
        courier("20130004", "别的大学", 0.002);
        courier("20130005", SCHOOL, 0.02);
        placeMe();
        RaderActivity radar = summon();
        assertEquals("附近暂时没有在线的快递员", snackbarText(radar));
        assertTrue(radar.findViewById(R.id.activity_rader_btn_summon_now).isEnabled());
        // After the empty search the screen is back in its idle state, with content shown and the
        // summoning text hidden.
        assertEquals(View.VISIBLE, radar.findViewById(R.id.activity_rader_lly_content).getVisibility());
        assertEquals(View.GONE, radar.findViewById(R.id.activity_rader_tv_summoning).getVisibility());
    }

    @Test
    public void withoutAPositionSummoningSearchesNothing() {
        courier("20130002", SCHOOL, 0.004);
        // With the network provider off, the first summon stops at the settings prompt.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RaderActivity radar = summon();
        assertEquals("需要开启定位服务，是否现在去设置？",
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(radar).getAction());

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(radar, R.id.activity_rader_btn_summon_now);
        // With the provider on but no permission granted, the summon asks for both location
        // permissions under request code 233.
        ShadowActivity.PermissionsRequest request = shadowOf(radar).getLastRequestedPermission();
        assertEquals(233, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        grantLocation();
        click(radar, R.id.activity_rader_btn_summon_now);
        // Permission is granted but placeMe was never called, so no last known position exists and
        // the summon ends in this toast.
        assertEquals("暂时无法获取当前位置", lastToast());

        assertTrue(radar.findViewById(R.id.activity_rader_btn_summon_now).isEnabled());
        assertEquals(View.GONE, radar.findViewById(R.id.activity_rader_tv_summoning).getVisibility());
        // None of the three attempts reached a search result, so the list view never entered the
        // layout.
        assertNull(radar.findViewById(R.id.vrl_radar_list));
    }

    @Test
    public void aCourierWithoutPortraitIsListedAndALateProfileLeavesARecycledRow() {
        // 李四 is saved with no portrait; he must still be listed and named.
        courier("20130002", SCHOOL, 0.004, "name", "李四", "head_portrait", null);
        courier("20130003", SCHOOL, 0.012, "name", "王芳");
        courier("20130005", SCHOOL, 0.02);
        placeMe();
        RaderActivity radar = summon();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list slides in
        RecyclerView list = (RecyclerView) radar.findViewById(R.id.vrl_radar_list);
        // 李四 at 0.004 degrees is nearer than 王芳 yet sits at position 1, after her.
        assertEquals("李四", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.irl_tv_name));

        // A row bound to 王芳 is recycled for 李四 before 王芳's profile answers.
        View recycled = recycledRow(list, 0, 1, 1);
        // Right after the rebind the name is blank until the row's own profile lookup answers.
        assertEquals("", text(recycled, R.id.irl_tv_name));
        idle();
        // Once idle, 王芳's late profile has not overwritten the row, which shows 李四.
        assertEquals("李四", text(recycled, R.id.irl_tv_name));
    }
}
