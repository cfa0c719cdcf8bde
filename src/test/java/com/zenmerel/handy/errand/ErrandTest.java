/*
 * Tests the errand flow between accounts. account() signs users up with a balance and courier
 * flag, task() writes Task rows straight to the backend, and main() logs one account in and opens
 * MainActivity on the intent it got. Tests then drive list rows, popups and dialogs and check the
 * backend with find or reload, the User singleton's balance and counts, and the list adapters'
 * counts. A bill's completion_status goes from period_1 (open) to period_2 (grabbed, with
 * pick_one_stu_num set) to period_3 (finished). Some tests hold the main looper back, with
 * answerOne or by skipping idle, to order the app's callbacks against other saves or against row
 * recycling.
 */
package com.zenmerel.handy.errand;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.ApplyCourierActivity;
import com.zenmerel.handy.activity.HistoryTaskActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.PublishActivity;
import com.zenmerel.handy.activity.TaskDetailActivity;
import com.zenmerel.handy.adapter.MyBillAdapter;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Errand jobs: publish, rob-bill centre, grabbed bills, task detail, my bills, history, apply courier. */
public class ErrandTest extends HandyTestBase {

    private static final String PW = "secret12";

    private static AVUser account(String stuNum, String name, double balance, boolean courier) {
        // The phone is "1380000" plus the student number's last four digits: 20160071 gives
        // 13800000071, which the my-bill test expects on screen.
        AVUser user = signUp(stuNum, PW, name, "1380000" + stuNum.substring(stuNum.length() - 4), "某大学");
        // Overwrites the zero balance and false courier flag signUp wrote, then saves the user
        // again.
        user.put("account_balance", balance);
        user.put("is_courier", courier);
        save(user);
        return user;
    }

    /** A Task with the keys PublishFragment writes; picker null for an open bill. */
    private static AVObject task(String publisher, String detail, String price, String status, String picker) {
        AVObject task = new AVObject("Task");
        task.put("publisher_stu_num", publisher);
        task.put("receiver_name", "张三");
        task.put("receiver_phone", "13912345678");
        task.put("receive_position", "三栋201");
        task.put("task_detail", detail);
        task.put("time_from", "2026年12月12日 08:00");
        task.put("time_end", "10:00");
        task.put("express_name", "顺丰");
        task.put("completion_status", status);
        task.put("price", price);
        // The finish test must type this code to complete the bill.
        task.put("deal_code", "1234");
        // For an open bill the key is left unset rather than stored as null.
        if (picker != null) task.put("pick_one_stu_num", picker);
        save(task);
        return task;
    }

    private static AVObject reload(AVObject object) {
        // Picks the backend class from the object's type; returns null once the row is deleted,
        // which the bill-removal test relies on.
        List<AVObject> list = find(object instanceof AVUser ? "_User" : "Task", "objectId", object.getObjectId());
        return list.isEmpty() ? null : list.get(0);
    }

