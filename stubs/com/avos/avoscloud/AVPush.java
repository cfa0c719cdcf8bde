// Stand-in for the LeanCloud SDK (in-process backend): push sending. There are no devices to
// push to in-process, so a send is accepted and reported as done.
package com.avos.avoscloud;

public class AVPush {
    public static void sendMessageInBackground(String message, AVQuery<? extends AVInstallation> query,
                                               final SendCallback callback) {
        Backend.async(() -> null, (r, e) -> callback.done(e));
    }
}
