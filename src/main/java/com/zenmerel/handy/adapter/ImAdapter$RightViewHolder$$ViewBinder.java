/*
 * Binds the six widgets of an outgoing chat row to ImAdapter.RightViewHolder. bind finds each view
 * by id inside source and casts it to the field's declared type, and unbind nulls the same six
 * fields. Among them are the error icon and progress bar that ImAdapter shows or hides according
 * to the message's send status.
 */
package com.zenmerel.handy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;

public class ImAdapter$RightViewHolder$$ViewBinder<T extends ImAdapter.RightViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id, or a view of the wrong type, fails with an exception that carries the quoted
   * field description. The item_im_right layout therefore has to provide every one of these ids
   * with a matching widget type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iir_sdv_head_portrait, "field 'mIirSdvHeadPortrait'");
    target.mIirSdvHeadPortrait = finder.castView(view, R.id.iir_sdv_head_portrait, "field 'mIirSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.iir_tv_content, "field 'mIirTvContent'");
    target.mIirTvContent = finder.castView(view, R.id.iir_tv_content, "field 'mIirTvContent'");
    view = finder.findRequiredView(source, R.id.iir_tv_time, "field 'mIirTvTime'");
    target.mIirTvTime = finder.castView(view, R.id.iir_tv_time, "field 'mIirTvTime'");
    view = finder.findRequiredView(source, R.id.iir_lly_content, "field 'mIirLlyContent'");
    target.mIirLlyContent = finder.castView(view, R.id.iir_lly_content, "field 'mIirLlyContent'");
    view = finder.findRequiredView(source, R.id.iir_iv_error, "field 'mIirIvError'");
    target.mIirIvError = finder.castView(view, R.id.iir_iv_error, "field 'mIirIvError'");
    view = finder.findRequiredView(source, R.id.iir_pb_progress, "field 'mIirPbProgress'");
    target.mIirPbProgress = finder.castView(view, R.id.iir_pb_progress, "field 'mIirPbProgress'");
  }

  @Override
  public void unbind(T target) {
    target.mIirSdvHeadPortrait = null;
    target.mIirTvContent = null;
    target.mIirTvTime = null;
    target.mIirLlyContent = null;
    target.mIirIvError = null;
    target.mIirPbProgress = null;
  }
}
