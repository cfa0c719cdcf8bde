// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVObject.refreshInBackground, called on the main looper.
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
