// Stand-in for the old Bmob pay SDK's com.bmob.pay.tool.PayListener (not on Maven Central).
package com.bmob.pay.tool;

public interface PayListener {
    void orderId(String orderId);

    void succeed();

    void fail(int code, String reason);

    void unknow();
}
