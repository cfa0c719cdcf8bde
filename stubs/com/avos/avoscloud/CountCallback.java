// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVQuery.countInBackground, called on the main looper.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
