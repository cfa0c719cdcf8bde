// Stand-in for the LeanCloud SDK (in-process backend): the handlers ImServer hands incoming
// messages to, one per message class (registering a class again replaces its handler).
package com.avos.avoscloud.im.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Class<? extends AVIMTypedMessage>, AVIMTypedMessageHandler<?>> handlers =
            new LinkedHashMap<>();

    public static void registerMessageHandler(Class<? extends AVIMTypedMessage> messageClass,
                                              AVIMTypedMessageHandler<?> handler) {
        handlers.put(messageClass, handler);
    }

    @SuppressWarnings("unchecked")
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        for (Map.Entry<Class<? extends AVIMTypedMessage>, AVIMTypedMessageHandler<?>> entry : handlers.entrySet()) {
            if (entry.getKey().isInstance(message)) {
                ((AVIMTypedMessageHandler<AVIMTypedMessage>) entry.getValue())
                        .onMessage((AVIMTypedMessage) message, conversation, client);
            }
        }
    }
}
