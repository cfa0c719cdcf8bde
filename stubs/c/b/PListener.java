// Stand-in for the new Bmob pay SDK's c.b.PListener (not on Maven Central): pay callbacks.
package c.b;

public interface PListener {
    void orderId(String orderId);

    void succeed();

    void fail(int code, String reason);

    void unknow();
}
