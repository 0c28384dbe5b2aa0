// Stand-in for the ad servers, not the real service (see README).
package adserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad servers that the SDKs ask for config, ad lists and files: a small HTTP server on this
 * machine that answers each path with what it was given (404 otherwise) and records every request
 * it gets.
 */
public final class StubAdServer implements Closeable {
    private static final class Answer {
        final int status;
        final byte[] body;
        final long length;

        Answer(int status, byte[] body, long length) {
            this.status = status;
            this.body = body;
            this.length = length;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public StubAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts on the port of the address that the app's "ad_server" setting names. */
    public static StubAdServer forApp(Context context) throws Exception {
        String address = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("ad_server");
        return new StubAdServer(Uri.parse(address).getPort());
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void put(String path, String body) {
        put(path, 200, body.getBytes(), body.getBytes().length);
    }

    /**
     * A length larger than the body sends a Content-Length that the body falls short of; a negative
     * one sends the body chunked, with no Content-Length.
     */
    public void put(String path, int status, byte[] body, long length) {
        answers.put(path, new Answer(status, body, length));
    }

    public List<String> requests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Answer answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Answer(404, new byte[0], 0));
        exchange.sendResponseHeaders(answer.status, answer.length == 0 ? -1 : Math.max(answer.length, 0));
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
