/*
 * Binds HistoryBillActivity's bill list and toolbar fields from the layout by id, failing if
 * either view is missing or of another type. unbind() clears both fields. No click listeners are
 * attached here.
 */
package com.zenmerel.handy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmerel.handy.R;

public class HistoryBillActivity$$ViewBinder<T extends HistoryBillActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.history_bill_rv_bill, "field 'mHistoryBillRvBill'");
        target.mHistoryBillRvBill = finder.castView(view, R.id.history_bill_rv_bill, "field 'mHistoryBillRvBill'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
      }

  @Override public void unbind(T target) {
    target.mHistoryBillRvBill = null;
    target.mToolbar = null;
  }
}
