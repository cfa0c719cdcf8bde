/*
 * Connects the seven views of a RadarHolder row to its fields in bind and resets all of them to
 * null in unbind. Each lookup goes through findRequiredView, which fails for an id missing from
 * the row layout. castView then gives the view the field's own type, such as SimpleDraweeView for
 * the portrait or LayoutRipple for mIrlLrIm.
 */
package com.zenmerel.handy.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmerel.handy.R;

public class RadarAdapter$RadarHolder$$ViewBinder<T extends RadarAdapter.RadarHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.irl_sdv_head_portrait, "field 'mIrlSdvHeadPortrait'");
    // castView yields the declared field type, so a view of another class under this id fails here
    // rather than at first use.
    target.mIrlSdvHeadPortrait = finder.castView(view, R.id.irl_sdv_head_portrait, "field 'mIrlSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.irl_tv_name, "field 'mIrlTvName'");
    target.mIrlTvName = finder.castView(view, R.id.irl_tv_name, "field 'mIrlTvName'");
    view = finder.findRequiredView(source, R.id.irl_iv_gender, "field 'mIrlIvGender'");
    target.mIrlIvGender = finder.castView(view, R.id.irl_iv_gender, "field 'mIrlIvGender'");
    view = finder.findRequiredView(source, R.id.irl_tv_distance, "field 'mIrlTvDistance'");
    target.mIrlTvDistance = finder.castView(view, R.id.irl_tv_distance, "field 'mIrlTvDistance'");
    view = finder.findRequiredView(source, R.id.irl_tv_finish_num, "field 'mIrlTvFinishNum'");
    target.mIrlTvFinishNum = finder.castView(view, R.id.irl_tv_finish_num, "field 'mIrlTvFinishNum'");
    view = finder.findRequiredView(source, R.id.irl_tv_description, "field 'mIrlTvDescription'");
    target.mIrlTvDescription = finder.castView(view, R.id.irl_tv_description, "field 'mIrlTvDescription'");
    view = finder.findRequiredView(source, R.id.irl_lr_im, "field 'mIrlLrIm'");
    target.mIrlLrIm = finder.castView(view, R.id.irl_lr_im, "field 'mIrlLrIm'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields releases the holder's hold on the row's views.
    target.mIrlSdvHeadPortrait = null;
    target.mIrlTvName = null;
    target.mIrlIvGender = null;
    target.mIrlTvDistance = null;
    target.mIrlTvFinishNum = null;
    target.mIrlTvDescription = null;
    target.mIrlLrIm = null;
  }
}
