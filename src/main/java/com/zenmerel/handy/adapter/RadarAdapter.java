/*
 * Lists nearby users from Baidu radar results, one row per RadarNearbyInfo. Each bind shows the
 * distance at once. It then queries the _User table for the user whose phone equals the result's
 * userID, and fills name, gender icon, portrait, finished count and description when the reply
 * arrives. The holder's mInfo field ties each reply to the row it was meant for. Tapping the
 * ripple area opens ImActivity for that phone number.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ImActivity;

import java.util.List;

/**
 * 周边的人列表RecyclerView的适配器
 */
public class RadarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<RadarNearbyInfo> mList;

    /**
     * The list is kept by reference, so changes the caller makes to it appear only after the
     * adapter is notified.
     */
    public RadarAdapter(Context context, List<RadarNearbyInfo> lists) {
        mContext = context;
        mList = lists;
    }

    public class RadarHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.irl_sdv_head_portrait)
        SimpleDraweeView mIrlSdvHeadPortrait;

        @Bind(R.id.irl_tv_name)
        TextView mIrlTvName;

        @Bind(R.id.irl_iv_gender)
        ImageView mIrlIvGender;

        @Bind(R.id.irl_tv_distance)
        TextView mIrlTvDistance;

        @Bind(R.id.irl_tv_finish_num)
        TextView mIrlTvFinishNum;

        @Bind(R.id.irl_tv_description)
        TextView mIrlTvDescription;

        @Bind(R.id.irl_lr_im) LayoutRipple mIrlLrIm;

        /** The nearby user this holder was last bound to; a lookup for any other leaves it alone. */
        RadarNearbyInfo mInfo;

        RadarHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadarHolder(LayoutInflater.from(mContext).inflate(R.layout.item_radar_list,
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RadarNearbyInfo info = mList.get(position);
        final RadarHolder radarHolder = (RadarHolder) holder;

        // Distance is shown in meters with a plain suffix; a distance of 120 becomes "120m".
        radarHolder.mIrlTvDistance.setText(String.valueOf(info.distance).concat("m"));
        radarHolder.mIrlLrIm.setRippleSpeed(50);
        // Recording the info before the query starts lets the callback detect that this holder has
        // since been bound to another user.
        radarHolder.mInfo = info;

        final AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        // The radar userID is matched against the phone column, so userID has to hold the user's
        // phone number.
        avQuery.whereEqualTo("phone", info.userID);
        // With CACHE_THEN_NETWORK the callback can run once with cached data and again with the
        // network result, so setView may run twice for one bind.
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        // The query is asynchronous; if the holder is recycled first, the result is dropped
        // rather than fill a row now showing another user.
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        // If several users share the phone, only the first match is used.
                        AVObject avObject = list.get(0);
                        if (radarHolder.mInfo == info)
                            setView(avObject, radarHolder);
                    } else {
                        Log.e("RadarAdaNoUser", "Have not found the user");
                    }
                } else {
                    // CACHE_MISS is logged apart from other failures; the row keeps whatever it
                    // showed before.
                    if (e.getCode() == AVException.CACHE_MISS) {
                        Log.e("RadarAdaNoCache", e.getMessage() + "===" + e.getCode());
                    } else {
                        Log.e("RadarAdaError", e.getMessage() + "===" + e.getCode());
                    }
                }
            }
        });
        // The click handler is replaced on each bind, so it always opens the chat for the user
        // this row currently shows.
        setBtnClick(radarHolder, info.userID);
    }

    private void setBtnClick(RadarHolder holder, final String phone) {
        holder.mIrlLrIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImActivity.class);
                Bundle bundle = new Bundle();
                // Only the phone carries a value here; name is passed as an empty string.
                bundle.putString("name", "");
                bundle.putString("phone", phone);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Fills the row from a _User record. It is called from the query callback, and only while the
     * holder still shows that user.
     */
    private void setView(AVObject avObject, RadarHolder radarHolder) {

        //设置昵称
        if (avObject.get("nickname") == null || avObject.get("nickname").equals("")) {
            // The nickname wins when set; a missing or empty nickname falls back to the name
            // column.
            radarHolder.mIrlTvName.setText(((String) avObject.get("name")));
        } else {
            radarHolder.mIrlTvName.setText((String) avObject.get("nickname"));
        }

        //设置性别
        if (avObject.get("gender") != null && avObject.get("gender")
                .equals(mContext.getString(R.string.man))) {
            // Reached only when gender equals the localized man string. A woman match shows the
            // girl icon, and any other or missing value hides the icon with GONE.
            radarHolder.mIrlIvGender.setVisibility(View.VISIBLE);
            radarHolder.mIrlIvGender.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.ic_boy));
        } else if (avObject.get("gender") != null && avObject.get("gender")
                .equals(mContext.getString(R.string.woman))) {
            radarHolder.mIrlIvGender.setVisibility(View.VISIBLE);
            radarHolder.mIrlIvGender.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.ic_girl));
        } else {
            radarHolder.mIrlIvGender.setVisibility(View.GONE);
        }

        //设置头像 (none for a user without a head_portrait file)
        AVFile portrait = avObject.getAVFile("head_portrait");
        // getThumbnailUrl(false, 100, 100) asks for a 100 by 100 thumbnail instead of the full
        // image.
        radarHolder.mIrlSdvHeadPortrait.setImageURI(portrait == null ? null
                : Uri.parse(portrait.getThumbnailUrl(false, 100, 100)));

        //设置业绩数目
        radarHolder.mIrlTvFinishNum.setText(String.format(mContext
                .getString(R.string.prompt_bill_finished_num), avObject.get("finished_bill_num")));

        //设置描述
        if (avObject.get("description") == null || avObject.get("description").equals("")) {
            // A missing or empty description collapses the view with GONE instead of leaving a
            // blank line.
            radarHolder.mIrlTvDescription.setVisibility(View.GONE);
        } else {
            radarHolder.mIrlTvDescription.setVisibility(View.VISIBLE);
            radarHolder.mIrlTvDescription.setText(avObject.getString("description"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }
}
