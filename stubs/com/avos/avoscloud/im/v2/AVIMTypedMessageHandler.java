// Stand-in for the LeanCloud SDK (in-process backend): receives the typed messages delivered to
// an open client, on the main looper (register it with AVIMMessageManager).
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
    public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);
}