    private static MainActivity main(String stuNum) {
        Intent intent = nextStarted(logIn(stuNum, PW));
        // Fails at once if login led anywhere but the main screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return open(MainActivity.class, intent);
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // position serves as both the child index and the adapter position; the two agree only
        // while the list shows its first row at the top.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static String dialogMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    private static PopupWindow lastPopup() {
        // The newest PopupWindow recorded by the shadow application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs only the next of the pending backend answers. */
    private static void answerOne() {
        // Runs only the oldest task queued on the main looper, so one backend answer can land
        // while later ones wait.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void publishSavesTaskDeductsPriceAndRemembersReceiver() {
        AVUser me = account("20160001", "李雷", 10, false);
        logIn("20160001", PW);
        PublishActivity publish = open(PublishActivity.class, null);
        type(publish, R.id.edit_task_detail, "取一个快递");
        type(publish, R.id.edit_express_name, "顺丰");
        type(publish, R.id.edit_receiver_name, "韩梅梅");
        type(publish, R.id.edit_receiver_phone, "13912345678");
        type(publish, R.id.edit_receive_position, "三栋201");
        type(publish, R.id.edit_money, "3");
        click(publish, R.id.btn_sure_to_publish);

        List<AVObject> tasks = find("Task", "publisher_stu_num", "20160001");
        assertEquals(1, tasks.size());
        AVObject task = tasks.get(0);
        // A new bill starts as period_1, open for grabbing.
        assertEquals("period_1", task.get("completion_status"));
        assertEquals("韩梅梅", task.get("receiver_name"));
        assertTrue(task.getString("time_from").contains("月"));
        // The deal code is a number between 0 and 9999.
        int code = Integer.parseInt(task.getString("deal_code"));
        assertTrue(code >= 0 && code <= 9999);
        // Balance 10 less price 3 leaves 7, both in the backend and in User.
        assertEquals(7.0, ((Number) reload(me).get("account_balance")).doubleValue(), 1e-9);
        assertEquals(7.0, User.getInstance().getAccountBalance(), 1e-9);
        assertTrue(publish.isFinishing());
        // The receiver is remembered: both a fresh publish screen and one rebuilt from saved state
        // show it.
        assertEquals("韩梅梅", text(open(PublishActivity.class, null), R.id.edit_receiver_name));
        assertEquals("韩梅梅", text(restore(PublishActivity.class, null), R.id.edit_receiver_name));
    }

    @Test
    public void publishChecksEachFieldInOrder() {
        account("20160002", "李雷", 5, false);
        logIn("20160002", PW);
        PublishActivity publish = open(PublishActivity.class, null);
        click(publish, R.id.btn_sure_to_publish);
        // With nothing typed, the incomplete-input check fires first.
        assertEquals(publish.getString(R.string.please_input_completely), lastToast());
        type(publish, R.id.edit_task_detail, "取一个快递");
        type(publish, R.id.edit_express_name, "顺丰");
        type(publish, R.id.edit_receiver_name, "韩");
        // Seven digits, so the phone rule fires before the name rule; the one-character name is
        // only refused once the phone is fixed.
        type(publish, R.id.edit_receiver_phone, "1391234");
        type(publish, R.id.edit_receive_position, "三栋201");
        click(publish, R.id.btn_sure_to_publish);
        assertEquals(publish.getString(R.string.please_check_your_phone_number), lastToast());
        type(publish, R.id.edit_receiver_phone, "13912345678");
        click(publish, R.id.btn_sure_to_publish);
        assertEquals(publish.getString(R.string.name_should_more_than_two), lastToast());
        type(publish, R.id.edit_receiver_name, "韩梅梅");
        ((Spinner) publish.findViewById(R.id.spi_time_from)).setSelection(27);
        click(publish, R.id.btn_sure_to_publish);
        assertEquals(publish.getString(R.string.end_should_bigger_than_from), lastToast());
        ((Spinner) publish.findViewById(R.id.spi_time_from)).setSelection(0);
        click(publish, R.id.btn_sure_to_publish);
        // The price field is still empty, so the zero-price check fires.
        assertEquals(publish.getString(R.string.price_can_not_be_zero), lastToast());
        type(publish, R.id.edit_money, "6");
        click(publish, R.id.btn_sure_to_publish);
        // A price of 6 exceeds the balance of 5: a dialog rather than a toast, and no Task is
        // saved.
        assertEquals(publish.getString(R.string.your_balance_is_less), dialogMessage());
        assertTrue(find("Task", "publisher_stu_num", "20160002").isEmpty());
    }

    @Test
    public void courierGrabsAnOpenBillFromTheRobCentre() {
        account("20160010", "王五", 0, false);
        account("20160011", "赵六", 0, true);
        task("20160010", "旧单", "2", "period_1", null);
        task("20160010", "新单", "3", "period_1", null);
        MainActivity main = main("20160011");
        ListView list = (ListView) main.findViewById(R.id.lv_rob_bill_center);
        // Both open bills are listed.
        assertEquals(2, list.getAdapter().getCount());
        // The first detail found belongs to the bill saved last, so the centre lists the newest
        // bill first.
        assertEquals("新单", text(main, R.id.tv_bill_detail));

        tapRow(main, R.id.lv_rob_bill_center, 0);
        PopupWindow popup = lastPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_rob_bill_now_ppw).performClick();
        idle();

        AVObject grabbed = find("Task", "task_detail", "新单").get(0);
        // The grab writes period_2 and the courier's student number as picker.
        assertEquals("period_2", grabbed.get("completion_status"));
        assertEquals("20160011", grabbed.get("pick_one_stu_num"));
        assertFalse(popup.isShowing());
        // The pager moves to the second page, and the bill moves from the centre (2 down to 1) to
        // the courier's own list (1).
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_task)).getCurrentItem());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.lv_my_rob_bill)).getAdapter().getCount());
    }

    @Test
    public void robCentreRefusesOwnBillsAndSendsNonCouriersToApply() {
        account("20160020", "王五", 0, false);
        account("20160021", "赵六", 0, false);
        task("20160021", "别人的单", "2", "period_1", null);
        task("20160020", "我的单", "3", "period_1", null);
        MainActivity main = main("20160020");
        tapRow(main, R.id.lv_rob_bill_center, 0);
        // Row 0 is the account's own bill, saved last and so listed first: a toast only.
        assertEquals(main.getString(R.string.this_is_your_bill), lastToast());
        tapRow(main, R.id.lv_rob_bill_center, 1);
        // Row 1 is someone else's bill, and a non-courier gets a dialog whose positive button
        // opens the application screen.
        assertEquals(main.getString(R.string.have_not_be_courier), dialogMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ApplyCourierActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void applyCourierSavesTheApplicationAndMarksItPending() {
        account("20160030", "王五", 0, false);
        account("20160031", "赵六", 0, false);
        task("20160031", "别人的单", "2", "period_1", null);
        MainActivity main = main("20160030");
        ApplyCourierActivity apply = open(ApplyCourierActivity.class, null);
        type(apply, R.id.edit_apply_courier_name, "王小五");
        type(apply, R.id.edit_apply_courier_phone, "13700001111");
        click(apply, R.id.btn_submit_apply_courier);
        AVObject record = find("ApplyCourier", "student_num", "20160030").get(0);
        assertEquals("王小五", record.get("name"));
        assertEquals("13700001111", record.get("phone"));
        assertTrue(apply.isFinishing());
        SharedPreferences prefs = App.getContext().getSharedPreferences("apply_courier", 0);
        // The pending flag is kept in the apply_courier preferences keyed by student number; the
        // next tap on a bill shows the pending dialog instead of the apply prompt.
        assertEquals("have_apply", prefs.getString("20160030", ""));
        tapRow(main, R.id.lv_rob_bill_center, 0);
        assertEquals(main.getString(R.string.your_apply_is_handling), dialogMessage());
    }

    @Test
    public void aBillGrabbedMeanwhileIsRefused() {
        account("20160040", "王五", 0, false);
        account("20160041", "赵六", 0, true);
        AVObject task = task("20160040", "抢手单", "2", "period_1", null);
        MainActivity main = main("20160041");
        tapRow(main, R.id.lv_rob_bill_center, 0);
        // Another courier's grab is saved after the popup opened but before this courier presses
        // its button.
        task.put("completion_status", "period_2");
        task.put("pick_one_stu_num", "20160049");
        save(task);
        PopupWindow popup = lastPopup();
        popup.getContentView().findViewById(R.id.btn_rob_bill_now_ppw).performClick();
        idle();
        assertEquals(main.getString(R.string.has_robbed), lastToast());
        assertFalse(popup.isShowing());
        // The grab is refused, the popup closes, and the other picker stays in the row.
        assertEquals("20160049", reload(task).get("pick_one_stu_num"));
    }

    @Test
    public void ofTwoCouriersGrabbingAtOnceOnlyTheFirstGetsTheBill() {
        account("20160042", "王五", 0, false);
        account("20160043", "赵六", 0, true);
        AVObject task = task("20160042", "抢手单", "2", "period_1", null);
        MainActivity main = main("20160043");
        tapRow(main, R.id.lv_rob_bill_center, 0);
        // No idle between this click and the rival save below, so both are still pending when the
        // next idle runs them.
        lastPopup().getContentView().findViewById(R.id.btn_rob_bill_now_ppw).performClick();
        // Another courier's grab reaches the backend between this one's check and its save.
        task.put("completion_status", "period_2");
        task.put("pick_one_stu_num", "20160049");
        task.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
            }
        });
        idle();
        assertEquals("20160049", reload(task).get("pick_one_stu_num"));
        assertEquals(main.getString(R.string.has_robbed), lastToast());
        // After the refused grab the pager stays on the first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_task)).getCurrentItem());
    }

    @Test
    public void pickerOpensGrabbedBillAndFinishesItWithTheDealCode() {
        account("20160050", "王五", 0, false);
        AVUser picker = account("20160051", "赵六", 1, true);
        // A price of 2.5 on a picker balance of 1; the second bill has another picker, so only
        // this one is listed.
        AVObject task = task("20160050", "已抢单", "2.5", "period_2", "20160051");
        task("20160050", "别人抢的", "2", "period_2", "20160059");
        MainActivity main = main("20160051");
        ListView list = (ListView) main.findViewById(R.id.lv_my_rob_bill);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(main, R.id.lv_my_rob_bill, 0);
        Intent intent = nextStarted(main);
        assertEquals(TaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A detail screen rebuilt from saved state still shows the publisher.
        assertEquals("王五", text(restore(TaskDetailActivity.class, intent), R.id.tv_publisher_name_det));
        TaskDetailActivity detail = open(TaskDetailActivity.class, intent);
        assertEquals("王五", text(detail, R.id.tv_publisher_name_det));

        click(detail, R.id.btn_task_finished_det);
        PopupWindow popup = lastPopup();
        EditText code = (EditText) popup.getContentView().findViewById(R.id.edit_deal_code);
        code.setText("4321");
        popup.getContentView().findViewById(R.id.btn_sure_to_finish).performClick();
        idle();
        // 4321 does not match the stored 1234: refused, and the status stays period_2.
        assertEquals(detail.getString(R.string.deal_code_wrong), lastToast());
        assertEquals("period_2", reload(task).get("completion_status"));
        code.setText("1234");
        popup.getContentView().findViewById(R.id.btn_sure_to_finish).performClick();
        idle();
        assertEquals("period_3", reload(task).get("completion_status"));
        AVObject saved = reload(picker);
        // 1 + 2.5 = 3.5 and one finished bill, in both the backend and User.
        assertEquals(3.5, ((Number) saved.get("account_balance")).doubleValue(), 1e-9);
        assertEquals(1, ((Number) saved.get("finished_bill_num")).intValue());
        assertEquals(3.5, User.getInstance().getAccountBalance(), 1e-9);
        assertEquals(1, User.getInstance().getFinishedBillNum());
        assertEquals(HistoryTaskActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // The finished bill leaves the courier's list, and the history screen was started.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pickerGivesUpAGrabbedBill() {
        account("20160060", "王五", 0, false);
        account("20160061", "赵六", 0, true);
        AVObject task = task("20160060", "不想送了", "2", "period_2", "20160061");
        MainActivity main = main("20160061");
        tapRow(main, R.id.lv_my_rob_bill, 0);
        TaskDetailActivity detail = open(TaskDetailActivity.class, nextStarted(main));
        click(detail, R.id.btn_give_up_bill);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Giving up sets the bill back to period_1: it returns to the centre, leaves the courier's
        // list, the pager goes back to the first page and the detail screen finishes.
        assertEquals("period_1", reload(task).get("completion_status"));
        assertEquals(detail.getString(R.string.give_up_bill_successfully), lastToast());
        assertTrue(detail.isFinishing());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_task)).getCurrentItem());
        assertEquals(1, ((ListView) main.findViewById(R.id.lv_rob_bill_center)).getAdapter().getCount());
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_my_rob_bill)).getAdapter().getCount());
    }

    @Test
    public void myBillsShowOpenAndGrabbedRowsAndAnOpenBillCanBeRemoved() {
        account("20160070", "王五", 1, false);
        account("20160071", "赵六", 0, true);
        // An anonymous AVObject subclass filling the ApplyCourier record; the my-bill row shows
        // this record's name for the picker, not the account name.
        save(new AVObject("ApplyCourier") {{
            put("student_num", "20160071");
            put("name", "小六");
            put("phone", "13700007777");
        }});
        task("20160070", "已完成", "5", "period_3", "20160071");
        task("20160070", "被抢了", "3", "period_2", "20160071");
        AVObject open = task("20160070", "还没人抢", "2", "period_1", null);
        MainActivity main = main("20160070");
        click(main, R.id.llyt_my_bill);
        ListView list = (ListView) main.findViewById(R.id.lv_my_bill);
        // Only the open and the grabbed bills are listed, 2 of 3; the finished one is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.have_not_been_robbed), text(main, R.id.tv_bill_status));
        assertEquals("小六", text(main, R.id.tv_robber_name));
        // The picker's phone comes from account(): 20160071 gives 13800000071.
        assertEquals("13800000071", text(main, R.id.tv_robber_phone));
        click(main, R.id.lly_phone_my_bill);
        // Item 1 of the contact dialog is the call choice, which starts a tel: intent.
        latestAlert().getListView().performItemClick(null, 1, 1);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tel:13800000071", nextStarted(main).getDataString());
        // A second dialog, left on its checked SMS choice, sends an SMS.
        click(main, R.id.lly_phone_my_bill);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent sms = nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000071", sms.getDataString());
        click(main, R.id.btn_publish);
        assertEquals(PublishActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tapRow(main, R.id.lv_my_bill, 0);
        TaskDetailActivity detail = open(TaskDetailActivity.class, nextStarted(main));
        assertEquals("还没人抢", text(detail, R.id.tv_task_detail_det));
        click(detail, R.id.btn_task_finished_det);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Removing an open bill deletes its Task row, so reload returns null, and refunds the
        // price: 1 + 2 = 3.
        assertNull(reload(open));
        assertEquals(3.0, ((Number) find("_User", "username", "20160070").get(0).get("account_balance")).doubleValue(), 1e-9);
        assertEquals(3.0, User.getInstance().getAccountBalance(), 1e-9);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyListsFinishedBillsPublishedOrPicked() {
        account("20160080", "王五", 0, false);
        account("20160081", "赵六", 0, true);
        task("20160080", "我送完的", "2", "period_3", "20160081");
        AVObject mine = task("20160081", "我发的", "3", "period_3", "20160089");
        task("20160080", "还在送", "2", "period_2", "20160081");
        task("20160080", "别人的", "2", "period_3", "20160089");
        logIn("20160081", PW);
        HistoryTaskActivity history = open(HistoryTaskActivity.class, null);
        ListView list = (ListView) history.findViewById(R.id.lv_history_task);
        // Of the four bills, the finished one this account picked and the finished one it
        // published are listed; the still-grabbed bill and another picker's finished bill are not.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(history.getString(R.string.finish_time), text(history, R.id.tv_text_time));
        // The time shown is the bill's updatedAt in this Chinese date pattern with weekday; the
        // first time shown belongs to the bill this account published.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH时mm分 E", Locale.CHINESE).format(reload(mine).getDate("updatedAt")),
                text(history, R.id.tv_time));
    }

    @Test
    public void robCentreRowsKeepToTheirBillAndABillWithoutPublisherAccountShows() {
        account("20160090", "王五", 0, false);
        account("20160091", "赵六", 0, true);
        task("20160090", "王五的单", "2", "period_1", null);
        task("20160099", "没有账号的单", "3", "period_1", null);
        MainActivity main = main("20160091");
        ListView list = (ListView) main.findViewById(R.id.lv_rob_bill_center);
        // A bill whose publisher has no account is still listed first, and tapping it still opens
        // the grab popup.
        assertEquals("没有账号的单", text(list.getChildAt(0), R.id.tv_bill_detail));
        tapRow(main, R.id.lv_rob_bill_center, 0);
        assertTrue(lastPopup().isShowing());

        // A row bound to 王五's bill is recycled for the other one before 王五's lookup answers.
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, row, list);
        answerOne();
        // The lookup answer for the first bill must not land on a row now showing the other, whose
        // publisher has no account, so the name stays empty.
        assertEquals("", text(row, R.id.tv_publisher_name));
    }

    @Test
    public void grabbedRowsKeepToTheirBillAndABillWithoutPublisherAccountShows() {
        account("20160100", "王五", 0, false);
        account("20160101", "赵六", 0, true);
        task("20160100", "王五的单", "2", "period_2", "20160101");
        task("20160109", "没有账号的单", "3", "period_2", "20160101");
        MainActivity main = main("20160101");
        ListView list = (ListView) main.findViewById(R.id.lv_my_rob_bill);
        ListAdapter adapter = list.getAdapter();
        tapRow(main, R.id.lv_my_rob_bill, 0);
        // A bill whose publisher has no account still opens its detail screen.
        assertEquals("没有账号的单", text(open(TaskDetailActivity.class, nextStarted(main)), R.id.tv_task_detail_det));

        // 王五's row, its lookup answered, is recycled for the other bill: its phone calls no one.
        View row = adapter.getView(1, null, list);
        idle();
        assertEquals("王五", text(row, R.id.tv_publisher_name_my));
        adapter.getView(0, row, list);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.lly_publisher_phone_my_rob_bill).performClick();
        // No new dialog opens: the recycled row's phone has no number to call.
        assertSame(before, ShadowDialog.getLatestDialog());
        // Recycled before 王五's lookup answers, the row takes nothing from it.
        View late = adapter.getView(1, null, list);
        adapter.getView(0, late, list);
        answerOne();
        assertEquals("", text(late, R.id.tv_publisher_name_my));
    }

    @Test
    public void myBillRowsKeepToTheirBillAndAPickerWithoutPortraitShows() {
        account("20160110", "王五", 0, false);
        AVUser picker = account("20160111", "赵六", 0, true);
        // With no portrait stored, the row must still show this picker.
        picker.put("head_portrait", null);
        save(picker);
        account("20160112", "钱七", 0, true);
        task("20160110", "赵六抢的", "3", "period_2", "20160111");
        task("20160110", "钱七抢的", "3", "period_2", "20160112");
        MainActivity main = main("20160110");
        click(main, R.id.llyt_my_bill);
        ListView list = (ListView) main.findViewById(R.id.lv_my_bill);
        ListAdapter adapter = list.getAdapter();
        // The second row shows the derived phone of picker 20160111: 1380000 plus 0111.
        assertEquals("13800000111", text(list.getChildAt(1), R.id.tv_robber_phone));

        // 钱七's row, its lookups answered, is recycled for 赵六's bill and tapped before they answer.
        View row = adapter.getView(0, null, list);
        idle();
        adapter.getView(1, row, list);
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.lly_phone_my_bill).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        idle();
        // Recycled before 钱七's lookups answer, the row takes nothing from them.
        View late = adapter.getView(0, null, list);
        adapter.getView(1, late, list);
        answerOne();
        // Two tasks run, one for each of the row's pending lookups; neither field takes a value
        // from them.
        answerOne();
        assertEquals("", text(late, R.id.tv_robber_phone));
        assertEquals("", text(late, R.id.tv_robber_name));
        idle();
        // The list is reloaded empty while a row's lookups are still out.
        adapter.getView(1, null, list);
        ((MyBillAdapter) adapter).refreshData(new ArrayList<Bill>());
        idle();
        assertEquals(0, adapter.getCount());
    }
}
