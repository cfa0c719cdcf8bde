// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVObject.deleteInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
