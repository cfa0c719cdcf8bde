// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVIMConversation.getLastMessage, called on the main looper.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

public abstract class AVIMSingleMessageQueryCallback {
    public abstract void done(AVIMMessage message, AVIMException e);
}
