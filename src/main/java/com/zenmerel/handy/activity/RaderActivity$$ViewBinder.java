/*
 * Copies the views of a RaderActivity layout into the activity's fields by id, casting each one to
 * its field's type, and routes the summon button's clicks to the activity's onClick through a
 * debouncing listener. The activity's ButterKnife.bind call runs bind once, after the content view
 * is set. unbind later clears the same eleven fields, so any field added to bind needs a matching
 * line in unbind.
 */
package com.zenmerel.handy.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmerel.handy.R;

public class RaderActivity$$ViewBinder<T extends com.zenmerel.handy.activity.RaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the id is absent from
    // source, so each id here must exist in the activity's layout. The same text is reused as the
    // cast's error message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.activity_rader_btn_summon_now, "field 'mActivityRaderBtnSummonNow' and method 'onClick'");
    target.mActivityRaderBtnSummonNow = finder.castView(view, R.id.activity_rader_btn_summon_now, "field 'mActivityRaderBtnSummonNow'");
    // The debouncing wrapper ignores a further click that comes before the previous one has been
    // handled, so a fast double tap calls onClick once and sends one radar request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_rader_tv_courier_num, "field 'mActivityRaderTvCourierNum'");
    target.mActivityRaderTvCourierNum = finder.castView(view, R.id.activity_rader_tv_courier_num, "field 'mActivityRaderTvCourierNum'");
    view = finder.findRequiredView(source, R.id.activity_rader_iv_circle_1, "field 'mActivityRaderIvCircle1'");
    target.mActivityRaderIvCircle1 = finder.castView(view, R.id.activity_rader_iv_circle_1, "field 'mActivityRaderIvCircle1'");
    view = finder.findRequiredView(source, R.id.activity_rader_iv_circle_2, "field 'mActivityRaderIvCircle2'");
    target.mActivityRaderIvCircle2 = finder.castView(view, R.id.activity_rader_iv_circle_2, "field 'mActivityRaderIvCircle2'");
    view = finder.findRequiredView(source, R.id.activity_rader_iv_circle_3, "field 'mActivityRaderIvCircle3'");
    target.mActivityRaderIvCircle3 = finder.castView(view, R.id.activity_rader_iv_circle_3, "field 'mActivityRaderIvCircle3'");
    view = finder.findRequiredView(source, R.id.activity_rader_tv_school, "field 'mActivityRaderTvSchool'");
    target.mActivityRaderTvSchool = finder.castView(view, R.id.activity_rader_tv_school, "field 'mActivityRaderTvSchool'");
    view = finder.findRequiredView(source, R.id.activity_rader_lly_content, "field 'mActivityRaderLlyContent'");
    target.mActivityRaderLlyContent = finder.castView(view, R.id.activity_rader_lly_content, "field 'mActivityRaderLlyContent'");
    view = finder.findRequiredView(source, R.id.activity_rader_tv_summoning, "field 'mActivityRaderTvSummoning'");
    target.mActivityRaderTvSummoning = finder.castView(view, R.id.activity_rader_tv_summoning, "field 'mActivityRaderTvSummoning'");
    // This binds the ViewStub itself. The list inside it exists only after the activity inflates
    // the stub, so the list is not bound here.
    view = finder.findRequiredView(source, R.id.activity_radar_vs_list, "field 'mActivityRadarVsList'");
    target.mActivityRadarVsList = finder.castView(view, R.id.activity_radar_vs_list, "field 'mActivityRadarVsList'");
    view = finder.findRequiredView(source, R.id.activity_radar_lly_main, "field 'mActivityRadarLlyMain'");
    target.mActivityRadarLlyMain = finder.castView(view, R.id.activity_radar_lly_main, "field 'mActivityRadarLlyMain'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, in the same order, so the activity no longer holds its
    // views after unbinding.
    target.mToolbar = null;
    target.mActivityRaderBtnSummonNow = null;
    target.mActivityRaderTvCourierNum = null;
    target.mActivityRaderIvCircle1 = null;
    target.mActivityRaderIvCircle2 = null;
    target.mActivityRaderIvCircle3 = null;
    target.mActivityRaderTvSchool = null;
    target.mActivityRaderLlyContent = null;
    target.mActivityRaderTvSummoning = null;
    target.mActivityRadarVsList = null;
    target.mActivityRadarLlyMain = null;
  }
}
