// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVUser.updatePasswordInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
