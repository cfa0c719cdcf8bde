// Stand-in for the LeanCloud SDK (in-process backend): a row of "_Installation", the push
// target AVPush is addressed to.
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    static final String CLASS_NAME = "_Installation";

    public AVInstallation() {
        super(CLASS_NAME);
    }

    public static AVQuery<AVInstallation> getQuery() {
        return new AVQuery<>(CLASS_NAME);
    }
}
