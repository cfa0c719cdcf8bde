/*
 * Wires the four views of a ViewHolderNormal row to the holder's fields in bind and clears them
 * again in unbind. bind must run before any of those fields are read.
 */
package com.zenmerel.handy.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmerel.handy.R;

public class InformAdapter$ViewHolderNormal$$ViewBinder<T extends InformAdapter.ViewHolderNormal> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source. The quoted field name serves only
    // to name the field in that failure message.
    view = finder.findRequiredView(source, R.id.item_inform_tv_time, "field 'mItemInformTvTime'");
    target.mItemInformTvTime = finder.castView(view, R.id.item_inform_tv_time, "field 'mItemInformTvTime'");
    view = finder.findRequiredView(source, R.id.item_inform_tv_alert, "field 'mItemInformTvAlert'");
    target.mItemInformTvAlert = finder.castView(view, R.id.item_inform_tv_alert, "field 'mItemInformTvAlert'");
    view = finder.findRequiredView(source, R.id.item_inform_tv_bill_content, "field 'mItemInformTvBillContent'");
    target.mItemInformTvBillContent = finder.castView(view, R.id.item_inform_tv_bill_content, "field 'mItemInformTvBillContent'");
    view = finder.findRequiredView(source, R.id.item_inform_lr_item, "field 'mItemInformLrItem'");
    target.mItemInformLrItem = finder.castView(view, R.id.item_inform_lr_item, "field 'mItemInformLrItem'");
  }

  @Override public void unbind(T target) {
    // Setting each field back to null drops the holder's references to the row's views.
    target.mItemInformTvTime = null;
    target.mItemInformTvAlert = null;
    target.mItemInformTvBillContent = null;
    target.mItemInformLrItem = null;
  }
}
