// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVOSCloud.verifyCodeInBackground, called on the main looper (e is null on success).
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
