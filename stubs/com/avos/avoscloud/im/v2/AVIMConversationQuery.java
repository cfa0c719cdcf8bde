// Stand-in for the LeanCloud SDK (in-process backend): a query over the conversations the
// client is a member of, by members and custom attributes (key with or without "attr."),
// newest activity first, 10 results unless limit says otherwise. Query policies are accepted;
// no cache is kept.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final List<Predicate<ImServer.Conversation>> conditions = new ArrayList<>();
    private int limit = 10;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
        conditions.add(c -> c.members.contains(client.getClientId()));
    }

    public AVIMConversationQuery containsMembers(final List<String> members) {
        conditions.add(c -> c.members.containsAll(members));
        return this;
    }

    public AVIMConversationQuery whereEqualTo(String key, final Object value) {
        final String attribute = key.startsWith("attr.") ? key.substring("attr.".length()) : key;
        conditions.add(c -> {
            Object stored = c.attributes.get(attribute);
            return stored instanceof Number && value instanceof Number
                    ? ((Number) stored).doubleValue() == ((Number) value).doubleValue()
                    : Objects.equals(stored, value);
        });
        return this;
    }

    public AVIMConversationQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setQueryPolicy(AVQuery.CachePolicy policy) {
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        ImServer.async(client, () -> {
            List<ImServer.Conversation> found = new ArrayList<>();
            for (ImServer.Conversation conversation : ImServer.conversations.values()) {
                if (conditions.stream().allMatch(condition -> condition.test(conversation))) {
                    found.add(conversation);
                }
            }
            found.sort((a, b) -> b.lastMessageAt().compareTo(a.lastMessageAt()));
            List<AVIMConversation> result = new ArrayList<>();
            for (int i = 0; i < found.size() && i < limit; i++) {
                result.add(new AVIMConversation(client, found.get(i)));
            }
            return result;
        }, callback::done);
    }
}
