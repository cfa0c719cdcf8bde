package com.zenmerel.handy.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.event.ImTypedMessageEvent;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.receiver.NotificationBroadcastReceiver;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the signed-in user's IM client, whose client id is the user's phone. getClient() is null
 * until open() has succeeded, after close(), and once the client is no longer open (e.g. the
 * backend was started again). Each message the client receives is posted as an
 * ImTypedMessageEvent and, unless its chat is on screen (NotificationUtils tags), shown as a
 * notification that opens the chat through NotificationBroadcastReceiver.
 */
public class ImClientManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final ImClientManager sInstance = new ImClientManager();

    private AVIMClient mClient;

    private ImClientManager() {
    }

    public static ImClientManager getInstance() {
        return sInstance;
    }

    public AVIMClient getClient() {
        // A client that is held but no longer open counts as none.
        return mClient != null && mClient.getClientStatus() == AVIMClient.AVIMClientStatus.AVIMClientStatusOpened
                ? mClient : null;
    }

    public String getClientId() {
        // Before open succeeds this falls back to the phone, the same id open() uses.
        return mClient != null ? mClient.getClientId() : User.getInstance().getPhone();
    }

    /**
     * Opens the client of the user loaded into User (call it once the user is loaded); a client of
     * another user held before is closed. The callback, which may be null, gets the open result.
     */
    public void open(final AVIMClientCallback callback) {
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler());
        AVIMClient client = AVIMClient.getInstance(User.getInstance().getPhone());
        // Compared by identity; close() runs only when the client for this phone is a different
        // object from the one held.
        if (mClient != client) {
            close();
        }
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // mClient changes only on success.
                    mClient = avimClient;
                } else {
                    Log.e("ImClientOpenError", e.getMessage() + "===" + e.getCode());
                }
                if (callback != null) {
                    // The callback gets the result on failure too.
                    callback.done(avimClient, e);
                }
            }
        });
    }

    /** Closes the held client (on log-out), so getClient() is null again. */
    public void close() {
        if (mClient != null) {
            mClient.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        Log.e("ImClientCloseError", e.getMessage() + "===" + e.getCode());
                    }
                }
            });
            // Cleared at once, not in the close callback, so getClient() is null while closing is
            // still pending.
            mClient = null;
        }
    }

    private class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            // Other clients of the process (another user's) are not ours to report.
            if (client != getClient()) {
                return;
            }
            // Posted for every message of our client, whether or not a notification is shown.
            EventBus.getDefault().post(new ImTypedMessageEvent(message, conversation));
            if (NotificationUtils.isShowNotification(conversation.getConversationId())) {
                Context context = App.getContext();
                Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
                // An empty name makes the chat screen look the nickname up by phone.
                intent.putExtra("name", "");
                intent.putExtra("phone", message.getFrom());
                // Non-text messages show a fixed "unsupported type" text instead of their content.
                String content = message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText()
                        : context.getString(R.string.error_unspport_message_type);
                // The sender's client id, their phone, is the notification title.
                NotificationUtils.showNotification(context, message.getFrom(), content, null, intent);
            }
        }
    }
}
