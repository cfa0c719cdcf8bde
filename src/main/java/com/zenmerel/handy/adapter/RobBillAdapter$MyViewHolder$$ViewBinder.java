/*
 * Connects a RobBillAdapter row holder to the views in its item layout. bind finds each id in the
 * source, casts it to the field's widget type and stores it in the holder. unbind clears the same
 * eight fields. ButterKnife.bind in the holder's constructor finds this class by its name and
 * calls bind.
 */
package com.zenmerel.handy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;

/**
 * The holder fields written here are package-private, so this class has to stay in the holder's
 * package.
 */
public class RobBillAdapter$MyViewHolder$$ViewBinder<T extends RobBillAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws if the id is not in the row, and the quoted field name goes into
        // that error. castView likewise fails if the view is not of the field's type, so renaming
        // an id or changing a widget class in the layout breaks binding here.
        view = finder.findRequiredView(source, R.id.rob_bill_center_sdv_head_portrait, "field 'mRobBillCenterSdvHeadPortrait'");
        target.mRobBillCenterSdvHeadPortrait = finder.castView(view, R.id.rob_bill_center_sdv_head_portrait, "field 'mRobBillCenterSdvHeadPortrait'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_nick_name, "field 'mRobBillCenterTvNickName'");
        target.mRobBillCenterTvNickName = finder.castView(view, R.id.rob_bill_center_tv_nick_name, "field 'mRobBillCenterTvNickName'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_distance, "field 'mRobBillCenterTvDistance'");
        target.mRobBillCenterTvDistance = finder.castView(view, R.id.rob_bill_center_tv_distance, "field 'mRobBillCenterTvDistance'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_content, "field 'mRobBillCenterTvContent'");
        target.mRobBillCenterTvContent = finder.castView(view, R.id.rob_bill_center_tv_content, "field 'mRobBillCenterTvContent'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_price, "field 'mRobBillCenterTvPrice'");
        target.mRobBillCenterTvPrice = finder.castView(view, R.id.rob_bill_center_tv_price, "field 'mRobBillCenterTvPrice'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_location, "field 'mRobBillCenterTvLocation'");
        target.mRobBillCenterTvLocation = finder.castView(view, R.id.rob_bill_center_tv_location, "field 'mRobBillCenterTvLocation'");
        view = finder.findRequiredView(source, R.id.rob_bill_center_tv_time, "field 'mRobBillCenterTvTime'");
        target.mRobBillCenterTvTime = finder.castView(view, R.id.rob_bill_center_tv_time, "field 'mRobBillCenterTvTime'");
        // This id must match the @Bind on mRobBillCenterLrCard in the holder; both change
        // together.
        view = finder.findRequiredView(source, R.id.rob_bill_center_rl_card, "field 'mRobBillCenterLrCard'");
        target.mRobBillCenterLrCard = finder.castView(view, R.id.rob_bill_center_rl_card, "field 'mRobBillCenterLrCard'");
    }

    @Override
    public void unbind(T target) {
        // Dropping each reference leaves the holder holding no views after unbinding; any field
        // added to bind must also be cleared here.
        target.mRobBillCenterSdvHeadPortrait = null;
        target.mRobBillCenterTvNickName = null;
        target.mRobBillCenterTvDistance = null;
        target.mRobBillCenterTvContent = null;
        target.mRobBillCenterTvPrice = null;
        target.mRobBillCenterTvLocation = null;
        target.mRobBillCenterTvTime = null;
        target.mRobBillCenterLrCard = null;
    }
}
