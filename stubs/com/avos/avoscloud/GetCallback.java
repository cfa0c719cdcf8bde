// Stand-in for the LeanCloud SDK (in-process backend):
// answer of getInBackground/fetchInBackground, called on the main looper.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
