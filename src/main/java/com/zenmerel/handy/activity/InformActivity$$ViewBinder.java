/*
 * Connects InformActivity's toolbar, notification list and refresh layout to their views by id in
 * bind, failing with the field's description if an id is missing from the layout, and nulls the
 * same three fields in unbind.
 */
package com.zenmerel.handy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmerel.handy.R;

public class InformActivity$$ViewBinder<T extends com.zenmerel.handy.activity.InformActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.inform_rv_inform, "field 'mInformRvInform'");
    target.mInformRvInform = finder.castView(view, R.id.inform_rv_inform, "field 'mInformRvInform'");
    view = finder.findRequiredView(source, R.id.inform_srl_inform, "field 'mInformSrlInform'");
    target.mInformSrlInform = finder.castView(view, R.id.inform_srl_inform, "field 'mInformSrlInform'");
  }

  /**
   * Only the three fields are cleared; bind sets no listeners.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mInformRvInform = null;
    target.mInformSrlInform = null;
  }
}
