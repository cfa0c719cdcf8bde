// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVUser.signUpInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
