/*
 * Binds the three widgets of an incoming chat row to ImAdapter.LeftViewHolder. bind finds each
 * view by id in source and casts it to its field type, failing with the quoted field description
 * if a view is missing or has another type. unbind nulls the same three fields, and mMessage,
 * which is not a view, is left alone.
 */
package com.zenmerel.handy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;

public class ImAdapter$LeftViewHolder$$ViewBinder<T extends ImAdapter.LeftViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iil_sdv_head_portrait, "field 'mIilSdvHeadPortrait'");
    target.mIilSdvHeadPortrait = finder.castView(view, R.id.iil_sdv_head_portrait, "field 'mIilSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.iil_tv_content, "field 'mIilTvContent'");
    target.mIilTvContent = finder.castView(view, R.id.iil_tv_content, "field 'mIilTvContent'");
    view = finder.findRequiredView(source, R.id.iil_tv_time, "field 'mIilTvTime'");
    target.mIilTvTime = finder.castView(view, R.id.iil_tv_time, "field 'mIilTvTime'");
  }

  @Override
  public void unbind(T target) {
    target.mIilSdvHeadPortrait = null;
    target.mIilTvContent = null;
    target.mIilTvTime = null;
  }
}
