/*
 * Robolectric tests of the history-bill list and the bill detail it opens, run against Task
 * records saved through the helper task. Three users are signed up: the signed-in 张三, 李四 with
 * nickname 小李, and 王五 without one, so the tests can tell a nickname from a name. Each test saves
 * bills, logs in, builds the list screen and idles until its lookups have answered, then reads
 * rows through their view holders and opens a row's detail through openRow.
 */
package com.zenmerel.handy.later;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.BillDetailActivity;
import com.zenmerel.handy.activity.HistoryBillActivity;
import com.zenmerel.handy.data.HistoryBillsList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so all the history rows are laid out. */
@Config(qualifiers = "h1000dp")
public class HistoryBillTest extends HandyTestBase {
    private static final String ME = "2013001";
    /**
     * Kept so the first test can compare a row's portrait URL with this user's stored
     * head_portrait file.
     */
    private AVUser publisher;

    @Before
    public void accounts() {
        signUp(ME, "pw123", "张三", "13800000001", "某大学");
        publisher = signUp("2013002", "pw123", "李四", "13800000002", "某大学");
        publisher.put("nickname", "小李");
        save(publisher);
        signUp("2013003", "pw123", "王五", "13800000003", "某大学");
    }

    private static void task(String publisher, String picker, String status, String detail) throws Exception {
        AVObject task = new AVObject("Task");
        task.put("publisher_stu_num", publisher);
        // A null picker leaves pick_one_stu_num unset, as for a bill nobody took.
        if (picker != null) {
            task.put("pick_one_stu_num", picker);
        }
        task.put("completion_status", status);
        task.put("task_detail", detail);
        task.put("price", "3");
        task.put("receive_position", "7号楼");
        task.put("receiver_name", "收件人");
        task.put("receiver_phone", "13700000000");
        task.put("expected_completion_time", new Date());
        save(task);
        Thread.sleep(5); // each bill gets its own creation time
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static BillDetailActivity openRow(HistoryBillActivity history, int position) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_bill_rv_bill);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = nextStarted(history);
        assertEquals(BillDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is built from the very intent the row started, so the test checks what
        // the row put into it.
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    @Test
    public void finishedAndCancelledBillsShowNewestFirstAndOpenTheirDetail() throws Exception {
        task("2013002", ME, "period_3", "取快递A");
        task(ME, "2013003", "period_3", "取快递B");
        task(ME, null, "period_5", "取快递C");
        task(ME, null, "period_1", "还没人接");
        task("2013002", "2013003", "period_3", "别人的单");
        logIn(ME, "pw123");
        HistoryBillActivity history = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
        idle();

        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_bill_rv_bill);
        // Of the five bills only three count: the period_1 bill is left out, as is the one between
        // 2013002 and 2013003 that 张三 neither published nor picked.
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows run newest first, C then B then A, the reverse of the save order; the name column
        // shows the publisher's nickname when one is set (小李) and the name otherwise (张三);
        // period_5 reads 已取消 and period_3 已完成.
        String[][] rows = {{"取快递C", "张三", "已取消"}, {"取快递B", "张三", "已完成"}, {"取快递A", "小李", "已完成"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.history_bill_tv_content));
            assertEquals(rows[i][1], text(row, R.id.history_bill_tv_nick_name));
            assertEquals(rows[i][2], text(row, R.id.history_bill_tv_status));
        }
        // Row 2 is bill A, published by 李四, so its portrait URL must be 李四's.
        assertEquals(publisher.getAVFile("head_portrait").getUrl(), HistoryBillsList.getInstance().get(2).getPortraitUrl());
        // Comparing by identity before and after the long press catches any newly started intent.
        Intent before = shadowOf(history).peekNextStartedActivity();
        longPress(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.history_bill_rl_card));
        assertSame(before, shadowOf(history).peekNextStartedActivity()); // a long press opens nothing

        BillDetailActivity detail = openRow(history, 1);
        assertEquals("取快递B", text(detail, R.id.activity_bd_tv_demand_description));
        assertEquals("张三", text(detail, R.id.activity_bd_tv_publisher_name));
        // For a picked bill the label names the picker, here 王五.
        assertEquals("接单人：", text(detail, R.id.activity_bd_tv_dont_know_what_name));
        assertEquals("王五", text(detail, R.id.activity_bd_tv_picker_name));
    }

    @Test
    public void aBillNobodyPickedShowsYouAsItsCanceler() throws Exception {
        task(ME, null, "period_5", "取消的单");
        logIn(ME, "pw123");
        HistoryBillActivity history = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
        idle();
        BillDetailActivity detail = openRow(history, 0);
        assertEquals("取消的单", text(detail, R.id.activity_bd_tv_demand_description));
        // With no picker the same label switches to the canceler, and the name shown is the
        // publisher, 张三.
        assertEquals("取消人：", text(detail, R.id.activity_bd_tv_dont_know_what_name));
        assertEquals("张三", text(detail, R.id.activity_bd_tv_picker_name));
    }

    @Test
    public void aPublisherWithoutPortraitShowsAndALateLookupLeavesARecycledRow() throws Exception {
        AVUser wang = (AVUser) find("_User", "username", "2013003").get(0);
        // With no portrait set, 王五's bill must still be listed and named.
        wang.put("head_portrait", null);
        save(wang);
        task("2013002", ME, "period_3", "李四的单");
        task("2013003", ME, "period_3", "王五的单");
        logIn(ME, "pw123");
        HistoryBillActivity history = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_bill_rv_bill);
        // 王五's bill was saved last, so it sits at position 0.
        assertEquals("王五", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.history_bill_tv_nick_name));
        assertEquals("王五", text(openRow(history, 0), R.id.activity_bd_tv_publisher_name));

        // A row bound to 小李's bill is recycled for 王五's before 小李's lookup answers.
        View recycled = recycledRow(list, 1, 0, 1);
        // Right after the rebind the name is blank until a lookup answers.
        assertEquals("", text(recycled, R.id.history_bill_tv_nick_name));
        idle();
        // After idling, 小李's late answer has not overwritten the row, which now shows 王五.
        assertEquals("王五", text(recycled, R.id.history_bill_tv_nick_name));
    }
}
