// Stand-in for the LeanCloud SDK (in-process backend): one IM client per client id, registered
// with ImServer. It must be opened before it can query, create conversations or send; while
// open it receives the messages other members send to its conversations.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    public enum AVIMClientStatus {
        AVIMClientStatusNone, AVIMClientStatusOpened
    }

    private final String clientId;
    boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        return ImServer.clients.computeIfAbsent(clientId, AVIMClient::new);
    }

    public String getClientId() {
        return clientId;
    }

    public AVIMClientStatus getClientStatus() {
        return open ? AVIMClientStatus.AVIMClientStatusOpened : AVIMClientStatus.AVIMClientStatusNone;
    }

    public void open(final AVIMClientCallback callback) {
        ImServer.post(() -> {
            ImServer.clients.put(clientId, this);
            open = true;
            callback.done(this, null);
        });
    }

    public void close(final AVIMClientCallback callback) {
        ImServer.post(() -> {
            open = false;
            callback.done(this, null);
        });
    }

    /** A query over the conversations this client is a member of. */
    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** The creator joins the given members; the attributes are kept and can be queried. */
    public void createConversation(final List<String> members, String name, final Map<String, Object> attributes,
                                   boolean isTransient, final AVIMConversationCreatedCallback callback) {
        // The name and isTransient arguments are ignored here, while the SDK saves the name with
        // the conversation and makes a transient one a chat room.
        ImServer.async(this, () -> {
            List<String> all = new ArrayList<>(members);
            if (!all.contains(clientId)) {
                all.add(clientId);
            }
            ImServer.Conversation conversation = new ImServer.Conversation(all,
                    attributes == null ? new HashMap<>() : new HashMap<>(attributes));
            ImServer.conversations.put(conversation.id, conversation);
            return new AVIMConversation(this, conversation);
        }, callback::done);
    }
}
