/*
 * Finds the two text views of a ViewHolderSystem row by id and assigns them to its fields in bind,
 * then nulls both fields in unbind.
 */
package com.zenmerel.handy.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmerel.handy.R;

public class InformAdapter$ViewHolderSystem$$ViewBinder<T extends InformAdapter.ViewHolderSystem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iis_tv_time, "field 'mIisTvTime'");
    // castView converts the found view to the field's declared type, here TextView.
    target.mIisTvTime = finder.castView(view, R.id.iis_tv_time, "field 'mIisTvTime'");
    view = finder.findRequiredView(source, R.id.iis_tv_content, "field 'mIisTvContent'");
    target.mIisTvContent = finder.castView(view, R.id.iis_tv_content, "field 'mIisTvContent'");
  }

  @Override public void unbind(T target) {
    target.mIisTvTime = null;
    target.mIisTvContent = null;
  }
}
