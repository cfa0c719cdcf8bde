// Stand-in for the LeanCloud SDK (in-process backend):
// answer of AVQuery.findInBackground, called on the main looper.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
