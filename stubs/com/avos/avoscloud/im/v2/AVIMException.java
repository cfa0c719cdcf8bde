// Stand-in for the LeanCloud SDK (in-process backend): the error IM callbacks receive.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }
}
