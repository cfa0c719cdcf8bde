/*
 * Wires each widget of a bill row to its field in HistoryBillAdapter.MyViewHolder: bind looks up
 * every view by its resource id inside source and casts it to the field's type, and unbind clears
 * the same eight fields so the holder stops referencing those views. bind has to run before the
 * adapter writes to any of these fields.
 */
package com.zenmerel.handy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;

public class HistoryBillAdapter$MyViewHolder$$ViewBinder<T extends HistoryBillAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair first finds the view by id, failing with the quoted field description when the
   * layout lacks it. It then casts the view to the declared field type, which fails with the same
   * description on a type mismatch. The last pair assigns the LayoutRipple card that the adapter
   * attaches its click handlers to.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history_bill_sdv_head_portrait, "field 'mHistoryBillSdvHeadPortrait'");
    target.mHistoryBillSdvHeadPortrait = finder.castView(view, R.id.history_bill_sdv_head_portrait, "field 'mHistoryBillSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_nick_name, "field 'mHistoryBillTvNickName'");
    target.mHistoryBillTvNickName = finder.castView(view, R.id.history_bill_tv_nick_name, "field 'mHistoryBillTvNickName'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_status, "field 'mHistoryBillTvStatus'");
    target.mHistoryBillTvStatus = finder.castView(view, R.id.history_bill_tv_status, "field 'mHistoryBillTvStatus'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_content, "field 'mHistoryBillTvContent'");
    target.mHistoryBillTvContent = finder.castView(view, R.id.history_bill_tv_content, "field 'mHistoryBillTvContent'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_price, "field 'mHistoryBillTvPrice'");
    target.mHistoryBillTvPrice = finder.castView(view, R.id.history_bill_tv_price, "field 'mHistoryBillTvPrice'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_location, "field 'mHistoryBillTvLocation'");
    target.mHistoryBillTvLocation = finder.castView(view, R.id.history_bill_tv_location, "field 'mHistoryBillTvLocation'");
    view = finder.findRequiredView(source, R.id.history_bill_tv_time, "field 'mHistoryBillTvTime'");
    target.mHistoryBillTvTime = finder.castView(view, R.id.history_bill_tv_time, "field 'mHistoryBillTvTime'");
    view = finder.findRequiredView(source, R.id.history_bill_rl_card, "field 'mHistoryBillLrCard'");
    target.mHistoryBillLrCard = finder.castView(view, R.id.history_bill_rl_card, "field 'mHistoryBillLrCard'");
  }

  /**
   * Nulls exactly the fields that bind assigned and leaves mBill as it is, since mBill is not a
   * view.
   */
  @Override
  public void unbind(T target) {
    target.mHistoryBillSdvHeadPortrait = null;
    target.mHistoryBillTvNickName = null;
    target.mHistoryBillTvStatus = null;
    target.mHistoryBillTvContent = null;
    target.mHistoryBillTvPrice = null;
    target.mHistoryBillTvLocation = null;
    target.mHistoryBillTvTime = null;
    target.mHistoryBillLrCard = null;
  }
}
