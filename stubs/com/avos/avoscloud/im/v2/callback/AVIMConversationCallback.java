// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVIMConversation.sendMessage, called on the main looper.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
