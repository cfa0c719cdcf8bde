/*
 * Wires the setting screen's views into a SettingActivity and releases them again. bind looks up
 * each required view by resource id in the source, casts it into the matching field of the target,
 * and gives six of the row layouts a click listener that calls the target's handler method. unbind
 * sets the same eight fields back to null. bind must have run before the activity reads any of
 * these fields.
 */
package com.zenmerel.handy.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this field when the source has no view with this
    // id, so a layout missing a row stops binding at once.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.setting_rl_change_personal_info, "field 'mSettingRlChangePersonalInfo' and method 'changePersonalInfo'");
    target.mSettingRlChangePersonalInfo = finder.castView(view, R.id.setting_rl_change_personal_info, "field 'mSettingRlChangePersonalInfo'");
    // The debouncing listener collapses rapid repeated taps, so one double tap does not open the
    // same screen or dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePersonalInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_change_password, "field 'mSettingRlChangePassword' and method 'changePassword'");
    target.mSettingRlChangePassword = finder.castView(view, R.id.setting_rl_change_password, "field 'mSettingRlChangePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_apply_courier, "field 'mSettingRlApplyCourier' and method 'applyCourier'");
    target.mSettingRlApplyCourier = finder.castView(view, R.id.setting_rl_apply_courier, "field 'mSettingRlApplyCourier'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.applyCourier();
      }
    });
    // The checkbox gets no listener of its own; taps on the row bound next drive reachableClick,
    // and the activity sets the check state itself once the change is saved.
    view = finder.findRequiredView(source, R.id.setting_cb_near_man, "field 'mSettingCbNearMan'");
    target.mSettingCbNearMan = finder.castView(view, R.id.setting_cb_near_man, "field 'mSettingCbNearMan'");
    view = finder.findRequiredView(source, R.id.setting_rl_near_man, "field 'mSettingRlNearMan' and method 'reachableClick'");
    target.mSettingRlNearMan = finder.castView(view, R.id.setting_rl_near_man, "field 'mSettingRlNearMan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reachableClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_clear_cache, "field 'mSettingRlClearCache' and method 'clearCache'");
    target.mSettingRlClearCache = finder.castView(view, R.id.setting_rl_clear_cache, "field 'mSettingRlClearCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearCache();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_logout, "field 'mSettingRlLogout' and method 'attempToLogout'");
    target.mSettingRlLogout = finder.castView(view, R.id.setting_rl_logout, "field 'mSettingRlLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attempToLogout();
      }
    });
  }

  /**
   * Drops every reference set by bind so the target no longer holds its views; the click listeners
   * already set on those views stay attached to them.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSettingRlChangePersonalInfo = null;
    target.mSettingRlChangePassword = null;
    target.mSettingRlApplyCourier = null;
    target.mSettingCbNearMan = null;
    target.mSettingRlNearMan = null;
    target.mSettingRlClearCache = null;
    target.mSettingRlLogout = null;
  }
}
