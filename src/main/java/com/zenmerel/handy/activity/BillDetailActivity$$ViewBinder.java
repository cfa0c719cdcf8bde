/*
 * Fills the view fields of a BillDetailActivity from a view hierarchy and clears them again. bind
 * looks up each of the thirteen views by resource id in source, casts it to the field's declared
 * type and stores it on the target. unbind sets the same thirteen fields back to null. Binding
 * must happen after the layout exists and before any field is read; the quoted field names only
 * label error messages.
 */
package com.zenmerel.handy.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;

/**
 * Typed on T so any subclass of BillDetailActivity is bound with the same assignments; because the
 * fields are written directly from this class, they cannot be private.
 */
public class BillDetailActivity$$ViewBinder<T extends BillDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed by a cast, so a missing id or a view of the wrong type fails here,
   * naming the field, instead of later as a null or cast error inside the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view local is reused for every lookup and only carries each found view into the
    // following cast.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.activity_bd_sdv_head_portrait, "field 'mActivityBdSdvHeadPortrait'");
    target.mActivityBdSdvHeadPortrait = finder.castView(view, R.id.activity_bd_sdv_head_portrait, "field 'mActivityBdSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_publisher_name, "field 'mActivityBdTvPublisherName'");
    target.mActivityBdTvPublisherName = finder.castView(view, R.id.activity_bd_tv_publisher_name, "field 'mActivityBdTvPublisherName'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_publisher_phone, "field 'mActivityBdTvPublisherPhone'");
    target.mActivityBdTvPublisherPhone = finder.castView(view, R.id.activity_bd_tv_publisher_phone, "field 'mActivityBdTvPublisherPhone'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_receive_location, "field 'mActivityBdTvReceiveLocation'");
    target.mActivityBdTvReceiveLocation = finder.castView(view, R.id.activity_bd_tv_receive_location, "field 'mActivityBdTvReceiveLocation'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_finish_time, "field 'mActivityBdTvFinishTime'");
    target.mActivityBdTvFinishTime = finder.castView(view, R.id.activity_bd_tv_finish_time, "field 'mActivityBdTvFinishTime'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_publish_time, "field 'mActivityBdTvPublishTime'");
    target.mActivityBdTvPublishTime = finder.castView(view, R.id.activity_bd_tv_publish_time, "field 'mActivityBdTvPublishTime'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_price, "field 'mActivityBdTvPrice'");
    target.mActivityBdTvPrice = finder.castView(view, R.id.activity_bd_tv_price, "field 'mActivityBdTvPrice'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_receiver_name, "field 'mActivityBdTvReceiverName'");
    target.mActivityBdTvReceiverName = finder.castView(view, R.id.activity_bd_tv_receiver_name, "field 'mActivityBdTvReceiverName'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_receive_phone, "field 'mActivityBdTvReceivePhone'");
    target.mActivityBdTvReceivePhone = finder.castView(view, R.id.activity_bd_tv_receive_phone, "field 'mActivityBdTvReceivePhone'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_picker_name, "field 'mActivityBdTvPickerName'");
    target.mActivityBdTvPickerName = finder.castView(view, R.id.activity_bd_tv_picker_name, "field 'mActivityBdTvPickerName'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_dont_know_what_name, "field 'mActivityBdTvDontKnowWhatName'");
    target.mActivityBdTvDontKnowWhatName = finder.castView(view, R.id.activity_bd_tv_dont_know_what_name, "field 'mActivityBdTvDontKnowWhatName'");
    view = finder.findRequiredView(source, R.id.activity_bd_tv_demand_description, "field 'mActivityBdTvDemandDescription'");
    // This is the last lookup; after it, every field the activity reads in initView is non-null.
    target.mActivityBdTvDemandDescription = finder.castView(view, R.id.activity_bd_tv_demand_description, "field 'mActivityBdTvDemandDescription'");
  }

  /**
   * Clears exactly the fields set by bind, so the target holds no view references afterwards and
   * any later read yields null.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mActivityBdSdvHeadPortrait = null;
    target.mActivityBdTvPublisherName = null;
    target.mActivityBdTvPublisherPhone = null;
    target.mActivityBdTvReceiveLocation = null;
    target.mActivityBdTvFinishTime = null;
    target.mActivityBdTvPublishTime = null;
    target.mActivityBdTvPrice = null;
    target.mActivityBdTvReceiverName = null;
    target.mActivityBdTvReceivePhone = null;
    target.mActivityBdTvPickerName = null;
    target.mActivityBdTvDontKnowWhatName = null;
    target.mActivityBdTvDemandDescription = null;
  }
}
