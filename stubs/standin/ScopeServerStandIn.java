/*
 * Stand-in for the operator scope server, which is a licence check: an HTTP server on loopback
 * that reads the POSTed query and always refuses it (403), with no scope and no key.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ScopeServerStandIn implements AutoCloseable {
    public static final String PATH = "/api/v2/app/ble-sdk/query/scope";

    private final HttpServer server;
    /** Body of the last query received, null before one. */
    public volatile String lastQuery;

    public ScopeServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            lastQuery = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to give ScopeQueryTask.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
