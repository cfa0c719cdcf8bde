/*
 * Connects a NotificationActivity to six views of its layout and later lets them go. bind looks up
 * each view by resource id in source through the finder, casts it to the type of the target field
 * and assigns it. The quoted text names the field for the error raised when a required view is
 * absent. unbind sets the same six fields back to null.
 */
package com.zenmerel.handy.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;

public class NotificationActivity$$ViewBinder<T extends com.zenmerel.handy.activity.NotificationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The order of the lookups does not matter. The local view only carries each found view from the
   * find call to its cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.notification_tv_time, "field 'mNotificationTvTime'");
    target.mNotificationTvTime = finder.castView(view, R.id.notification_tv_time, "field 'mNotificationTvTime'");
    view = finder.findRequiredView(source, R.id.notification_tv_alert, "field 'mNotificationTvAlert'");
    target.mNotificationTvAlert = finder.castView(view, R.id.notification_tv_alert, "field 'mNotificationTvAlert'");
    view = finder.findRequiredView(source, R.id.notification_lr_inform, "field 'mNotificationLrInform'");
    target.mNotificationLrInform = finder.castView(view, R.id.notification_lr_inform, "field 'mNotificationLrInform'");
    view = finder.findRequiredView(source, R.id.notification_tv_im, "field 'mNotificationTvIm'");
    target.mNotificationTvIm = finder.castView(view, R.id.notification_tv_im, "field 'mNotificationTvIm'");
    view = finder.findRequiredView(source, R.id.notification_rv_cons, "field 'mNotificationRvCons'");
    target.mNotificationRvCons = finder.castView(view, R.id.notification_rv_cons, "field 'mNotificationRvCons'");
  }

  /**
   * Clears exactly the fields that bind sets, so the target holds no view references afterwards.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mNotificationTvTime = null;
    target.mNotificationTvAlert = null;
    target.mNotificationLrInform = null;
    target.mNotificationTvIm = null;
    target.mNotificationRvCons = null;
  }
}
