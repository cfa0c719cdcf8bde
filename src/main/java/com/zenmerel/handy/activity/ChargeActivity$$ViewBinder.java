/*
 * Wires ChargeActivity's views and click handlers to its layout. bind() looks up each view by
 * resource id in the source and casts it into the matching field of the target. For the four
 * amount tiles and the confirm button, it also attaches a click listener that calls the target's
 * handler. unbind() clears the same fields. Because ChargeActivity calls ButterKnife.bind(this)
 * after setting the activity_charge layout, every id used here must exist in that layout or
 * binding fails.
 */
package com.zenmerel.handy.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmerel.handy.R;

public class ChargeActivity$$ViewBinder<T extends ChargeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call throws if the id is absent, and the quoted text names the field
     * and method in the error. castView then casts to the field's declared type, so a layout view
     * of another type fails here rather than at first use.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.charge_tv_2, "field 'mChargeTv2'");
        target.mChargeTv2 = finder.castView(view, R.id.charge_tv_2, "field 'mChargeTv2'");
        view = finder.findRequiredView(source, R.id.charge_rl_2, "field 'mChargeRl2' and method 'onClickCharge2'");
        target.mChargeRl2 = finder.castView(view, R.id.charge_rl_2, "field 'mChargeRl2'");
        // The debouncing listener drops extra clicks that arrive before the first one has been
        // handled, so a quick double tap on the 2 tile calls onClickCharge2 once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickCharge2();
          }
        });
        view = finder.findRequiredView(source, R.id.charge_tv_5, "field 'mChargeTv5'");
        target.mChargeTv5 = finder.castView(view, R.id.charge_tv_5, "field 'mChargeTv5'");
        view = finder.findRequiredView(source, R.id.charge_rl_5, "field 'mChargeRl5' and method 'onClickCharge5'");
        target.mChargeRl5 = finder.castView(view, R.id.charge_rl_5, "field 'mChargeRl5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickCharge5();
          }
        });
        view = finder.findRequiredView(source, R.id.charge_tv_10, "field 'mChargeTv10'");
        target.mChargeTv10 = finder.castView(view, R.id.charge_tv_10, "field 'mChargeTv10'");
        view = finder.findRequiredView(source, R.id.charge_rl_10, "field 'mChargeRl10' and method 'onClickCharge10'");
        target.mChargeRl10 = finder.castView(view, R.id.charge_rl_10, "field 'mChargeRl10'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickCharge10();
          }
        });
        view = finder.findRequiredView(source, R.id.charge_tv_50, "field 'mChargeTv50'");
        target.mChargeTv50 = finder.castView(view, R.id.charge_tv_50, "field 'mChargeTv50'");
        view = finder.findRequiredView(source, R.id.charge_rl_50, "field 'mChargeRl50' and method 'onClickCharge50'");
        target.mChargeRl50 = finder.castView(view, R.id.charge_rl_50, "field 'mChargeRl50'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClickCharge50();
          }
        });
        // The confirm button's click reaches charge(). This debounce works alongside charge()
        // disabling the button itself while a payment is outstanding.
        view = finder.findRequiredView(source, R.id.charge_btn_sure_to_charge, "field 'mChargeBtnSureToCharge' and method 'charge'");
        target.mChargeBtnSureToCharge = finder.castView(view, R.id.charge_btn_sure_to_charge, "field 'mChargeBtnSureToCharge'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.charge();
          }
        });
      }

  /**
   * Only the fields are cleared. The click listeners set in bind() stay on the views, and they
   * still hold the target.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mChargeTv2 = null;
    target.mChargeRl2 = null;
    target.mChargeTv5 = null;
    target.mChargeRl5 = null;
    target.mChargeTv10 = null;
    target.mChargeRl10 = null;
    target.mChargeTv50 = null;
    target.mChargeRl50 = null;
    target.mChargeBtnSureToCharge = null;
  }
}
