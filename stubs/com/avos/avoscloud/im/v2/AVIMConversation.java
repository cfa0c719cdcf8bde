// Stand-in for the LeanCloud SDK (in-process backend): a client's view of a conversation on
// ImServer. History pages are copies of the saved messages, oldest first. Sending marks the
// message sending, then, on the main looper, sent (id, server time, saved, delivered to the
// other members' open clients) or failed when the client is not open.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AVIMConversation {
    private final AVIMClient client;
    private final ImServer.Conversation conversation;

    AVIMConversation(AVIMClient client, ImServer.Conversation conversation) {
        this.client = client;
        this.conversation = conversation;
    }

    public String getConversationId() {
        return conversation.id;
    }

    public List<String> getMembers() {
        return new ArrayList<>(conversation.members);
    }

    public Date getCreatedAt() {
        return new Date(conversation.createdAt.getTime());
    }

    public Date getLastMessageAt() {
        return conversation.lastMessageAt();
    }

    /** The newest message, or null when there is none yet. */
    public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
        ImServer.async(client, () -> {
            List<AVIMMessage> messages = conversation.messages;
            return messages.isEmpty() ? null : messages.get(messages.size() - 1).copy();
        }, callback::done);
    }

    /** The newest limit messages. */
    public void queryMessages(final int limit, final AVIMMessagesQueryCallback callback) {
        ImServer.async(client, () -> page(conversation.messages.size(), limit), callback::done);
    }

    /** The limit messages before the given one (found by id, else by time). */
    public void queryMessages(final String messageId, final long timestamp, final int limit,
                              final AVIMMessagesQueryCallback callback) {
        ImServer.async(client, () -> {
            List<AVIMMessage> messages = conversation.messages;
            int end = 0;
            while (end < messages.size() && !messages.get(end).getMessageId().equals(messageId)) {
                end++;
            }
            if (end == messages.size()) {
                end = 0;
                while (end < messages.size() && messages.get(end).getTimestamp() < timestamp) {
                    end++;
                }
            }
            return page(end, limit);
        }, callback::done);
    }

    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        message.conversationId = conversation.id;
        message.setFrom(client.getClientId());
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        ImServer.async(client, () -> {
            message.messageId = ImServer.newId();
            message.setTimestamp(System.currentTimeMillis());
            message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
            AVIMMessage saved = message.copy();
            conversation.messages.add(saved);
            ImServer.deliver(conversation, saved);
            return null;
        }, (r, e) -> {
            if (e != null) {
                message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
            }
            callback.done(e);
        });
    }

    private List<AVIMMessage> page(int end, int limit) {
        List<AVIMMessage> page = new ArrayList<>();
        for (int i = Math.max(0, end - limit); i < end; i++) {
            page.add(conversation.messages.get(i).copy());
        }
        return page;
    }
}
