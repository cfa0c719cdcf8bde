/*
 * Robolectric tests of the charge screen for a signed-in user whose stored balance starts at 3.5.
 * Each test opens the screen, picks an amount, presses the charge button and then checks both the
 * stored _User record and the User singleton, so a charge must update both to pass. Whether a
 * charge counts as paid is switched per test through setPaidForTest, and the after hook switches
 * it back.
 */
package com.zenmerel.handy.later;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ChargeActivity;
import com.zenmerel.handy.object.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import c.b.BP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ChargeTest extends HandyTestBase {
    private static final String STU = "2013001";
    private ChargeActivity charge;

    @Before
    public void signIn() {
        AVUser user = signUp(STU, "pw123", "张三", "13800000001", "某大学");
        // 3.5 is the base for every expected sum below: 3.5 + 10 = 13.5 and 3.5 + 2 = 5.5.
        user.put("account_balance", 3.5);
        save(user);
        logIn(STU, "pw123");
        charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Switching back after each test lets the unpaid test rely on never setting it.
        BP.setPaidForTest(false);
    }

    private int color(int id) {
        return ((TextView) charge.findViewById(id)).getCurrentTextColor();
    }

    private static double savedBalance() {
        // Read through Number so the stored balance passes whether it comes back as an integer or
        // a floating value.
        return ((Number) find("_User", "username", STU).get(0).get("account_balance")).doubleValue();
    }

    @Test
    public void theChosenAmountIsHighlightedAndAPaidChargeIsAddedToTheBalance() {
        int accent = charge.getResources().getColor(R.color.colorAccent);
        // With nothing clicked, amount 2 is already chosen, and the locale test relies on this
        // default.
        assertEquals(accent, color(R.id.charge_tv_2));
        click(charge, R.id.charge_rl_10);
        assertEquals(accent, color(R.id.charge_tv_10));
        assertNotEquals(accent, color(R.id.charge_tv_2));

        BP.setPaidForTest(true);
        click(charge, R.id.charge_btn_sure_to_charge);
        assertEquals(13.5, savedBalance(), 1e-9);
        assertEquals(13.5, User.getInstance().getAccountBalance(), 1e-9);
        AlertDialog done = latestAlert();
        assertEquals("充值成功！", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(charge.isFinishing());
    }

    @Test
    public void anUnpaidChargeShowsTheFailureAndTheButtonWorksAgain() {
        click(charge, R.id.charge_rl_50);
        click(charge, R.id.charge_btn_sure_to_charge);
        assertEquals("支付已中断", snackbarText(charge));
        assertTrue(charge.findViewById(R.id.charge_btn_sure_to_charge).isEnabled());
        assertEquals(3.5, savedBalance(), 1e-9);
        assertEquals(3.5, User.getInstance().getAccountBalance(), 1e-9);
    }

    @Test
    public void aPaidChargeAddsUpWhereTheDecimalSeparatorIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BP.setPaidForTest(true);
            click(charge, R.id.charge_btn_sure_to_charge);
        } finally {
            // Restored in finally so a failing click cannot leave the German locale, with its
            // comma separator, set for later tests.
            Locale.setDefault(before);
        }
        assertEquals(5.5, savedBalance(), 1e-9);
        assertEquals(5.5, User.getInstance().getAccountBalance(), 1e-9);
    }
}
