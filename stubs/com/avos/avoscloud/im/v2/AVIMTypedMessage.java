// Stand-in for the LeanCloud SDK (in-process backend): base of the typed (rich) messages, such
// as AVIMTextMessage; AVIMTypedMessageHandler receives them.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
}
