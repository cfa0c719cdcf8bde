/*
 * Shows a chat conversation in a RecyclerView, with messages from the current IM client on the
 * right and all others on the left. getItemViewType compares each sender with the client id from
 * ImClientManager, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * dispatches on the holder's class. Left rows fetch the sender's portrait from "_User" by phone.
 * Right rows use the logged-in user's portrait and show a progress bar or an error icon according
 * to the send status; tapping the icon posts a resend event on EventBus. Older batches are
 * prepended to the list and new messages are appended.
 */
package com.zenmerel.handy.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.event.ImTypeMessageResendEvent;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AVIMMessage> mMessageList;
    private Context mContext;

    public ImAdapter(Context context) {
        mContext = context;
        // Starts with an empty list, so getItemCount and the add methods work before any refresh
        // call.
        mMessageList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // ITEM_LEFT_TEXT: message from someone else, ITEM_RIGHT_TEXT: from the current client
        if (viewType == StringUtils.ITEM_LEFT_TEXT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_im_left, parent, false);
            viewHolder = new LeftViewHolder(view);
        } else if (viewType == StringUtils.ITEM_RIGHT_TEXT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_im_right, parent, false);
            viewHolder = new RightViewHolder(view);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder's class makes each holder get the init method that matches the
        // layout it was inflated from.
        if (holder instanceof LeftViewHolder)
            initLeftView((LeftViewHolder) holder, position);
        else if (holder instanceof RightViewHolder)
            initRightView((RightViewHolder) holder, position);
    }

    private void initLeftView(final LeftViewHolder holder, int position) {
        AVIMMessage avimMessage = mMessageList.get(position);
        // A message that is not a text message shows the unsupported-type string instead of its
        // content.
        String content = mContext.getString(R.string.error_unspport_message_type);
        if (avimMessage instanceof AVIMTextMessage)
            content = ((AVIMTextMessage) avimMessage).getText();
        holder.mIilTvContent.setText(content);
        holder.mIilTvTime.setText(DataTranslateUtils.long2String(avimMessage.getTimestamp()));
        // Set before setSenderInfo runs, so the callback's identity check compares against this
        // message.
        holder.mMessage = avimMessage;
        setSenderInfo(holder, position);
    }

    private void setSenderInfo(final LeftViewHolder holder, int position) {
        final AVIMMessage message = mMessageList.get(position);
        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        // Senders are matched on the phone column, so a message's from value has to be a phone
        // number; addMessege sets it that way for locally created messages.
        avQuery.whereEqualTo("phone", message.getFrom());
        avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        // The callback can run twice under CACHE_THEN_NETWORK; it writes only while the holder
        // still shows this message, not after it was recycled for another row.
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    if (list != null&& list.size()!=0 && holder.mMessage == message) {
                        // A sender without a head_portrait file gets no portrait.
                        AVFile portrait = list.get(0).getAVFile("head_portrait");
                        holder.mIilSdvHeadPortrait.setImageURI(portrait == null ? null : Uri.parse(portrait.
                                getThumbnailUrl(false, 100, 100)));
                    }
                }else{
                    if(e.getCode() == AVException.CACHE_MISS)
                        Log.e("ImAdapterNoCache",e.getMessage()+"==="+e.getCode());
                    else
                        Log.e("ImAdapterFindError",e.getMessage()+"==="+e.getCode());
                }
            }
        });
    }

    private void initRightView(RightViewHolder holder, int position) {
        AVIMMessage avimMessage = mMessageList.get(position);
        String content = mContext.getString(R.string.error_unspport_message_type);
        if (avimMessage instanceof AVIMTextMessage)
            content = ((AVIMTextMessage) avimMessage).getText();
        holder.mIirTvContent.setText(content);
        holder.mIirTvTime.setText(DataTranslateUtils.long2String(avimMessage.getTimestamp()));
        // Every right row shows the current user's head_portrait file, with the thumbnail
        // requested at 100 by 100.
        holder.mIirSdvHeadPortrait.setImageURI(Uri.parse(AVUser.getCurrentUser().getAVFile("head_portrait").
                getThumbnailUrl(false, 100, 100)));
        setPogressAndError(holder, avimMessage);
    }

    /**
     * The resend listener is set again on every bind, which replaces the one left from any earlier
     * message this holder showed, so a tap always refers to this row's message. The listener is
     * attached even while the icon is invisible.
     */
    private void setPogressAndError(RightViewHolder holder, final AVIMMessage message) {

        //Set pogress and error
        if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == message.getMessageStatus()) {  //failed
            holder.mIirIvError.setVisibility(View.VISIBLE);
            holder.mIirPbProgress.setVisibility(View.INVISIBLE);
        } else if(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending == message.getMessageStatus()){   //sending
            holder.mIirIvError.setVisibility(View.INVISIBLE);
            holder.mIirPbProgress.setVisibility(View.VISIBLE);
        }else{  //other
            holder.mIirIvError.setVisibility(View.INVISIBLE);
            holder.mIirPbProgress.setVisibility(View.INVISIBLE);
        }

        holder.mIirIvError.setOnClickListener(new View.OnClickListener() {  //resend
            @Override
            public void onClick(View view) {
                // The adapter does not resend anything itself; the event carries the message to
                // whatever subscriber handles it.
                ImTypeMessageResendEvent event = new ImTypeMessageResendEvent();
                event.mAVIMMessage = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // A message counts as outgoing only when its sender equals this client's id; every other
        // sender is shown as incoming.
        if (mMessageList != null && mMessageList.size() != 0) {
            AVIMMessage data = mMessageList.get(position);
            if (data.getFrom().equals(ImClientManager.getInstance().getClientId()))
                viewType = StringUtils.ITEM_RIGHT_TEXT;
            else
                viewType = StringUtils.ITEM_LEFT_TEXT;
        }
        return viewType;
    }

    public class LeftViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iil_sdv_head_portrait)
        SimpleDraweeView mIilSdvHeadPortrait;
        @Bind(R.id.iil_tv_content)
        TextView mIilTvContent;
        @Bind(R.id.iil_tv_time)
        TextView mIilTvTime;
        /** The message this holder was last bound to; a lookup for any other leaves it alone. */
        AVIMMessage mMessage;

        LeftViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class RightViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iir_sdv_head_portrait)
        SimpleDraweeView mIirSdvHeadPortrait;
        @Bind(R.id.iir_tv_content)
        TextView mIirTvContent;
        @Bind(R.id.iir_tv_time)
        TextView mIirTvTime;
        @Bind(R.id.iir_lly_content)
        LinearLayout mIirLlyContent;
        @Bind(R.id.iir_iv_error)
        ImageView mIirIvError;
        @Bind(R.id.iir_pb_progress)
        ProgressBar mIirPbProgress;


        RightViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Adopts the given list by reference, so addMessage and addMessageList later modify the
     * caller's list, while addMessege copies it first.
     */
    public void refresh(List<AVIMMessage> messageList) {
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * Returns the message at index 0, where addMessageList puts older batches, or null when the
     * list is empty.
     */
    public AVIMMessage getFirstMessage() {
        return mMessageList != null && mMessageList.size() != 0 ? mMessageList.get(0) : null;
    }

    public void addMessageList(List<AVIMMessage> messageList) {
        // Inserts the batch at the front and keeps its order; for example, adding [a, b] to [c]
        // gives [a, b, c]. No notify call happens here, so the rows change on screen only once one
        // runs.
        mMessageList.addAll(0, messageList);
    }

    /**
     * Builds a local text message from the user's phone with the current time and the Sending
     * status. Its row shows the progress bar until the status changes, and it appears on the right
     * when that phone equals the client id. The returned object lets the caller send the message
     * and update it later.
     */
    public AVIMMessage addMessege(String message) {
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(message);
        msg.setFrom(User.getInstance().getPhone());
        msg.setTimestamp(System.currentTimeMillis());
        msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        // Copies the list before appending, so a list that was passed to refresh is not modified
        // here.
        mMessageList = new ArrayList<>(mMessageList);
        mMessageList.add(msg);
        notifyDataSetChanged();
        return msg;
    }

    public void addMessage(AVIMMessage message) {
        // Appends in place to the current list, which may be the caller's list from refresh.
        mMessageList.add(message);
        notifyDataSetChanged();
    }
}
