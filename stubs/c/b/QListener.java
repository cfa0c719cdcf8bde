// Stand-in for the new Bmob pay SDK's c.b.QListener (not on Maven Central): order query callbacks.
package c.b;

public interface QListener {
    void succeed(String status);

    void fail(int code, String reason);
}
