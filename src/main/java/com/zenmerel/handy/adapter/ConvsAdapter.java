/*
 * RecyclerView adapter listing chat conversations, each row showing the other member's avatar and
 * name, the last message text and a time. onBindViewHolder sets the time at once and starts two
 * lookups: the last message through the conversation, and the other member's user record through
 * an AVQuery on _User by phone. The two results update only a holder that is still bound to the
 * same conversation. Tapping a row posts an ImConvsClickEvent with the other member's phone to the
 * default EventBus. refresh replaces the list, and newMessageRecevied moves an updated
 * conversation to the top.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.event.ImConvsClickEvent;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.DataTranslateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConvsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class ConvsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_convs_sdv_head_portrait)
        SimpleDraweeView mItemConvsSdvHeadPortrait;
        @Bind(R.id.item_convs_tv_name)
        TextView mItemConvsTvName;
        @Bind(R.id.item_convs_tv_time)
        TextView mItemConvsTvTime;
        @Bind(R.id.item_convs_tv_alert)
        TextView mItemConvsTvAlert;
        @Bind(R.id.item_convs_view_point)
        View mItemConvsViewPoint;
        @Bind(R.id.item_convs_lr_im)
        LayoutRipple mItemConvsLrIm;
        /** The conversation this holder was last bound to; a lookup for any other leaves it alone. */
        AVIMConversation mConversation;

        /**
         * Fills the annotated view fields from the inflated row.
         */
        ConvsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private Context mContext;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<AVIMConversation> mConversations;

    public ConvsAdapter(Context context, List<AVIMConversation> conversations) {
        mContext = context;
        mConversations = conversations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConvsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_convs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AVIMConversation conversation = mConversations.get(position);
        // The cast holds because onCreateViewHolder only ever creates ConvsViewHolder.
        final ConvsViewHolder convsViewHolder = (ConvsViewHolder) holder;


        // A conversation with no message yet has no last message time; it shows its creation time.
        convsViewHolder.mItemConvsTvTime.setText(DataTranslateUtils.long2String((conversation.getLastMessageAt() != null
                ? conversation.getLastMessageAt() : conversation.getCreatedAt()).getTime()));

        // Both calls load asynchronously and write into this holder when they finish, unless it
        // was recycled for another conversation meanwhile.
        convsViewHolder.mConversation = conversation;
        setContent(convsViewHolder, conversation);
        setUser(convsViewHolder, conversation);

        convsViewHolder.mItemConvsLrIm.setRippleSpeed(50);
        convsViewHolder.mItemConvsLrIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is sent empty; the phone is worked out when the tap happens.
                ImConvsClickEvent event = new ImConvsClickEvent();
                event.name = "";
                event.phone = getMemberPhone(conversation);
                EventBus.getDefault().post(event);
            }
        });

        // The dot view is hidden on every bind, so it never shows on a recycled row either.
        convsViewHolder.mItemConvsViewPoint.setVisibility(View.GONE);
    }


    /**
     * Any result that is not an AVIMTextMessage, null included, shows the unsupported-type string.
     * On error a toast appears and the row text is left unchanged.
     */
    private void setContent(final ConvsViewHolder convsViewHolder, final AVIMConversation conversation) {
        conversation.getLastMessage(new AVIMSingleMessageQueryCallback() {
            @Override
            public void done(AVIMMessage avimMessage, AVIMException e) {
                if (e == null) {
                    String content = mContext.getString(R.string.error_unspport_message_type);
                    if (avimMessage instanceof AVIMTextMessage)
                        content = ((AVIMTextMessage) avimMessage).getText();
                    if (convsViewHolder.mConversation == conversation)
                        convsViewHolder.mItemConvsTvAlert.setText(content);
                } else {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    Log.e("ConvsAdaGetLastError", e.getMessage() + "===" + e.getCode());
                }
            }
        });
    }

    private void setUser(final ConvsViewHolder convsViewHolder, final AVIMConversation conversation) {
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("phone", getMemberPhone(conversation));
        // Cache then network can call done twice: once from cache, once from the server. CACHE_MISS
        // in the error branch is logged separately as the no-cache case.
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {

                if (e == null) {
                    // An empty result or a holder rebound to another conversation leaves the row
                    // as it was.
                    if (list == null || list.size() == 0 || convsViewHolder.mConversation != conversation) {
                        //什么都不做
                    } else {
                        // Only the first match is used; the avatar is a 100 by 100 thumbnail of
                        // the head_portrait file, none when the user has no such file.
                        AVFile portrait = list.get(0).getAVFile("head_portrait");
                        convsViewHolder.mItemConvsSdvHeadPortrait.setImageURI(portrait == null ? null : Uri.parse(portrait.getThumbnailUrl(false, 100, 100)));
                        // The name falls back to "name" when "nickname" is null or empty.
                        if (list.get(0).get("nickname") == null || list.get(0).get("nickname").equals("")) {
                            convsViewHolder.mItemConvsTvName.setText((String) list.get(0).get("name"));
                        } else {
                            convsViewHolder.mItemConvsTvName.setText((String) list.get(0).get("nickname"));
                        }
                    }
                } else {
                    //未缓存或者失败
                    if (e.getCode() == AVException.CACHE_MISS) {
                        Log.e("ConvsAdapterNoCache", e.getMessage() + "===" + e.getCode());
                    } else {
                        Log.e("ConvsAdapterFindError", e.getMessage() + "===" + e.getCode());
                    }
                }
            }
        });
    }

    /**
     * Returns whichever of the first two members is not the current user's phone. With members [A,
     * B], user A gets B and user B gets A. If neither matches, the first member is returned.
     */
    private String getMemberPhone(AVIMConversation conversation) {
        String result;

        if (conversation.getMembers().get(0).equals(User.getInstance().getPhone())) {
            result = conversation.getMembers().get(1);
        } else {
            result = conversation.getMembers().get(0);
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return mConversations == null ? 0 : mConversations.size();
    }

    /**
     * Swaps in the new list by reference and redraws every row.
     */
    public void refresh(List<AVIMConversation> conversations) {
        mConversations = conversations;
        notifyDataSetChanged();
    }

    /**
     * Finds the entry with the same conversation id, removes it and inserts the given object at
     * index 0. For example, [a, b, c, d] with d updated becomes [d', a, b, c]. The break stops the
     * loop after the first match so the shifted indexes are never revisited. If no id matches, the
     * list is unchanged but still redrawn.
     */
    public void newMessageRecevied(AVIMConversation conversation) {
        for (int i = 0; i < mConversations.size(); i++) {
            if (mConversations.get(i).getConversationId().equals(conversation.getConversationId())) {
                mConversations.remove(i);
                mConversations.add(0, conversation);
                break;
            }
        }
        notifyDataSetChanged();
    }

}
