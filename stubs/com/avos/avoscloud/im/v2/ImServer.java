// Stand-in for the LeanCloud SDK (in-process backend): the IM server shared by every AVIMClient
// of the process. It keeps the clients (open or not) and the conversations with their members,
// custom attributes and message history, and delivers each sent message to the other members'
// open clients through AVIMMessageManager. Answers come on the main looper, later.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class ImServer {
    static final class Conversation {
        final String id = newId();
        final List<String> members;
        final Map<String, Object> attributes;
        final Date createdAt = new Date();
        final List<AVIMMessage> messages = new ArrayList<>();

        Conversation(List<String> members, Map<String, Object> attributes) {
            this.members = members;
            this.attributes = attributes;
        }

        /** The last message's time; the creation time while there is none. */
        Date lastMessageAt() {
            return messages.isEmpty() ? new Date(createdAt.getTime())
                    : new Date(messages.get(messages.size() - 1).getTimestamp());
        }
    }

    static final Map<String, AVIMClient> clients = new HashMap<>();
    static final Map<String, Conversation> conversations = new LinkedHashMap<>();

    private ImServer() {
    }

    /** Called by AVOSCloud.initialize: every client is closed and forgotten, every conversation dropped. */
    public static void reset() {
        for (AVIMClient client : clients.values()) {
            client.open = false;
        }
        clients.clear();
        conversations.clear();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs op on the main looper later for an open client; a closed client gets an error. */
    static <R> void async(AVIMClient client, Supplier<R> op, BiConsumer<R, AVIMException> done) {
        post(() -> {
            if (client.open) {
                done.accept(op.get(), null);
            } else {
                done.accept(null, new AVIMException(AVException.CONNECTION_FAILED,
                        "Client " + client.getClientId() + " is not open."));
            }
        });
    }

    static void deliver(Conversation conversation, AVIMMessage message) {
        for (String member : conversation.members) {
            AVIMClient client = clients.get(member);
            if (client != null && !member.equals(message.getFrom())) {
                post(() -> {
                    // A member whose client is closed at delivery never gets the message here,
                    // unlike LeanCloud, which keeps messages for offline members.
                    if (client.open) {
                        AVIMMessageManager.dispatch(message.copy(), new AVIMConversation(client, conversation), client);
                    }
                });
            }
        }
    }
}
