// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVPush.sendMessageInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class SendCallback {
    public abstract void done(AVException e);
}
