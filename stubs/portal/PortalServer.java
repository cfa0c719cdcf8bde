// Stand-in for the school portal (http://portal.ccnu.edu.cn/loginAction.do), which the app must never reach:
// a small local HTTP server, reached as an HTTP proxy (http.proxyHost/http.proxyPort) or directly.
// A form POST with the student number and password it was started with gets a page starting "<script>"
// (signed in); anything else gets the plain login page again.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds a JDK HttpServer to the loopback address and starts it in the constructor, so the server
 * is already serving when start returns; getPort reports the port that was actually bound when 0
 * asked for an ephemeral one. A single handler takes every path. It reads a POST body as
 * ISO-8859-1, splits it on & and =, and URL-decodes each part as UTF-8. Every reply is status 200
 * HTML. stop(0) ends the server without waiting.
 */
public class PortalServer {
    private static final String SIGNED_IN =
            "<script>window.location.href='/index_jg.jsp';</script>\n";
    private static final String LOGIN_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
            + "<title>Portal sign in</title></head><body>\n"
            + "<form method=\"post\" action=\"/loginAction.do\">\n"
            + "<input name=\"userName\" type=\"text\"><input name=\"userPass\" type=\"password\">\n"
            + "<input type=\"submit\" value=\"Sign in\"></form>\n</body></html>\n";

    private final HttpServer mServer;
    private final String mStuNum;
    private final String mPassword;

    private PortalServer(String stuNum, String password, int port) throws IOException {
        mStuNum = stuNum;
        mPassword = password;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a portal on an ephemeral 127.0.0.1 port that accepts only this student number and password. */
    public static PortalServer start(String stuNum, String password) {
        return start(stuNum, password, 0);
    }

    public static PortalServer start(String stuNum, String password, int port) {
        try {
            return new PortalServer(stuNum, password, port);
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in could not start", e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String page = LOGIN_PAGE;
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                if (mStuNum.equals(form.get("userName")) && mPassword.equals(form.get("userPass"))) {
                    page = SIGNED_IN;
                }
            }
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Args: stuNum password [port]. Starts the portal and prints its port. */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: PortalServer stuNum password [port]");
            System.exit(2);
        }
        PortalServer server = start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println(server.getPort());
    }
}
