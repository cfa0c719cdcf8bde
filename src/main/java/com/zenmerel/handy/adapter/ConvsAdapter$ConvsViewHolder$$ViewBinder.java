/*
 * Fills the six view fields of a conversation row holder from its item view and clears them again.
 * bind finds each required view by resource id and casts it to its field's type, and unbind sets
 * all six fields to null. No listeners are attached here.
 */
package com.zenmerel.handy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;

public class ConvsAdapter$ConvsViewHolder$$ViewBinder<T extends ConvsAdapter.ConvsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with an error that names this field.
    view = finder.findRequiredView(source, R.id.item_convs_sdv_head_portrait, "field 'mItemConvsSdvHeadPortrait'");
    target.mItemConvsSdvHeadPortrait = finder.castView(view, R.id.item_convs_sdv_head_portrait, "field 'mItemConvsSdvHeadPortrait'");
    view = finder.findRequiredView(source, R.id.item_convs_tv_name, "field 'mItemConvsTvName'");
    target.mItemConvsTvName = finder.castView(view, R.id.item_convs_tv_name, "field 'mItemConvsTvName'");
    view = finder.findRequiredView(source, R.id.item_convs_tv_time, "field 'mItemConvsTvTime'");
    target.mItemConvsTvTime = finder.castView(view, R.id.item_convs_tv_time, "field 'mItemConvsTvTime'");
    view = finder.findRequiredView(source, R.id.item_convs_tv_alert, "field 'mItemConvsTvAlert'");
    target.mItemConvsTvAlert = finder.castView(view, R.id.item_convs_tv_alert, "field 'mItemConvsTvAlert'");
    view = finder.findRequiredView(source, R.id.item_convs_view_point, "field 'mItemConvsViewPoint'");
    // The dot view's field is a plain View, so it is stored without a cast.
    target.mItemConvsViewPoint = view;
    view = finder.findRequiredView(source, R.id.item_convs_lr_im, "field 'mItemConvsLrIm'");
    target.mItemConvsLrIm = finder.castView(view, R.id.item_convs_lr_im, "field 'mItemConvsLrIm'");
  }

  /**
   * Clears every field that bind set, so the holder no longer references its row views.
   */
  @Override public void unbind(T target) {
    target.mItemConvsSdvHeadPortrait = null;
    target.mItemConvsTvName = null;
    target.mItemConvsTvTime = null;
    target.mItemConvsTvAlert = null;
    target.mItemConvsViewPoint = null;
    target.mItemConvsLrIm = null;
  }
}
