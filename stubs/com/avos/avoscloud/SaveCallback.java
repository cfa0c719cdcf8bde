// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVObject.saveInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
