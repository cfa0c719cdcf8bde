/*
 * Connects ImActivity's view fields to the views in its layout by id, and sends taps on the send
 * button to the activity's OnClick. bind fills the six fields in one pass and requires each lookup
 * to succeed, and unbind nulls those same six fields.
 */
package com.zenmerel.handy.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmerel.handy.R;

public class ImActivity$$ViewBinder<T extends com.zenmerel.handy.activity.ImActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so the layout must
    // contain every id listed here. castView converts each view to the type its field declares.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.im_rv_chat, "field 'mImRvChat'");
    target.mImRvChat = finder.castView(view, R.id.im_rv_chat, "field 'mImRvChat'");
    view = finder.findRequiredView(source, R.id.im_srl_pullrefresh, "field 'mImSrlPullrefresh'");
    target.mImSrlPullrefresh = finder.castView(view, R.id.im_srl_pullrefresh, "field 'mImSrlPullrefresh'");
    view = finder.findRequiredView(source, R.id.im_et_content, "field 'mImEtContent'");
    target.mImEtContent = finder.castView(view, R.id.im_et_content, "field 'mImEtContent'");
    view = finder.findRequiredView(source, R.id.im_btn_send, "field 'mImBtnSend' and method 'OnClick'");
    target.mImBtnSend = finder.castView(view, R.id.im_btn_send, "field 'mImBtnSend'");
    // Taps reach doClick through DebouncingOnClickListener, which drops taps that arrive in quick
    // succession, and doClick passes the tapped view to the activity's OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.im_lly_layout, "field 'mImLlyLayout'");
    target.mImLlyLayout = finder.castView(view, R.id.im_lly_layout, "field 'mImLlyLayout'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mImRvChat = null;
    target.mImSrlPullrefresh = null;
    target.mImEtContent = null;
    target.mImBtnSend = null;
    target.mImLlyLayout = null;
  }
}
